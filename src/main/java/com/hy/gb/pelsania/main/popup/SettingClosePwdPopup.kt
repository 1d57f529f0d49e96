package com.hy.gb.pelsania.main.popup

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.hy.gb.pelsania.R
import com.hy.gb.pelsania.settings.hide.SetHideModePwdActivity
import com.hy.gb.pelsania.utils.StatusBarUtils
import com.lxj.xpopup.core.BasePopupView
import j9.a_2
import j9.c_2

/**
 * Popup offering three choices: turn the password off, reset it, or cancel. Its layout is
 * pop_setting_pwd_close.
 */
class SettingClosePwdPopup(context: Context) : BasePopupView(context) {

    private var content: CharSequence? = null
    private var confirmCallback: c_2? = null
    private var cancelCallback: a_2? = null

    override fun getInnerLayoutId(): Int = R.layout.pop_setting_pwd_close

    // Looks up the views and wires the button clicks.
    override fun E() {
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
        // The password is switched off before o() is called, so the change is made whatever o()
        // then does.
        StatusBarUtils.setPasswordEnabled(false)
        o()
    }

    private fun onResetClick(ignoredView: View) {
        // The reset screen is started from this popup's context before o() is called.
        context.startActivity(Intent(context, SetHideModePwdActivity::class.java))
        o()
    }

    private fun onCancelClick(ignoredView: View) {
        o()
    }

    companion object {
        fun show(
            context: Context,
            confirmCallback: c_2?,
            cancelCallback: a_2?,
        ) {
            val popupView = SettingClosePwdPopup(context).also {
                it.cancelCallback = cancelCallback
                it.confirmCallback = confirmCallback
            }
            // All options on this object are set before K(), so they are in place when K() runs.
            popupView.n = e9.c_2.b_2(context).a.also {
                it.L = true
                it.J = true
                it.b = false
                it.a = false
            }
            popupView.K()
        }
    }
}
