/*
 * Shows a real-name verification popup that asks for a name and an ID number and checks both
 * before accepting. The companion `show` builds the popup, stores the two listeners, adjusts its
 * `popupInfo` and displays it. `onShow` then wires the views: the close icon and the confirm
 * button. Each of the two input rows gets a clear button. On a valid ID the popup dismisses
 * itself, records the verified state through `AppConfig.setLevel(true)` and then calls the confirm
 * listener.
 */
package com.hy.gb.pelsania.authentication

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatEditText
import com.hy.gb.pelsania.R
import com.hy.gb.pelsania.utils.IdCardValidator
import com.hy.gb.pelsania.utils.ToastUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import config.AppConfig
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener

class AuthenticationPop(context: Context) : BasePopupView(context) {

    private var cancelListener: OnCancelListener? = null

    private var confirmListener: OnConfirmListener? = null

    /**
     * Clearing sets the text to null, which empties the field, so the watcher's `afterTextChanged`
     * sees empty text and hides `clearBtn` again.
     */
    fun bindClearButton(editText: AppCompatEditText, clearBtn: View) {
        clearBtn.setOnClickListener { editText.setText(null) }
        // 根据输入框内容变化显隐清空按钮
        editText.addTextChangedListener(ClearVisibilityWatcher(clearBtn))
    }

    override fun getInnerLayoutId(): Int {
        return R.layout.pop_real_name_authentication
    }

    override fun onShow() {
        super.onShow()

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            cancelListener?.onCancel()
            dismiss()  // 关闭弹窗
        }

        // Both rows reuse the same child ids (`et_input`, `iv_del`), so each lookup is scoped to
        // its own row container.
        val nameLayout = findViewById<View>(R.id.layout_input_name)
        val etName = nameLayout.findViewById<AppCompatEditText>(R.id.et_input)
        etName.hint = resources.getString(R.string.input_name)
        val ivNameClear = nameLayout.findViewById<ImageView>(R.id.iv_del)
        bindClearButton(etName, ivNameClear)

        val idLayout = findViewById<View>(R.id.layout_input_id)
        val etId = idLayout.findViewById<AppCompatEditText>(R.id.et_input)
        etId.hint = resources.getString(R.string.input_id)
        val ivIdClear = idLayout.findViewById<ImageView>(R.id.iv_del)
        bindClearButton(etId, ivIdClear)

        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            val name = etName.text.toString()
            val id = etId.text.toString()
            // Only empty strings are rejected here; whitespace-only input goes on to
            // `IdCardValidator`.
            if (name.isEmpty() || id.isEmpty()) {
                ToastUtils.show(context, "姓名或身份证不能为空")
            } else {
                // The result is a pair: `first` is the pass flag and `second` the message shown
                // when it fails.
                val validResult = IdCardValidator.validate(etId.text.toString())
                if (validResult.first) {
                    dismiss()  // 关闭弹窗
                    AppConfig.setLevel(true)  // 仅在验证成功时设置实名认证状态
                    ToastUtils.show(context, "")
                    confirmListener?.onConfirm()
                } else {
                    ToastUtils.show(context, validResult.second!!)
                }
            }
        }
    }

    companion object {

        /**
         * In this class only the close icon calls `cancelListener`; a back-press dismissal does
         * not call it.
         */
        fun show(context: Context, cancelListener: OnCancelListener? = null, confirmListener: OnConfirmListener? = null) {
            val pop = AuthenticationPop(context)
            pop.cancelListener = cancelListener
            pop.confirmListener = confirmListener
            // The builder's `popupInfo` is taken and edited directly, then assigned to the popup
            // before `show()`.
            val popupInfo = XPopup.Builder(context).popupInfo
            popupInfo.L = true
            popupInfo.J = true
            popupInfo.isDismissOnTouchOutside = false
            popupInfo.isDismissOnBackPressed = true
            pop.popupInfo = popupInfo
            pop.show()
        }

    }
}
