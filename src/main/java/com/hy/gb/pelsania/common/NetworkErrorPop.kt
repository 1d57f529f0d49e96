/*
 * Shows a blocking network-error popup that neither the back key nor an outside tap can close.
 * show() sets up the popup config before displaying it, and onShow() wires the layout's two
 * buttons. Cancel dismisses the popup and ends the process, while confirm dismisses it and calls
 * the optional listener.
 */
package com.hy.gb.pelsania.common

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.hy.gb.pelsania.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView

import com.lxj.xpopup.interfaces.OnConfirmListener

import kotlin.system.exitProcess

@SuppressLint("ViewConstructor")
class NetworkErrorPop(context: Context,
                      private val confirmListener: OnConfirmListener? = null
) : BasePopupView(context) {

    companion object {
        @JvmStatic
        fun show(context: Context, confirmListener: OnConfirmListener? = null) {
            val pop = NetworkErrorPop(context, confirmListener)
            // 创建弹窗配置并显示，返回键和点击外部均不可关闭
            val popupInfo = XPopup.Builder(context).popupInfo
            popupInfo.L = true
            popupInfo.J = false
            // Without these two flags the popup could close with no button press, skipping both
            // the exit and the listener.
            popupInfo.isDismissOnTouchOutside = false
            popupInfo.isDismissOnBackPressed = false
            pop.popupInfo = popupInfo
            pop.show()
        }
    }

    override fun getInnerLayoutId(): Int {
        return R.layout.pop_network_error
    }

    override fun onShow() {
        super.onShow()
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            onCancelClick(this, it)
        }
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            onConfirmClick(this, it)
        }
    }

    private fun onCancelClick(pop: NetworkErrorPop, view: View) {
        dismiss()
        // Ends the process with status 0 right after dismiss, so nothing after this call runs.
        exitProcess(0)
    }

    /**
     * With a null listener, dismiss() is the only effect. Unlike cancel, the process keeps running.
     */
    private fun onConfirmClick(pop: NetworkErrorPop, view: View) {
        dismiss()
        pop.confirmListener?.onConfirm()
    }
}
