/*
 * Wraps the settings layout and finds a back ImageView and a RecyclerView once when the binding is
 * built; the root must be a LinearLayout.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.hy.gb.pelsania.R

class ActivitySettingsBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    val backButton: ImageView = rootView.findViewById(R.id.back_button)
    val recyclerView: RecyclerView = rootView.findViewById(R.id.recycler_view)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivitySettingsBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivitySettingsBinding {
            // Inflation takes layout params from parent without attaching. The root is added only
            // when attachToParent is true and parent is non-null, and the cast requires a
            // LinearLayout root.
            val root = inflater.inflate(R.layout.activity_settings, parent, false)
            if (attachToParent) parent?.addView(root)
            return ActivitySettingsBinding(root as LinearLayout)
        }
    }
}
