/*
 * Base adapter for lists that use one layout. Subclasses supply bindItem, and the ViewHolder class
 * is created by reflection. Each row's click goes to onItemClick, which forwards to
 * onItemClickListener unless a subclass overrides it.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.lang.reflect.ParameterizedType

/** A one-layout RecyclerView adapter; VH is built by reflection from its (View) constructor. */
abstract class ItemAdapter<T, VH : RecyclerView.ViewHolder>(
    private val layoutResId: Int,
    data: MutableList<T>?
) : RecyclerView.Adapter<VH>() {
    /**
     * A passed list becomes items itself, so changes made through either reference show in both;
     * null gives a new empty list.
     */
    val items: MutableList<T> = data ?: mutableListOf()
    var onItemClickListener: ((view: View, position: Int) -> Unit)? = null

    abstract fun bindItem(holder: VH, item: T)

    open fun onItemClick(view: View, position: Int) {
        onItemClickListener?.invoke(view, position)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
        // Reads VH from the second type argument of the direct superclass, so the concrete adapter
        // must extend ItemAdapter directly, with a holder class that has a public (View)
        // constructor; otherwise the cast or getConstructor throws.
        @Suppress("UNCHECKED_CAST")
        val holderClass = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[1] as Class<VH>
        val holder = holderClass.getConstructor(View::class.java).newInstance(view)
        view.setOnClickListener {
            // The position is read at click time because rows move; NO_POSITION during a pending
            // update is ignored.
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) onItemClick(it, position)
        }
        return holder
    }

    override fun onBindViewHolder(holder: VH, position: Int) = bindItem(holder, items[position])
}
