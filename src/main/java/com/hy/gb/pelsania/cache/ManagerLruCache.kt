/*
 * Caps the cache at ten items and defers duplicate checks to the manager's isSameItem.
 */
package com.hy.gb.pelsania.cache

class ManagerLruCache<T> constructor(private val manager: BaseCacheManager<T>, caches: List<T>?) : LruCache<T>(10, caches) {

    override fun isSame(t1: T, t2: T): Boolean {
        return manager.isSameItem(t1, t2)
    }

}
