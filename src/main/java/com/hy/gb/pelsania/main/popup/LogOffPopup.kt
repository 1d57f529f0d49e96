package com.hy.gb.pelsania.main.popup

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import com.hy.gb.pelsania.R
import com.lxj.xpopup.core.BasePopupView
import j9.c_2

class LogOffPopup(context: Context) : BasePopupView(context) {
    private lateinit var tvCancel: TextView
    private lateinit var tvAgree: TextView

    /**
     * Optional. When it is null, confirming only calls o().
     */
    private var confirmCallback: c_2? = null

    override fun getInnerLayoutId(): Int {
        return R.layout.pop_log_off
    }

    /**
     * Cancel has no callback of its own.
     */
    private fun onCancelClicked(it: View) {
        o()
    }

    /**
     * o() runs before the callback.
     */
    private fun onConfirmClicked(it: View) {
        o()
        confirmCallback?.onConfirm()
    }

    override fun E() {
        tvCancel = findViewById(R.id.tv_cancel)
        tvAgree = findViewById(R.id.tv_agree)
        // Listeners are attached only after both views have been found.
        tvCancel.setOnClickListener(this::onCancelClicked)
        tvAgree.setOnClickListener(this::onConfirmClicked)
    }

    companion object {
        fun show(activity: Activity, confirmCallback: c_2?) {
            val popup = LogOffPopup(activity)
            popup.confirmCallback = confirmCallback
            val popupInfo = e9.c_2.b_2(activity).a
            popupInfo.L = true
            popupInfo.J = true
            popupInfo.a = false
            popupInfo.b = false
            popup.n = popupInfo
            popup.K()
        }
    }
}
