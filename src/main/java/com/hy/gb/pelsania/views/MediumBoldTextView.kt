/*
 * Makes text look medium bold without a bold typeface: before each draw it sets the shared paint
 * to FILL_AND_STROKE with a 0.8 px stroke, so the superclass draws thicker glyphs.
 */
package com.hy.gb.pelsania.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class MediumBoldTextView : AppCompatTextView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet)
            : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int)
            : super(context, attributeSet, defStyle)

    override fun onDraw(canvas: Canvas?) {
        paint.strokeWidth = 0.8f
        paint.style = Paint.Style.FILL_AND_STROKE
        super.onDraw(canvas)
    }
}
