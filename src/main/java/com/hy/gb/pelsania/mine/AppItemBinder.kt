package com.hy.gb.pelsania.mine

import androidx.recyclerview.widget.RecyclerView

/** Binds the items of one type of an adapter.AppListAdapter, inflated from [layoutId]. */
abstract class AppItemBinder<T>(val layoutId: Int, val type: Int) {
    abstract fun bindViewHolder(holder: RecyclerView.ViewHolder, pos: Int, item: T?)
}
