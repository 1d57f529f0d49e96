/*
 * Horizontally scrolls a single TagLayout strip of tags. setTags clears the children and posts the
 * strip's creation. addTags then posts the selection of selectedIndex, so a selectTab call made
 * before the strip exists is applied once the strip has been laid out.
 */
package com.hy.gb.pelsania.views

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.HorizontalScrollView

class ScrollTabLayout(context: Context, attrs: AttributeSet?) :
    HorizontalScrollView(context, attrs) {
    companion object {
        private const val SCROLL_DURATION = 382L
    }
    private var tabStrip: TagLayout? = null
    var tabListener: TagLayout.OnTagSelectedListener? = null
        set(value) {
            field = value
            tabStrip?.setListener(value)
        }
    private var selectedIndex = 0

    init {
        isHorizontalScrollBarEnabled = false
    }

    private fun addTags(layout: ScrollTabLayout, tagList: List<String>) {
        val tabLayout = TagLayout(layout.context)
        val layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        tabLayout.setTags(tagList)
        tabLayout.setListener(tabListener)
        layout.addView(tabLayout, layoutParams)

        layout.post { selectTabAfterLayout(tabLayout, layout) }

        layout.tabStrip = tabLayout
    }

    private fun selectTabAfterLayout(tabLayout: TagLayout, layout: ScrollTabLayout) {
        tabLayout.selectTag(layout.selectedIndex)
    }

    fun selectTab(index: Int) {
        selectedIndex = index
        tabStrip?.selectTag(selectedIndex)
    }

    fun smoothScrollTo(x: Int) {
        // Animates scrollX through its property setter over SCROLL_DURATION instead of the
        // built-in two-argument smoothScrollTo.
        val scroller = ObjectAnimator.ofInt(this, "scrollX", x)
        scroller.duration = SCROLL_DURATION
        scroller.start()
    }

    fun setTags(tagList: List<String>) {
        removeAllViews()
        post { addTags(this, tagList) }
    }

}
