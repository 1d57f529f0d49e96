/*
 * Draws a strip of labels for a list of keys and lets the user pick one by touching or dragging
 * along it. setData rebuilds the strip and marks the first label. A touch is turned into a label
 * index by indexAt, then updateSelection recolours every label, shows that key on a tips card and
 * calls the listener. After the finger lifts, a one-second CountDownTimer starts a 400 ms fade
 * whose listener hides the card, and a new touch cancels the timer. keys[i] belongs to child i,
 * which holds because setData builds both from one list.
 */
package com.hy.gb.pelsania.views

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.CountDownTimer
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.hy.gb.pelsania.R
import com.hy.gb.pelsania.utils.DimenUtils

class SideBar : FrameLayout {

    /**
     * Called only for selections made by touch; setData and setSelectedKey move the highlight
     * without calling it.
     */
    private var listener: OnKeySelectedListener? = null

    /**
     * 边栏背景色
     */
    private var indicatorBgColor = 0

    /**
     * 边栏宽
     */
    private var indicatorWidth = DimenUtils.dp(34f)

    /**
     * 边栏子项大小
     */
    private var indicatorItemSize = DimenUtils.dp(16f)

    /**
     * 边栏文字大小
     */
    private var labelTextSize = DimenUtils.sp(10f)

    /**
     * 边栏子项下外边距
     */
    private var itemMargin = DimenUtils.dp(2f)

    /**
     * 边栏文字正常颜色
     */
    private var normalTextColor = Color.parseColor("#BFBFBF")

    /**
     * 边栏文字选中颜色
     */
    private var selectedTextColor = Color.WHITE

    /**
     * 边栏选中背景色
     */
    private var selectedTintColor = Color.parseColor("#9EA4FF")

    /**
     * 标签控件
     */
    private lateinit var indicatorLayout: LinearLayout

    /**
     * Tips控件
     */
    private lateinit var tipsText: TextView

    /**
     * Tips容器
     */
    private lateinit var tipsCard: View

    /**
     * 数据集合
     */
    private var keys: List<String> = mutableListOf()

    /**
     * The one pending hide countdown; scheduleTipsHide replaces it and a finger down cancels it.
     */
    private var hideTimer: CountDownTimer? = null
    private var tipsAnimation: Animation? = null

    constructor(context: Context) : super(context) {
        readAttributes(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        readAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        readAttributes(attrs)
    }

    /**
     * Styled values are read over the field defaults before the layout is inflated, because the
     * strip's width and background are applied from them right after.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun readAttributes(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SideBar)
        indicatorWidth = typedArray.getDimensionPixelSize(R.styleable.SideBar_sb_barWidth, indicatorWidth)
        indicatorBgColor = typedArray.getColor(R.styleable.SideBar_sb_barBgColor, indicatorBgColor)
        indicatorItemSize = typedArray.getDimensionPixelSize(R.styleable.SideBar_sb_itemSize, indicatorItemSize)
        labelTextSize = typedArray.getDimensionPixelSize(R.styleable.SideBar_sb_labelTextSize, labelTextSize)
        itemMargin = typedArray.getDimensionPixelSize(R.styleable.SideBar_sb_itemSpacing, itemMargin)
        normalTextColor = typedArray.getColor(R.styleable.SideBar_sb_labelColor, normalTextColor)
        selectedTextColor = typedArray.getColor(R.styleable.SideBar_sb_labelSelectedColor, selectedTextColor)
        selectedTintColor = typedArray.getColor(R.styleable.SideBar_sb_itemCheckedTint, selectedTintColor)
        typedArray.recycle()
        LayoutInflater.from(context).inflate(R.layout.side_bar, this, true)
        indicatorLayout = findViewById(R.id.ll_indicator)
        indicatorLayout.setBackgroundColor(indicatorBgColor)
        tipsCard = findViewById(R.id.card_tips)
        tipsText = findViewById(R.id.tv_tips)
        val layoutParams = indicatorLayout.layoutParams
        layoutParams.width = indicatorWidth
        indicatorLayout.layoutParams = layoutParams

        // Returning true consumes the whole gesture so MOVE and UP keep arriving here. The tips
        // card stays up while the finger is down or moving; any other action, such as UP or
        // CANCEL, passes hide = true and starts the hide countdown. With no items there is nothing
        // to select.
        indicatorLayout.setOnTouchListener { _, event ->
            val index = indexAt(event.y)
            if (index >= 0) updateSelection(
                true,
                index,
                true,
                event.action !in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE)
            )
            true
        }

        // In the layout editor the strip is previewed with the letters A to Z.
        if (isInEditMode) {
            val list = mutableListOf<String>()
            for (i in 'A'..'Z') {
                list.add("" + i)
            }
            setData(list)
        }
    }

    /**
     * Tints the background of the label at index and clears the tint on every other label, then
     * optionally shows keys[index] on the card and notifies. index must be valid in keys when
     * showTips or notify is true; with both false, as from setData, an empty strip is fine because
     * only the child loop runs, zero times.
     */
    private fun updateSelection(notify: Boolean, index: Int, showTips: Boolean, hide: Boolean = true) {
        // Stops a fade still running from an earlier lift before the card is shown again.
        tipsAnimation?.cancel()
        val childCount = indicatorLayout.childCount
        for (i in 0 until childCount) {
            val view = indicatorLayout.getChildAt(i)
            val label: TextView = view.findViewById(R.id.tv_label)
            val textColor: Int
            if (i == index) {
                view.backgroundTintList = ColorStateList.valueOf(selectedTintColor)
                textColor = selectedTextColor
            } else {
                view.backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
                textColor = normalTextColor
            }
            label.setTextColor(textColor)
        }

        if (showTips) {
            tipsText.text = keys[index]
            tipsCard.visibility = VISIBLE
            if (hide) {
                scheduleTipsHide()
            } else {
                // A finger down again stops a hide countdown left from the last lift.
                hideTimer?.cancel()
            }
        }

        if (notify) {
            listener?.onKeySelected(keys[index])
        }
    }

    /**
     * Does nothing unless the card is showing. Otherwise it waits one second (its ticks do
     * nothing), then fades the card from opaque to clear over 400 ms, and TipsHideListener sets it
     * to GONE. A second call restarts the wait, so the card stays one second after the last lift.
     */
    private fun scheduleTipsHide() {
        if (tipsCard.visibility != VISIBLE) {
            return
        }
        hideTimer?.cancel()
        hideTimer = object : CountDownTimer(1000L, 500L) {
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                tipsAnimation = AlphaAnimation(1f, 0f).apply {
                    duration = 400L
                    fillBefore = true
                    setAnimationListener(TipsHideListener(this@SideBar))
                }
                tipsCard.startAnimation(tipsAnimation)
            }
        }
        hideTimer?.start()
    }

