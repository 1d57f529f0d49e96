/*
 * Asks the user to confirm logging off with cancel and agree buttons. show() creates the popup,
 * stores the optional confirm callback and shows it with back and outside-touch dismissal off, so
 * only the buttons close it. onCreate binds both buttons to their handlers.
 */
package com.hy.gb.pelsania.main.popup

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import com.hy.gb.pelsania.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.OnConfirmListener

class LogOffPopup(context: Context) : BasePopupView(context) {
    private lateinit var tvCancel: TextView
    private lateinit var tvAgree: TextView

    /**
     * Optional. When it is null, confirming only calls dismiss().
     */
    private var confirmCallback: OnConfirmListener? = null

    override fun getInnerLayoutId(): Int {
        return R.layout.pop_log_off
    }

    /**
     * Cancel only closes the popup and calls no callback.
     */
    private fun onCancelClicked(view: View) {
        dismiss()
    }

    /**
     * dismiss() runs before the callback.
     */
    private fun onConfirmClicked(view: View) {
        dismiss()
        confirmCallback?.onConfirm()
    }

    override fun onCreate() {
        tvCancel = findViewById(R.id.tv_cancel)
        tvAgree = findViewById(R.id.tv_agree)
        tvCancel.setOnClickListener(this::onCancelClicked)
        tvAgree.setOnClickListener(this::onConfirmClicked)
    }

    companion object {
        fun show(activity: Activity, confirmCallback: OnConfirmListener?) {
            val popup = LogOffPopup(activity)
            // Assigned directly because the companion can reach the private field, and the class
            // has no setter.
            popup.confirmCallback = confirmCallback
            val popupInfo = XPopup.Builder(activity).popupInfo
            popupInfo.L = true
            popupInfo.J = true
            popupInfo.isDismissOnBackPressed = false
            popupInfo.isDismissOnTouchOutside = false
            popup.popupInfo = popupInfo
            popup.show()
        }
    }
}
