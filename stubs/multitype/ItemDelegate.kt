// Stand-in for a multi-type RecyclerView adapter library: binds the rows of one view type.
package multitype

import androidx.recyclerview.widget.RecyclerView

abstract class ItemDelegate<T>(val layoutId: Int, val type: Int) {
    abstract fun onBind(holder: RecyclerView.ViewHolder, position: Int, item: T?)

    @Suppress("UNCHECKED_CAST")
    internal fun bind(holder: RecyclerView.ViewHolder, position: Int, data: Any?) = onBind(holder, position, data as T?)
}
