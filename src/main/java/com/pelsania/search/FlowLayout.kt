/*
 * Lays out child views in rows from left to right, starting a new row when the next child would
 * not fit in the width left after padding. onMeasure rebuilds the shared rows and rowHeights lists
 * on every pass and measures each child. onLayout then walks those lists and places each child at
 * a running x and y offset, with fixed spacing between children. Because onLayout reads what
 * onMeasure stored, a measure pass must come before each layout.
 */
package com.pelsania.search

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.hy.gb.pelsania.utils.DimenUtils

class FlowLayout : ViewGroup {
    //行
    var rows: MutableList<MutableList<View>>? = null
    //行高
    var rowHeights = mutableListOf<Int>()
    /**
     * Pixel values from dp, used between children in a row and between rows.
     */
    private val horizontalSpacing= DimenUtils.dp(10f) //水平间距
    private val verticalSpacing= DimenUtils.dp(5f)   //垂直间距
    /**
     *  是否测量完成
     */
    private var measuredOver=false

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    fun resetRows() {
        rows = mutableListOf()
        rowHeights = mutableListOf()
    }

    fun setMeasuredOver(measuredOver: Boolean) {
        this.measuredOver = measuredOver
    }

    fun isMeasuredOver(): Boolean {
        return measuredOver
    }

    /**
     * The l, t, r, b bounds are not used: positions come only from padding, child sizes and
     * spacing.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var curTopX = paddingLeft
        var curTopY = paddingTop
        //循环行
        for(rowIndex in rows!!.indices){
            //拿到当前行
            val row = rows!![rowIndex]
            //拿到行高
            val curRowHeight = rowHeights[rowIndex]
            //循环列（测量的时候按照View的宽度来进行换行的，所以此时宽度即从左到右并不会换行）
            for(columnIndex in row.indices){
                val child: View = row[columnIndex]
                val bottom = curTopY + child.measuredHeight
                val right = curTopX + child.measuredWidth
                child.layout(
                    curTopX,
                    curTopY,
                    right,
                    bottom
                )
                // The next child starts after this child's width plus the horizontal gap.
                curTopX = right + horizontalSpacing
            }
            curTopX = paddingLeft
            // Every row advances by its tallest child, so shorter children in that row stay
            // aligned to the row's top.
            curTopY += (curRowHeight + verticalSpacing)

        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Clears rows left from earlier measure passes, so children are not added to rows twice.
        resetRows()
        //子view的数量
        val cCount = childCount

        //子view的默认尺寸
        var cWidth = 0
        var cHeight = 0

        //存储每一行的宽高信息 当前使用的位置信息、已用过宽度信息
        var curRowWidth = 0
        var curRowHeight = 0
        var curRowUsedWidth = 0

        /**
         * 我们要测量多少行（每一行可能有多个子view）
         */
        //用于暂时存放每一行中的View
        var tempRowList = mutableListOf<View>()

        /**
         * 我们要拿到padding
         */
        val paddingLeft = paddingLeft
        val paddingRight = paddingRight
        val paddingTop = paddingTop
        val paddingBottom = paddingBottom
        val usedPadding = paddingLeft + paddingRight

        /**
         * 如果没有子视图，宽高均为0
         */
        if(cCount == 0){

            // rows is now an empty list, so onLayout places nothing.
            setMeasuredDimension(0,0)
        }else{
            //拿到整个view的宽高，测量模式
            val selfSpecWidth = MeasureSpec.getSize(widthMeasureSpec)
            val selfSpecHeight = MeasureSpec.getSize(heightMeasureSpec)
            var selfMaxUsedWidth = 0
            var selfMaxUsedHeight = 0
            //遍历子view
            for(index in 0..<cCount){
                val childView = getChildAt(index)
                //store layoutParams
                val lp = childView.layoutParams
                //根据父view的MeasureSpec与padding获取子view的widthMeasureSpec、heightMeasureSpec 并进行测量
                val measureSpeWidth = ViewGroup.getChildMeasureSpec(
                    widthMeasureSpec,
                    usedPadding,
                    lp.width
                )
                // Each child's height spec comes from this view's height spec minus vertical
                // padding, so row wrapping does not affect it.
                val measureSpeHeight = ViewGroup.getChildMeasureSpec(
                    heightMeasureSpec,
                    paddingBottom + paddingTop,
                    lp.height
                )
                childView.measure(measureSpeWidth,measureSpeHeight)

                cWidth = childView.measuredWidth
                cHeight = childView.measuredHeight
                //超出换行
                if(curRowWidth + cWidth + horizontalSpacing > selfSpecWidth - usedPadding){
                    rows!!.add(tempRowList)
                    rowHeights.add(curRowHeight)
                    // Records the finished row's width, gaps included, so the widest row sets the
                    // width used when the mode is not EXACTLY.
                    curRowUsedWidth = curRowWidth + horizontalSpacing
                    selfMaxUsedWidth =  if(selfMaxUsedWidth < curRowUsedWidth) curRowUsedWidth else selfMaxUsedWidth
                    //新增高度
                    selfMaxUsedHeight += curRowHeight + verticalSpacing
                    //更新状态
                    tempRowList = mutableListOf()
                    curRowWidth = 0
                    curRowHeight = 0

                }
                tempRowList.add(childView)
                curRowWidth += (cWidth + horizontalSpacing)
                curRowHeight = if(curRowHeight < cHeight) cHeight else curRowHeight
                //最后一行
                if(index == cCount - 1){
                    rowHeights.add(curRowHeight)
                    rows!!.add(tempRowList)
                    curRowUsedWidth = curRowWidth
                    selfMaxUsedWidth = if(selfMaxUsedWidth < curRowUsedWidth) curRowUsedWidth else selfMaxUsedWidth
                    selfMaxUsedHeight += curRowHeight

                }
                // In EXACTLY mode the given spec size is used; any other mode uses the content
                // size plus padding.
                setMeasuredDimension(
                    if(MeasureSpec.EXACTLY == MeasureSpec.getMode(widthMeasureSpec)) selfSpecWidth else selfMaxUsedWidth + usedPadding,
                    if(MeasureSpec.EXACTLY == MeasureSpec.getMode(heightMeasureSpec)) selfSpecHeight else selfMaxUsedHeight + paddingTop + paddingBottom
                )
                setMeasuredOver(true)
            }
        }
    }
}
