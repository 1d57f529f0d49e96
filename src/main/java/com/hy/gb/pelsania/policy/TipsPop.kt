/*
 * A popup shows a title and clickable text with an exit view and an agree button, and is normally
 * built through TipsPop.show. show puts the title, content and listeners on a new instance before
 * showing it. onShow then looks up the views from pop_tips and applies those values, so changes
 * made while shown wait for the next onShow. Touching outside and pressing back are disabled, so
 * only the two buttons dismiss it.
 */
package com.hy.gb.pelsania.policy

import android.app.Activity
import android.content.Context
import android.text.method.LinkMovementMethod
import android.widget.Button
import android.widget.TextView
import com.hy.gb.pelsania.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener

class TipsPop(context: Context) : BasePopupView(context) {

    /**
     * These lateinit views are assigned only in onShow; reading them earlier throws.
     */
    private lateinit var titleView: TextView
    private lateinit var exitView: TextView
    private lateinit var contentView: TextView
    private lateinit var agreeButton: Button
    private var cancelListener: OnCancelListener? = null
    private var confirmListener: OnConfirmListener? = null

    var title: String? = null
    var content: CharSequence? = null

    /**
     * Either listener may be null, and the matching button then only dismisses.
     */
    fun setCallbacks(cancel: OnCancelListener?, confirm: OnConfirmListener?) {
        this.cancelListener = cancel
        this.confirmListener = confirm
    }

    override fun getInnerLayoutId(): Int = R.layout.pop_tips

    override fun onShow() {
        super.onShow()

        titleView = findViewById(R.id.tv_title)
        exitView = findViewById(R.id.tv_exit)
        contentView = findViewById(R.id.tv_content)
        agreeButton = findViewById(R.id.btn_agree)

        titleView.text = title
        // LinkMovementMethod lets the ClickableSpans from PolicyUtils receive taps.
        contentView.movementMethod = LinkMovementMethod.getInstance()
        contentView.text = content

        // Both buttons call dismiss() before their listener. Either listener may be null, so the
        // button then only calls dismiss().
        exitView.setOnClickListener {
            dismiss()
            cancelListener?.onCancel()
        }

        agreeButton.setOnClickListener {
            dismiss()
            confirmListener?.onConfirm()
        }
    }

    companion object {

        fun show(
            activity: Activity,
            title: String?,
            content: CharSequence?,
            cancelListener: OnCancelListener? = null,
            confirmListener: OnConfirmListener? = null
        ) {
            val pop = TipsPop(activity)
            pop.title = title
            pop.content = content
            pop.setCallbacks(cancelListener, confirmListener)

            // Takes the popup info from a new XPopup builder and changes it before attaching it to
            // this popup.
            val popupInfo = XPopup.Builder(activity).popupInfo
            popupInfo.L = true
            popupInfo.J = false
            popupInfo.isDismissOnTouchOutside = false
            popupInfo.isDismissOnBackPressed = false
            pop.popupInfo = popupInfo
            pop.show()
        }
    }
}
