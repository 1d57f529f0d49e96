// Stand-in for the XPopup library's BasePopupView: a dimmed full-screen layer
// over the activity's content holding the inflated popup content, centred.
package com.lxj.xpopup.core

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Rect
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback

open class BasePopupView(context: Context) : FrameLayout(context) {
    var popupInfo: PopupInfo? = null
    private var content: View? = null
    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() = onBack()
    }

    open fun getInnerLayoutId(): Int = 0

    /** Runs first after the content is inflated. */
    protected open fun onCreate() {}

    /** Runs after onCreate(). */
    protected open fun onShow() {}

    /** Shows the popup over the activity's content. */
    fun show() {
        val activity = findActivity(context) ?: return
        val parent = activity.findViewById<ViewGroup>(android.R.id.content) ?: activity.window.decorView as ViewGroup
        setBackgroundColor(0x80000000.toInt())
        isClickable = true
        isFocusableInTouchMode = true
        parent.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val view = LayoutInflater.from(context).inflate(getInnerLayoutId(), this, false)
        (view.layoutParams as LayoutParams).gravity = Gravity.CENTER
        addView(view)
        content = view
        (activity as? ComponentActivity)?.onBackPressedDispatcher?.addCallback(backCallback)
        requestFocus()
        onCreate()
        onShow()
    }

    /** Dismisses the popup. */
    fun dismiss() {
        backCallback.remove()
        (parent as? ViewGroup)?.removeView(this)
    }

    private fun onBack() {
        if (popupInfo?.isDismissOnBackPressed != false) dismiss()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Reaches here while the popup or one of its views (an EditText) has the focus.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_UP) onBack()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val c = content
        if (event.action == MotionEvent.ACTION_UP && popupInfo?.isDismissOnTouchOutside != false && c != null) {
            val r = Rect()
            c.getHitRect(r)
            if (!r.contains(event.x.toInt(), event.y.toInt())) dismiss()
        }
        return true
    }

    private fun findActivity(c: Context?): Activity? = when (c) {
        is Activity -> c
        is ContextWrapper -> findActivity(c.baseContext)
        else -> null
    }
}
