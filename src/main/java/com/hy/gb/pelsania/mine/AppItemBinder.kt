package com.hy.gb.pelsania.mine

import androidx.recyclerview.widget.RecyclerView
import multitype.ItemDelegate

/** Binds the items of one type of an adapter.AppListAdapter, inflated from [layoutId]. */
abstract class AppItemBinder<T>(layoutId: Int, type: Int) : ItemDelegate<T>(layoutId, type) {
    abstract fun bindViewHolder(holder: RecyclerView.ViewHolder, pos: Int, item: T?)

    override fun onBind(holder: RecyclerView.ViewHolder, position: Int, item: T?) = bindViewHolder(holder, position, item)
}
