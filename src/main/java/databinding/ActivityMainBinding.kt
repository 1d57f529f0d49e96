/*
 * Wraps the main layout: a ScrollTabLayout, a settings text and a FrameLayout container, each
 * found once on a LinearLayout root.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.hy.gb.pelsania.R
import com.hy.gb.pelsania.views.ScrollTabLayout

class ActivityMainBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    val tabLayout: ScrollTabLayout = rootView.findViewById(R.id.tab_layout)
    val settingsButton: TextView = rootView.findViewById(R.id.settings_button)
    val fragmentContainer: FrameLayout = rootView.findViewById(R.id.fragment_container)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityMainBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityMainBinding {
            // Inflation takes layout params from parent without attaching. The root is added only
            // when attachToParent is true and parent is non-null, and the cast requires a
            // LinearLayout root.
            val root = inflater.inflate(R.layout.activity_main, parent, false)
            if (attachToParent) parent?.addView(root)
            return ActivityMainBinding(root as LinearLayout)
        }
    }
}
