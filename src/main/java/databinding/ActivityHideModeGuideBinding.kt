/*
 * Wraps the hide mode guide layout, a LinearLayout root with a single set-password button found
 * when the binding is built.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.hy.gb.pelsania.R

class ActivityHideModeGuideBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    val btnSetPassword: Button = rootView.findViewById(R.id.btn_set_password)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityHideModeGuideBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityHideModeGuideBinding {
            // The parent only supplies layout params here. The root joins it only when
            // attachToParent is true and a parent exists, and the cast throws unless the root is a
            // LinearLayout.
            val root = inflater.inflate(R.layout.activity_hide_mode_guide, parent, false)
            if (attachToParent) parent?.addView(root)
            return ActivityHideModeGuideBinding(root as LinearLayout)
        }
    }
}
