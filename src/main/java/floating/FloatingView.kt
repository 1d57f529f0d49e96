/*
 * Pins itself to the top-end corner of an activity's content frame and passes taps to an optional
 * listener; a tap with no listener set does nothing.
 */
package floating

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout

/** A view laid over an activity's content near its top edge; a tap goes to the listener. */
open class FloatingView(context: Context) : FrameLayout(context) {
    interface FloatingViewListener {
        fun onClick()
    }

    private var listener: FloatingViewListener? = null

    init {
        setOnClickListener { listener?.onClick() }
    }

    fun setFloatingViewListener(listener: FloatingViewListener?) {
        this.listener = listener
    }

    /**
     * Removing the view from any earlier parent first lets attach move it, since adding a view
     * that already has a parent throws.
     */
    fun attach(activity: Activity, top: Int, width: Int) {
        (parent as? ViewGroup)?.removeView(this)
        val params = LayoutParams(width, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END)
        params.topMargin = top
        activity.findViewById<ViewGroup>(android.R.id.content).addView(this, params)
    }

    fun detach(activity: Activity) {
        (parent as? ViewGroup)?.removeView(this)
    }
}
