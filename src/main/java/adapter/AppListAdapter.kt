/*
 * Adapts MultiTypeAdapter for the game list: addBinder registers a binder and returns the adapter
 * for chaining, and submitList treats null as empty.
 */
package adapter

import com.hy.gb.pelsania.mine.AppItemBinder
import multitype.MultiTypeAdapter

/** The multi-type adapter under the names GameManageActivity uses. */
class AppListAdapter : MultiTypeAdapter() {
    fun addBinder(binder: AppItemBinder<*>): AppListAdapter {
        build(binder)
        return this
    }

    fun submitList(list: List<AppItem>?) = setItems(list.orEmpty())

    fun removeItem(pos: Int) {
        // Positions out of range do nothing instead of throwing.
        if (pos !in items.indices) return
        items.removeAt(pos)
        notifyItemRemoved(pos)
    }
}
