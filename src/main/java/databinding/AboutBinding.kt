/*
 * Wraps the about layout, whose root must be a LinearLayout, and finds its toolbar and agreement
 * text once when the binding is built.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewbinding.ViewBinding
import com.hy.gb.pelsania.R

class AboutBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    val toolbar: Toolbar = rootView.findViewById(R.id.toolbar)
    val tvAgreement: TextView = rootView.findViewById(R.id.tv_agreement)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): AboutBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): AboutBinding {
            // Inflating against parent gives the root its layout params without attaching it. The
            // root is added only when attachToParent is true and parent is non-null.
            val root = inflater.inflate(R.layout.about, parent, false)
            if (attachToParent) parent?.addView(root)
            return AboutBinding(root as LinearLayout)
        }
    }
}
