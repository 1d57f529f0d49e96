/*
 * Keeps a most-recent-first item list in a ManagerLruCache and mirrors each change to a Record and
 * to LiveData. Every mutator edits the cache, then notifyChanged() writes loadItems() to the
 * record and posts it to observers. The first cache access creates the record, whose stored list
 * seeds the items.
 */
package com.hy.gb.pelsania.cache

import androidx.lifecycle.MutableLiveData

import com.hy.record.Record

/**
 * 管理缓存功能的基类，并结合LiveData使用，当缓存项发生改变时，会回调到LiveData中对应的观察者处
 */
abstract class BaseCacheManager<T> {

    /**
     * The cache is seeded from the record, so the first call to getCache() also creates the
     * record. Each lazy value is built once per manager.
     */
    private val cacheLazy = lazy { ManagerLruCache(this, getRecord().get()) }

    private val recordLazy = lazy { createRecord() }

    /**
     * Updated through postValue, so notifyChanged() may run on any thread while observers receive
     * the list on the main thread.
     */
    private val liveData = MutableLiveData<List<T>>()

    suspend fun clearAndNotify() {
        getCache().clear()
        notifyChanged()
    }

    suspend fun notifyChanged() {
        getRecord().set(loadItems())
        getLiveData().postValue(loadItems())
    }

    /**
     * Plain equality by default; the cache uses this to spot duplicates.
     */
    open fun isSameItem(t1: T, t2: T): Boolean {
        return t1 == t2
    }

    open suspend fun loadItems(): List<T> {
        return getCache().getItems()
    }

    /**
     * 创建对应的Record，用于缓存数据
     */
    abstract fun createRecord(): Record<List<T>>

    fun getCache(): ManagerLruCache<T> = cacheLazy.value

    fun getLiveData(): MutableLiveData<List<T>> = liveData

    fun getRecord(): Record<List<T>> = recordLazy.value

    suspend fun addItem(item: T) {
        getCache().addItem(item)
        notifyChanged()
    }

    suspend fun removeItem(item: T) {
        getCache().removeItem(item)
        notifyChanged()
    }

    suspend fun removeItemAt(position: Int) {
        getCache().removeAt(position)
        notifyChanged()
    }

}
