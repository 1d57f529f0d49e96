package com.hy.gb.pelsania.main.popup

import android.content.Context
import android.view.View
import android.widget.TextView
import com.hy.gb.pelsania.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener

/**
 * Popup with a fixed title and caller-supplied content; cancel notifies cancelCallback, confirm
 * notifies confirmCallback.
 */
class SettingPwdPopup(context: Context) : BasePopupView(context) {

    private var content: CharSequence? = null
    private var confirmCallback: OnConfirmListener? = null
    private var cancelCallback: OnCancelListener? = null

    override fun getInnerLayoutId(): Int = R.layout.pop_setting_pwd_succeed

    // Fills in the title and content and wires the button clicks.
    override fun onCreate() {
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
        // dismiss() runs before the confirm callback, as with cancel; a null callback is skipped.
        dismiss()
        confirmCallback?.onConfirm()
    }

    private fun onCancelClick(ignoredView: View) {
        // dismiss() runs before the cancel callback; a null callback is skipped.
        dismiss()
        cancelCallback?.onCancel()
    }

    companion object {
        fun show(
            context: Context,
            content: CharSequence,
            confirmCallback: OnConfirmListener?,
            cancelCallback: OnCancelListener?,
        ) {
            val popupView = SettingPwdPopup(context).also {
                // Content is stored before show() is called, since onCreate() reads it when filling
                // the views.
                it.setContentStr(content)
                it.confirmCallback = confirmCallback
                it.cancelCallback = cancelCallback
            }
            popupView.popupInfo = XPopup.Builder(context).popupInfo.also {
                it.L = true
                it.J = true
                it.isDismissOnBackPressed = false
                it.isDismissOnTouchOutside = false
            }
            popupView.show()
        }
    }
}
