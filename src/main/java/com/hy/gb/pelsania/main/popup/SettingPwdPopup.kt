package com.hy.gb.pelsania.main.popup

import android.content.Context
import android.view.View
import android.widget.TextView
import com.hy.gb.pelsania.R
import com.lxj.xpopup.core.BasePopupView
import j9.a_2
import j9.c_2

/**
 * Popup with a fixed title and caller-supplied content; cancel notifies cancelCallback, confirm
 * notifies confirmCallback.
 */
class SettingPwdPopup(context: Context) : BasePopupView(context) {

    private var content: CharSequence? = null
    private var confirmCallback: c_2? = null
    private var cancelCallback: a_2? = null

    override fun getInnerLayoutId(): Int = R.layout.pop_setting_pwd_succeed

    // Fills in the title and content and wires the button clicks.
    override fun E() {
        val tvTitle: TextView = findViewById(R.id.tv_title)
        val tvContent: TextView = findViewById(R.id.tv_content)
        val tvCancel: TextView = findViewById(R.id.tv_cancel)
        val tvConfirm: TextView = findViewById(R.id.tv_confirm)
        tvTitle.text = context.getText(R.string.setting_pwd_title)
        // Content is null if setContentStr was never called; a TextView then shows empty text.
        tvContent.text = content
        tvConfirm.setOnClickListener(this::onConfirmClick)
        tvCancel.setOnClickListener(this::onCancelClick)
    }

    fun setContentStr(content: CharSequence) {
        this.content = content
    }

    private fun onConfirmClick(ignoredView: View) {
        // o() runs before the confirm callback, as with cancel; a null callback is skipped.
        o()
        confirmCallback?.onConfirm()
    }

    private fun onCancelClick(ignoredView: View) {
        // o() runs before the cancel callback; a null callback is skipped.
        o()
        cancelCallback?.onCancel()
    }

    companion object {
        fun show(
            context: Context,
            content: CharSequence,
            confirmCallback: c_2?,
            cancelCallback: a_2?,
        ) {
            val popupView = SettingPwdPopup(context).also {
                // Content is stored before K() is called, since E() reads it when filling the
                // views.
                it.setContentStr(content)
                it.confirmCallback = confirmCallback
                it.cancelCallback = cancelCallback
            }
            popupView.n = e9.c_2.b_2(context).a.also {
                it.L = true
                it.J = true
                it.a = false
                it.b = false
            }
            popupView.K()
        }
    }
}