    /**
     * The label is inflated with this view as parent for its layout parameters but not attached;
     * setData adds it. Its size is applied in pixels because labelTextSize already holds a pixel
     * value.
     */
    private fun createIndicator(label: String) =
        (LayoutInflater.from(context).inflate(R.layout.side_bar_indicator, this, false)).apply {
            val labelText = findViewById<TextView>(R.id.tv_label)
            labelText.setTextColor(normalTextColor)
            labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize.toFloat())
            labelText.text = label
        }

    /**
     * Returns the first label whose bottom edge is at or below y. A touch in the margin under a
     * label therefore picks the next one, and a touch above the strip picks the first. Example:
     * labels at y 0, 18 and 36, each 16 high; y = 17 passes label 0 (bottom 16) and stops at label
     * 1 (bottom 34). A touch below all labels falls to the last one, and an empty strip gives -1.
     */
    private fun indexAt(y: Float): Int {
        val childCount = indicatorLayout.childCount
        for (i in 0 until childCount) {
            val view = indicatorLayout.getChildAt(i)
            if (view.y + view.height >= y) {
                return i
            }
        }
        return indicatorLayout.childCount - 1
    }

    /**
     * 设置边栏的数据集合
     */
    fun setData(data: List<String>) {
        indicatorLayout.removeAllViews()
        // The list is kept by reference; labels are built from it only here.
        keys = data

        for (str in data) {
            // Each label asks for an itemSize square with weight 1, so spare space along the strip
            // is shared evenly, plus itemMargin below it.
            indicatorLayout.addView(
                createIndicator(str),
                LinearLayout.LayoutParams(indicatorItemSize, indicatorItemSize).also {
                    it.weight = 1F
                    it.bottomMargin = itemMargin
                })
        }
        // Marks the first key with no tips and no listener call; with an empty list no label is
        // touched.
        updateSelection(false, 0, false)
        postInvalidate()
    }

    /**
     * 设置边栏选中项
     */
    fun setSelectedKey(key: String) {
        // Only the first matching key is selected, with no tips or listener call; an unknown key
        // leaves the highlight as it was.
        for (i in keys.indices) {
            if (keys[i] == key) {
                updateSelection(false, i, false)
                break
            }
        }
    }

    /**
     * 设置选中监听
     */
    fun setSelectedListener(listener: OnKeySelectedListener?) {
        this.listener = listener
    }

    /**
     * 边栏选中监听
     */
    fun interface OnKeySelectedListener {
        fun onKeySelected(key: String)
    }

    /**
     * A static nested class that holds the SideBar explicitly and only hides the card once the
     * fade ends.
     */
    private class TipsHideListener internal constructor(private val sideBar: SideBar) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {}
        override fun onAnimationEnd(animation: Animation?) {
            sideBar.tipsCard.visibility = GONE
        }

        override fun onAnimationRepeat(animation: Animation?) {}
    }
}
