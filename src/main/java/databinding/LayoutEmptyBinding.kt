/*
 * Wraps a view that is already inflated instead of inflating one, and finds the text inside
 * whatever view the caller passes.
 */
package databinding

import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.hy.gb.pelsania.R

/** The binding of layout_empty, included by the game lists. */
class LayoutEmptyBinding private constructor(private val rootView: View) : ViewBinding {
    val emptyView: TextView = rootView.findViewById(R.id.empty_view)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): LayoutEmptyBinding = LayoutEmptyBinding(view)
    }
}
