/*
 * Wraps the game management layout: its toolbar, select-all and toggle controls, delete text, list
 * and an included empty-state layout. The root is kept as a plain View, so the layout may use any
 * root type.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.hy.gb.pelsania.R

class ActivityGameManageBinding private constructor(private val rootView: View) : ViewBinding {
    val toolbar: Toolbar = rootView.findViewById(R.id.toolbar)
    val selectAllButton: View = rootView.findViewById(R.id.select_all_button)
    val selectAllCheck: CheckBox = rootView.findViewById(R.id.select_all_check)
    val toggleAllButton: TextView = rootView.findViewById(R.id.toggle_all_button)
    val deleteButton: TextView = rootView.findViewById(R.id.delete_button)
    val recyclerView: RecyclerView = rootView.findViewById(R.id.recycler_view)
    /**
     * The included view is found first by R.id.empty_state, and LayoutEmptyBinding then looks up
     * its text inside that view alone.
     */
    val emptyState: LayoutEmptyBinding = LayoutEmptyBinding.bind(rootView.findViewById(R.id.empty_state))

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityGameManageBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityGameManageBinding {
            // The root joins parent only when attachToParent is true and parent is non-null.
            val root = inflater.inflate(R.layout.activity_game_manage, parent, false)
            if (attachToParent) parent?.addView(root)
            return ActivityGameManageBinding(root)
        }
    }
}
