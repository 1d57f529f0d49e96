package com.hy.gb.pelsania.common

import android.content.Context
import android.view.View
import android.widget.TextView

import com.hy.gb.pelsania.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView

import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener

/**
 * 确认弹窗
 */
class ConfirmPop(context: Context) : BasePopupView(context) {

    /**
     * Both texts are read in onShow(), so they must be set before the popup content is built.
     */
    var titleStr: CharSequence? = null
    var contentStr: CharSequence? = null
    private var cancelListener: OnCancelListener? = null
    private var confirmListener: OnConfirmListener? = null

    companion object {
        @JvmStatic
        fun show(context: Context, content: CharSequence?, cancelListener: OnCancelListener?,
                 confirmListener: OnConfirmListener?) {
            showWithTitle(context = context,
                    title = null,
                    content = content,
                    cancelListener = cancelListener,
                    confirmListener = confirmListener)
        }

        /**
         * Both listeners may be null. All fields are set before pop.popupInfo is assigned and
         * show() is called, so onShow() sees them.
         */
        @JvmStatic
        fun showWithTitle(context: Context, title: CharSequence?, content: CharSequence?,
                          cancelListener: OnCancelListener?,
                          confirmListener: OnConfirmListener?) {
            val pop = ConfirmPop(context)
            pop.titleStr = title
            pop.contentStr = content
            pop.confirmListener = confirmListener
            pop.cancelListener = cancelListener
            // 创建弹窗配置并显示
            val popupInfo = XPopup.Builder(context).popupInfo
            // Here L and J are both true. NetworkErrorPop sets J to false and also clears a and b.
            popupInfo.L = true
            popupInfo.J = true
            pop.popupInfo = popupInfo
            pop.show()
        }
    }

    override fun getInnerLayoutId(): Int {
        return R.layout.pop_common
    }

    override fun onShow() {
        super.onShow()
        val tvTitle: TextView = findViewById(R.id.tv_title)
        val tvContent: TextView = findViewById(R.id.tv_tips)
        val tvCancel: TextView = findViewById(R.id.tv_cancel)
        val tvConfirm: TextView = findViewById(R.id.tv_confirm)
        tvTitle.text = titleStr
        // A null or empty title hides the title view, so show() gives a dialog with content only.
        if (titleStr.isNullOrEmpty()) {
            tvTitle.visibility = View.GONE
        }
        tvContent.text = contentStr

        tvConfirm.setOnClickListener {
            onConfirmClick(this, it)
        }
        tvCancel.setOnClickListener {
            onCancelClick(this, it)
        }
    }

    /**
     * dismiss() always runs before the listener. With a null listener, dismiss() is the only effect
     * of the click.
     */
    private fun onConfirmClick(pop: ConfirmPop, view: View) {
        dismiss()
        pop.confirmListener?.onConfirm()
    }

    private fun onCancelClick(pop: ConfirmPop, view: View) {
        dismiss()
        pop.cancelListener?.onCancel()
    }
}
