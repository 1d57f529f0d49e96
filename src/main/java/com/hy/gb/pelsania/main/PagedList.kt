/*
 * Hands out consecutive pages of a fixed list. position holds the index of the last item handed
 * out, so loadNext continues after it and hasNext turns false at the final index.
 */
package com.hy.gb.pelsania.main

open class PagedList<T>(val totalData: List<T>) {
    var position = -1

    val hasNext: Boolean
        get() = position < totalData.size - 1

    fun loadNext(count: Int): List<T> {
        return collectPage(position + 1, count)
    }

    protected open fun isExcluded(data: T): Boolean {
        return false
    }

    // Excluded items are still collected but don't count toward the page size
    fun collectPage(start: Int, count: Int): List<T> {
        val result = arrayListOf<T>()
        var collectedCount = 0
        for (i in start until totalData.size) {
            val data = totalData[i]
            val excluded = isExcluded(data)
            // With X excluded, [A, X, B, C] and a count of 2 yield A, X, B. Excluded items after
            // the last counted one also join the page.
            if (collectedCount < count || excluded) {
                result.add(data)
                position = i
                if (!excluded) {
                    collectedCount++
                }
            } else {
                break
            }
        }
        return result
    }
}
