/*
 * Holds a list ordered newest first with an optional size cap, where subclasses decide which items
 * count as the same.
 */
package com.hy.gb.pelsania.cache

abstract class LruCache<T>(private val maxCount: Int, caches: List<T>?) {

    private val items = arrayListOf<T>()

    init {
        caches?.let {
            items.addAll(it)
        }
    }

    fun clear() {
        items.clear()
    }

    fun getItems(): List<T> = items.toList()

    abstract fun isSame(t1: T, t2: T): Boolean

    /**
     * A match is replaced by the new value at the front, with the size unchanged. A new item goes
     * in front and the tail is trimmed. With maxCount 10 and ten items, adding an eleventh drops
     * the oldest. A maxCount of 0 or less means no cap.
     */
    fun addItem(t: T) {
        var findItem: T? = null
        for (item in items) {
            if (isSame(item, t)) {
                findItem = item
            }
        }
        findItem?.let {
            items.remove(it)
            items.add(0, t)
        } ?: let {
            items.add(0, t)

            while (maxCount > 0 && items.size > maxCount) {
                items.removeAt(items.size - 1)
            }
        }
    }

    fun removeItem(t: T) {
        val count = items.size
        for (i in 0 until count) {
            if (isSame(items[i], t)) {
                items.removeAt(i)
                break
            }
        }
    }

    fun removeAt(position: Int) {
        items.removeAt(position)
    }

}
