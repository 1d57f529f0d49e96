/*
 * Draws three stroked white rings that grow from the centre. A looping animator runs from 0 to 1
 * over 1500 ms, and each new value redraws the view.
 */
package com.hy.gb.pelsania.va

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

/** Rings that spread out from the centre while the game starts. */
class WaveView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 4f
        color = Color.WHITE
    }
    private var phase = 0f
    private var animator: ValueAnimator? = null

    fun startWave() {
        // Cancelling first keeps a second call from leaving two animators updating phase.
        animator?.cancel()
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 1500
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener {
                phase = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        val radius = min(width, height) / 2f
        for (i in 0 until 3) {
            // The rings sit a third of a cycle apart: at phase 0.5 the fractions are 0.5, 0.833
            // and 0.167. Each ring fades as it grows, so fraction 0.5 draws at half the radius
            // with alpha 127.
            val fraction = (phase + i / 3f) % 1f
            paint.alpha = ((1 - fraction) * 255).toInt()
            canvas.drawCircle(width / 2f, height / 2f, radius * fraction, paint)
        }
    }
}
