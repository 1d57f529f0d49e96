/*
 * Lays out a row of overlapping tag views from a string list and keeps one of them selected.
 * setTags adds the tags in reverse, so child index c holds tag position childCount - 1 - c, and
 * the selection code converts between the two numberings. selectTag restyles the old and new child
 * through updateTagStyle, raises the new one with z, scrolls a ScrollTabLayout parent to it and
 * reports the tag position. Backgrounds and title colours come from five-entry tables picked by
 * tag position.
 */
package com.hy.gb.pelsania.views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.hy.gb.pelsania.R
import com.hy.gb.pelsania.utils.DimenUtils

class TagLayout : ConstraintLayout, View.OnClickListener {

    private var listener: OnTagSelectedListener? = null

    /**
     * A child index, not a tag position; -1 means nothing is selected.
     */
    private var selectedIndex = -1

    companion object {

        /**
         * Indexed by tag position modulo 5, so the look repeats every five tags: position 7 uses
         * entry 2.
         */
        private val tagBackgrounds = arrayOf(
            R.mipmap.tag_bg_1,
            R.mipmap.tag_bg_2,
            R.mipmap.tag_bg_3,
            R.mipmap.tag_bg_4,
            R.mipmap.tag_bg_5,
        )

        private val tagTitleColors = arrayOf(
            R.color.tag_title_color_1,
            R.color.tag_title_color_2,
            R.color.tag_title_color_3,
            R.color.tag_title_color_4,
            R.color.tag_title_color_5,
        )

        private val tagTitleSelectedColors = arrayOf(

            R.color.tag_title_color_select1,
            R.color.tag_title_color_select2,
            R.color.tag_title_color_select3,
            R.color.tag_title_color_select4,
            R.color.tag_title_color_select5,
        )
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    )

    /**
     * indexOfChild gives a child index, so selectTag is told not to convert it.
     */
    override fun onClick(view: View) {
        selectTag(indexOfChild(view), true)
    }

    fun setListener(listener: OnTagSelectedListener?) {
        this.listener = listener
    }

