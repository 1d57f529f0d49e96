/*
 * Draws a tinted shape background that flashes a pressed tint on touch. An overlay child with the
 * same shape and the pressed tint is shown at full opacity on ACTION_DOWN, then faded to
 * transparent and hidden on ACTION_UP or ACTION_CANCEL. initAttributes reads the colors, fade
 * duration and shape from XML and builds that overlay. Every member that dereferences overlayView
 * with !! relies on the attribute-set constructor having run initAttributes.
 */
package com.hy.gb.pelsania.views

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewPropertyAnimator
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Constraints
import com.hy.gb.pelsania.R

class ColorView : ConstraintLayout {
    private var normalTint: ColorStateList? = null
    private var pressedTint: ColorStateList? = null
    private var fadeDuration: Int = 0
    private var shapeId: Int = 0

    /**
     * Skips initAttributes, leaving overlayView null and the background unset.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        initAttributes(context, attr)
    }

    private var overlayView: View? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                fadeOut()
            }

            MotionEvent.ACTION_DOWN -> {
                // Cancelling first stops a running fade, whose end handler would hide the overlay,
                // before the overlay is made opaque and visible again.
                cancelFade()
                overlayView!!.alpha = 1f
                overlayView!!.visibility = View.VISIBLE
            }
        }
        // The event still goes to super, which handles clicks and focus because initAttributes
        // made the view clickable and focusable.
        return super.onTouchEvent(event)
    }

    fun setNormalColor(colorRes: Int) {
        // Replaces only the normal tint; the overlay keeps its pressed tint.
        normalTint = ColorStateList.valueOf(resources.getColor(colorRes))
        this.backgroundTintList = normalTint
    }

    fun setShapeId(shape: Int) {
        this.shapeId = shape
        // Each call loads a separate drawable, so the background and the overlay keep their own
        // tints.
        background = AppCompatResources.getDrawable(context, shapeId)
        overlayView!!.background = AppCompatResources.getDrawable(context, shapeId)
    }

    private var fadeAnimator: ViewPropertyAnimator? = null

    private fun cancelFade() {
        fadeAnimator?.cancel()
    }

    private fun fadeOut() {
        cancelFade()
        // Fade length comes from cv_duration, default 0. animate() returns the view's shared
        // animator, so setListener replaces the listener of any earlier fade. The end callback
        // sets GONE so the faded overlay draws nothing.
        fadeAnimator = overlayView!!.animate().alpha(0f).setDuration(fadeDuration.toLong())
            .apply {
                setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        overlayView!!.visibility = GONE
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
            }
    }

    private fun initAttributes(
        context: Context,
        attr: AttributeSet?
    ) {
        this.isFocusable = true
        this.isClickable = true
        val typedArray = context.obtainStyledAttributes(attr, R.styleable.ColorView)
        normalTint = ColorStateList.valueOf(typedArray.getColor(R.styleable.ColorView_cv_normalColor, Color.WHITE))
        pressedTint = ColorStateList.valueOf(typedArray.getColor(R.styleable.ColorView_cv_pressedColor, Color.WHITE))
        fadeDuration = typedArray.getInt(R.styleable.ColorView_cv_duration, 0)
        shapeId = typedArray.getResourceId(R.styleable.ColorView_cv_shape, 0)
        typedArray.recycle()
        background = AppCompatResources.getDrawable(this.context, shapeId)
        backgroundTintList = normalTint
        val view = View(this.context)
        // A 0×0 size with all four edges tied to the parent makes the overlay fill this view.
        val layoutParams = Constraints.LayoutParams(0, 0)
        layoutParams.apply {
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        }
        view.layoutParams = layoutParams
        view.background = AppCompatResources.getDrawable(this.context, shapeId)
        view.backgroundTintList = pressedTint
        view.visibility = GONE
        addView(view)
        overlayView = view
    }
}
