// Stand-in for a multi-type RecyclerView adapter library: rows of AdapterItem, each type drawn by
// its ItemDelegate.
package multitype

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Rows in items pick their delegate by type for inflating and binding; a type never registered
 * through build() makes getValue throw.
 */
open class MultiTypeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val items: MutableList<AdapterItem> = mutableListOf()
    private val delegates = mutableMapOf<Int, ItemDelegate<*>>()

    fun build(vararg delegates: ItemDelegate<*>): MultiTypeAdapter {
        delegates.forEach { this.delegates[it.type] = it }
        return this
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(list: List<AdapterItem>) {
        val copy = list.toList()
        items.clear()
        items.addAll(copy)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = items[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(delegates.getValue(viewType).layoutId, parent, false)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegates.getValue(items[position].type).bind(holder, position, items[position].data)
    }
}
