package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.hy.gb.pelsania.mine.AppItemBinder

/** A list of AppItems, each shown by the binder added for its type. */
class AppListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val binders = HashMap<Int, AppItemBinder<Any>>()
    val items = ArrayList<AppItem>()

    @Suppress("UNCHECKED_CAST")
    fun addBinder(binder: AppItemBinder<*>): AppListAdapter {
        binders[binder.type] = binder as AppItemBinder<Any>
        return this
    }

    @android.annotation.SuppressLint("NotifyDataSetChanged")
    fun submitList(list: List<AppItem>?) {
        items.clear()
        list?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    fun removeItem(pos: Int) {
        if (pos !in items.indices) return
        items.removeAt(pos)
        notifyItemRemoved(pos)
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = items[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(binders.getValue(viewType).layoutId, parent, false)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        binders.getValue(item.type).bindViewHolder(holder, position, item.data)
    }
}
