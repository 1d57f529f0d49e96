/*
 * Wraps the game manage fragment layout, a list plus an included empty-state view, and keeps the
 * root as a plain View.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.hy.gb.pelsania.R

class FragmentGameManageBinding private constructor(private val rootView: View) : ViewBinding {
    val recyclerView: RecyclerView = rootView.findViewById(R.id.recycler_view)
    /**
     * LayoutEmptyBinding looks up its text only inside the view found by R.id.empty.
     */
    val empty: LayoutEmptyBinding = LayoutEmptyBinding.bind(rootView.findViewById(R.id.empty))

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FragmentGameManageBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentGameManageBinding {
            // The root joins parent only when attachToParent is true and parent is non-null.
            val root = inflater.inflate(R.layout.fragment_game_manage, parent, false)
            if (attachToParent) parent?.addView(root)
            return FragmentGameManageBinding(root)
        }
    }
}
