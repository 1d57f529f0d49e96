/*
 * Wraps the main list layout and exposes only its RecyclerView; the root stays a plain View, so
 * any root type works.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.hy.gb.pelsania.R

class MainListBinding private constructor(private val rootView: View) : ViewBinding {
    val recyclerView: RecyclerView = rootView.findViewById(R.id.recycler_view)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): MainListBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): MainListBinding {
            // The root joins parent only when attachToParent is true and parent is non-null.
            val root = inflater.inflate(R.layout.main_list, parent, false)
            if (attachToParent) parent?.addView(root)
            return MainListBinding(root)
        }
    }
}
