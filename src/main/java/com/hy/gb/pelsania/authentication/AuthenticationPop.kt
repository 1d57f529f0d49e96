package com.hy.gb.pelsania.authentication

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatEditText
import com.hy.gb.pelsania.R
import com.hy.gb.pelsania.utils.IdCardValidator
import com.hy.gb.pelsania.utils.ToastUtils
import com.lxj.xpopup.core.BasePopupView
import config.AppConfig
import j9.a_2
import j9.c_2

class AuthenticationPop(context: Context) : BasePopupView(context) {

    private var cancelListener: a_2? = null

    private var confirmListener: c_2? = null

    fun bindClearButton(editText: AppCompatEditText, clearBtn: View) {
        clearBtn.setOnClickListener { editText.setText(null) }
        // 根据输入框内容变化显隐清空按钮
        editText.addTextChangedListener(ClearVisibilityWatcher(clearBtn))
    }

    override fun getInnerLayoutId(): Int {
        return R.layout.pop_real_name_authentication
    }

    override fun i() {
        super.i()

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            cancelListener?.onCancel()
            o()  // 关闭弹窗
        }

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
            if (name.isEmpty() || id.isEmpty()) {
                ToastUtils.show(context, "姓名或身份证不能为空")
            } else {
                val validResult = IdCardValidator.validate(etId.text.toString())
                if (validResult.first) {
                    o()  // 关闭弹窗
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

        fun show(context: Context, cancelListener: a_2? = null, confirmListener: c_2? = null) {
            val pop = AuthenticationPop(context)
            pop.cancelListener = cancelListener
            pop.confirmListener = confirmListener
            val popupInfo = e9.c_2.b_2(context).a
            popupInfo.L = true
            popupInfo.J = true
            popupInfo.b = false
            popupInfo.a = true
            pop.n = popupInfo
            pop.K()
        }

    }
}
