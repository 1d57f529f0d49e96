/*
 * Wraps the log-off layout: its toolbar, content text, agreement check box with its row, and the
 * log-off button, all looked up once in the constructor.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewbinding.ViewBinding
import com.hy.gb.pelsania.R

class ActivityLogOffBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    val toolbar: Toolbar = rootView.findViewById(R.id.toolbar)
    val tvContent: TextView = rootView.findViewById(R.id.tv_content)
    val cbAgree: CheckBox = rootView.findViewById(R.id.cb_agree)
    val layoutAgree: LinearLayout = rootView.findViewById(R.id.layout_agree)
    val btnLogOff: Button = rootView.findViewById(R.id.btn_log_off)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityLogOffBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityLogOffBinding {
            // Inflation uses parent only for layout params. The root is added by hand when
            // attachToParent is true and parent is non-null, and it must be a LinearLayout or the
            // cast throws.
            val root = inflater.inflate(R.layout.activity_log_off, parent, false)
            if (attachToParent) parent?.addView(root)
            return ActivityLogOffBinding(root as LinearLayout)
        }
    }
}
