package com.hy.gb.pelsania.common

import android.content.Context
import android.view.View
import android.widget.TextView

import com.hy.gb.pelsania.R
import com.lxj.xpopup.core.BasePopupView

import j9.a_2
import j9.c_2

/**
 * 确认弹窗
 */
class ConfirmPop(context: Context) : BasePopupView(context) {

    /**
     * Both texts are read in i(), so they must be set before the popup content is built.
     */
    var titleStr: CharSequence? = null
    var contentStr: CharSequence? = null
    private var cancelListener: a_2? = null
    private var confirmListener: c_2? = null

    companion object {
        @JvmStatic
        fun show(context: Context, content: CharSequence?, cancelListener: a_2?,
                 confirmListener: c_2?) {
            showWithTitle(context = context,
                    title = null,
                    content = content,
                    cancelListener = cancelListener,
                    confirmListener = confirmListener)
        }

        /**
         * Both listeners may be null. All fields are set before pop.n is assigned and K() is
         * called, so i() sees them.
         */
        @JvmStatic
        fun showWithTitle(context: Context, title: CharSequence?, content: CharSequence?,
                          cancelListener: a_2?,
                          confirmListener: c_2?) {
            val pop = ConfirmPop(context)
            pop.titleStr = title
            pop.contentStr = content
            pop.confirmListener = confirmListener
            pop.cancelListener = cancelListener
            // 创建弹窗配置并显示
            val popupInfo = e9.c_2.b_2(context).a
            // Here L and J are both true. NetworkErrorPop sets J to false and also clears a and b.
            popupInfo.L = true
            popupInfo.J = true
            pop.n = popupInfo
            pop.K()
        }
    }

    override fun getInnerLayoutId(): Int {
        return R.layout.pop_common
    }

    override fun i() {
        super.i()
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
     * o() always runs before the listener. With a null listener, o() is the only effect of the
     * click.
     */
    private fun onConfirmClick(pop: ConfirmPop, view: View) {
        o()
        pop.confirmListener?.onConfirm()
    }

    private fun onCancelClick(pop: ConfirmPop, view: View) {
        o()
        pop.cancelListener?.onCancel()
    }
}