    fun setTags(tagList: List<String>) {
        removeAllViews()
        // The old selection points at removed children, so nothing is selected afterwards.
        selectedIndex = -1
        var lastChild: View? = null
        val count = tagList.size
        for (i in 0 until count) {
            // The list is walked from its end: for [A, B, C], C becomes child 0 and A child 2, so
            // A is drawn last and lies over B's overlapping edge.
            val position = tagList.size - 1 - i
            val tag = tagList[position]
            val view = LayoutInflater.from(context).inflate(R.layout.item_custom_tag, this, false)

            view.id = View.generateViewId()
            val titleLabel = view.findViewById<TextView>(R.id.tv_title)
            val bgIv = view.findViewById<ImageView>(R.id.iv_bg)
            titleLabel.text = tag
            titleLabel.setTextColor(getTagTitleColor(position))
            bgIv.setImageResource(getTagBackground(position))

            val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                bottomToBottom = LayoutParams.PARENT_ID
            }

            // The tag added before this one sits to its right and is pulled 17 dp left onto it.
            // With [A, B, C], C starts at B's end and B at A's end.
            lastChild?.apply {
                (layoutParams as LayoutParams).apply {
                    startToEnd = view.id
                    marginStart = -DimenUtils.dp(17f)
                }
            }
            // Only the first tag is pinned to the parent's start; the rest hang off it through the
            // links above.
            if (position == 0) {
                params.startToStart = LayoutParams.PARENT_ID
            }

            view.setOnClickListener(this)

            addView(view, params)
            lastChild = view
        }
    }

    /**
     * index is a child index; tagPosition turns it back into the list position so colours match
     * setTags. When selected, the title is bold in the selected colour, the icon shows, and icon
     * and title are packed together with bias 0.4 on the shared selected background. When not, the
     * icon is gone and the title sits alone between the edges with the same bias on the position's
     * own background.
     */
    private fun updateTagStyle(index: Int, selected: Boolean) {
        val tagPosition = childCount - index - 1

        val item = getChildAt(index)
        val titleText = item.findViewById<TextView>(R.id.tv_title)
        val iv = item.findViewById<ImageView>(R.id.iv_icon)
        val bgIv = item.findViewById<ImageView>(R.id.iv_bg)
        if (selected) {
            titleText.apply {
                setTextColor(getTagTitleSelectedColor(tagPosition))
                typeface = Typeface.DEFAULT_BOLD
            }

            iv.visibility = VISIBLE

            val titleParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            val iconParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            iconParams.apply {
                startToStart = LayoutParams.PARENT_ID
                endToStart = titleText.id
                topToTop = LayoutParams.PARENT_ID
                bottomToBottom = LayoutParams.PARENT_ID
            }

            titleParams.apply {
                topToTop = LayoutParams.PARENT_ID
                bottomToBottom = LayoutParams.PARENT_ID
                startToEnd = iv.id
                endToEnd = LayoutParams.PARENT_ID
                marginStart = DimenUtils.dp(5f)
            }

            iconParams.horizontalBias = 0.4F

            titleText.layoutParams = titleParams
            iv.layoutParams = iconParams
            iconParams.horizontalChainStyle = LayoutParams.CHAIN_PACKED

            bgIv.setImageResource(R.mipmap.tag_bg_selected)
        } else {
            titleText.apply {
                setTextColor(getTagTitleColor(tagPosition))
                typeface = Typeface.DEFAULT
            }

            iv.visibility = GONE

            val textParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

            textParams.topToTop = LayoutParams.PARENT_ID
            textParams.bottomToBottom = LayoutParams.PARENT_ID
            textParams.startToStart = LayoutParams.PARENT_ID
            textParams.endToEnd = LayoutParams.PARENT_ID
            textParams.marginStart = DimenUtils.dp(5f)
            textParams.horizontalBias = 0.4F
            titleText.layoutParams = textParams

            bgIv.setImageResource(getTagBackground(tagPosition))
        }
    }

    fun getTagBackground(tagPosition: Int): Int {
        return tagBackgrounds[tagPosition % 5]
    }

    fun getTagTitleColor(tagPosition: Int): Int {
        return ResourcesCompat.getColor(resources, tagTitleColors[tagPosition % 5], null)
    }

    fun getTagTitleSelectedColor(tagPosition: Int): Int {
        return ResourcesCompat.getColor(resources, tagTitleSelectedColors[tagPosition % 5], null)
    }

    /**
     * index is a tag position unless sameAsPosition is true, when it is already a child index; the
     * listener always gets the tag position. Picking the current tag returns before anything
     * changes or is reported.
     */
    fun selectTag(index: Int, sameAsPosition: Boolean = false) {
        val position = if (sameAsPosition) {
            index
        } else {
            childCount - 1 - index
        }
        val target = getChildAt(position)
        // When nothing is selected this is null, and it is used only when selectedIndex is at
        // least 0.
        val selected = getChildAt(selectedIndex)
        if (position == selectedIndex) {
            return
        } else {
            if (selectedIndex >= 0) {
                selected.z = 0F
                updateTagStyle(selectedIndex, false)
            }
        }
        updateTagStyle(position, true)
        // A z above 0 draws the selected tag over the neighbours it overlaps; the old one went
        // back to 0.
        target.z = 0.1F
        selectedIndex = position
        // Scrolls only when the parent is a ScrollTabLayout; with any other parent the failed cast
        // is caught and nothing scrolls.
        try {
            val tabView = parent as ScrollTabLayout
            tabView.smoothScrollTo(target.x.toInt())
        } catch (ignored: Exception) {
        }
        // With five tags, a click on child 4 reports 0, and selectTag(0) also picks child 4 and
        // reports 0.
        listener?.onTagSelected(
            if (sameAsPosition) {
                childCount - 1 - index
            } else {
                index
            }
        )
    }

    /**
     * position counts from the start of the list passed to setTags.
     */
    interface OnTagSelectedListener {
        fun onTagSelected(position: Int)
    }

}
