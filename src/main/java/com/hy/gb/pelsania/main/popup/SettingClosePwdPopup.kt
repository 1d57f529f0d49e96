package com.hy.gb.pelsania.main.popup

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.hy.gb.pelsania.R
import com.hy.gb.pelsania.settings.hide.SetHideModePwdActivity
import com.hy.gb.pelsania.utils.StatusBarUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener

/**
 * Popup offering three choices: turn the password off, reset it, or cancel. Its layout is
 * pop_setting_pwd_close.
 */
class SettingClosePwdPopup(context: Context) : BasePopupView(context) {

    private var content: CharSequence? = null
    private var confirmCallback: OnConfirmListener? = null
    private var cancelCallback: OnCancelListener? = null

    override fun getInnerLayoutId(): Int = R.layout.pop_setting_pwd_close

    // Looks up the views and wires the button clicks.
    override fun onCreate() {
        val tvTitle: TextView = findViewById(R.id.tv_title)
        val tvContent: TextView = findViewById(R.id.tv_content)
        val tvClosePwd: TextView = findViewById(R.id.tv_close_pwd)
        val tvResetPwd: TextView = findViewById(R.id.tv_reset_pwd)
        val tvCancel: TextView = findViewById(R.id.tv_cancel)
        tvClosePwd.setOnClickListener(this::onCloseClick)
        tvResetPwd.setOnClickListener(this::onResetClick)
        tvCancel.setOnClickListener(this::onCancelClick)
    }

    fun setContentStr(content: CharSequence) {
        this.content = content
    }

    private fun onCloseClick(ignoredView: View) {
        // The password is switched off before dismiss() is called, so the change is made whatever
        // dismiss() then does.
        StatusBarUtils.setPasswordEnabled(false)
        dismiss()
    }

    private fun onResetClick(ignoredView: View) {
        // The reset screen is started from this popup's context before dismiss() is called.
        context.startActivity(Intent(context, SetHideModePwdActivity::class.java))
        dismiss()
    }

    private fun onCancelClick(ignoredView: View) {
        dismiss()
    }

    companion object {
        fun show(
            context: Context,
            confirmCallback: OnConfirmListener?,
            cancelCallback: OnCancelListener?,
        ) {
            val popupView = SettingClosePwdPopup(context).also {
                it.cancelCallback = cancelCallback
                it.confirmCallback = confirmCallback
            }
            // All options on this object are set before show(), so they are in place when show()
            // runs.
            popupView.popupInfo = XPopup.Builder(context).popupInfo.also {
                it.L = true
                it.J = true
                it.isDismissOnTouchOutside = false
                it.isDismissOnBackPressed = false
            }
            popupView.show()
        }
    }
}
