/*
 * Runs a two-pass entry of a six-digit password on a custom keypad, with six dots showing how many
 * digits the active pass holds. The first pass fills firstPassword and switches to confirmation at
 * the sixth digit. A matching confirmation opens a popup whose confirm action stores the password
 * and hide-mode flag, enables hide mode and closes the screen. Each key press ends with
 * refreshDots, so the dots always follow the active buffer.
 */
package com.hy.gb.pelsania.settings.hide

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.hy.gb.pelsania.R
import com.hy.gb.pelsania.base.BaseActivity
import com.hy.gb.pelsania.main.popup.SettingPwdPopup
import com.hy.gb.pelsania.utils.StatusBarUtils
import com.hy.gb.pelsania.utils.ToastUtils
import com.hy.record.Record

import databinding.ActivitySetHideModePwdBinding

class SetHideModePwdActivity : BaseActivity<ActivitySetHideModePwdBinding>(), View.OnClickListener {


    /**
     * The dots run left to right; dot i is filled once the active buffer holds more than i digits.
     */
    private lateinit var viewDotGroup: Array<View>
    /**
     * This is set to false once and never back to true, so after the switch, delete cannot reach
     * firstPassword.
     */
    private var isEnteringFirst = true
    private var firstPassword = ""
    private var confirmPassword = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewDotGroup = arrayOf(binding.viewDot1, binding.viewDot2, binding.viewDot3, binding.viewDot4, binding.viewDot5, binding.viewDot6)

        binding.btnNum1.setOnClickListener(this)
        binding.btnNum2.setOnClickListener(this)
        binding.btnNum3.setOnClickListener(this)
        binding.btnNum4.setOnClickListener(this)
        binding.btnNum5.setOnClickListener(this)
        binding.btnNum6.setOnClickListener(this)
        binding.btnNum7.setOnClickListener(this)
        binding.btnNum8.setOnClickListener(this)
        binding.btnNum9.setOnClickListener(this)
        binding.btnNum0.setOnClickListener(this)
        binding.btnDelete.setOnClickListener(this)
        refreshDots()
    }

    override fun createBinding() = ActivitySetHideModePwdBinding.inflate(layoutInflater)

    override fun onClick(v: View?) {
        // A view outside the listed buttons leaves keyDigit empty, so it appends nothing but still
        // refreshes the dots.
        var isDeleteKey = false
        var keyDigit = ""
        when (v) {
            binding.btnNum1 -> keyDigit = "1"
            binding.btnNum2 -> keyDigit = "2"
            binding.btnNum3 -> keyDigit = "3"
            binding.btnNum4 -> keyDigit = "4"
            binding.btnNum5 -> keyDigit = "5"
            binding.btnNum6 -> keyDigit = "6"
            binding.btnNum7 -> keyDigit = "7"
            binding.btnNum8 -> keyDigit = "8"
            binding.btnNum9 -> keyDigit = "9"
            binding.btnNum0 -> keyDigit = "0"
            binding.btnDelete -> isDeleteKey = true
        }
        if (!isDeleteKey) {
            if (isEnteringFirst) {
                if (TextUtils.isEmpty(firstPassword)) firstPassword = ""
                // The length check ignores extra digits; the switch below fires as soon as the
                // sixth digit is added.
                if (firstPassword.length < 6) firstPassword += keyDigit
                if (firstPassword.length >= 6) {
                    confirmPassword = ""
                    isEnteringFirst = false
                    binding.tvTip.setText("请再次输入6位数字密码")
                }
            } else {
                if (TextUtils.isEmpty(confirmPassword)) confirmPassword = ""
                if (confirmPassword.length < 6) confirmPassword += keyDigit
                // A match does not clear confirmPassword, so if the popup is dismissed, the next
                // digit adds nothing and shows the popup again.
                if (confirmPassword.length >= 6) {
                    if (confirmPassword == firstPassword) {
                        val successContent =
                            String.format(getString(R.string.setting_pwd_content), confirmPassword)
                        // Only the first callback saves anything; the second callback is empty, so
                        // dismissing leaves the settings untouched.
                        SettingPwdPopup.show(this, successContent, {
                            Record.put(StatusBarUtils.passwordKey, confirmPassword)
                            Record.put(StatusBarUtils.hideModeKey, true)
                            StatusBarUtils.setHideMode(true)
                            finish()
                        }, {})
                    } else {
                        // Only the confirmation is cleared, so the user repeats just the second
                        // pass. Example: first 123456, then 123457, resets the dots to zero while
                        // keeping 123456.
                        confirmPassword = ""
                        ToastUtils.show(this, "2次密码输入不一致，请重新输入")
                    }
                }
            }
        } else {
            if (isEnteringFirst) {
                if (TextUtils.isEmpty(firstPassword)) {
                    firstPassword = ""
                } else if (firstPassword.isNotEmpty()) {
                    // This drops the last digit; delete on an empty buffer changes nothing.
                    firstPassword = firstPassword.substring(0, firstPassword.length - 1)
                }
            } else {
                if (TextUtils.isEmpty(confirmPassword)) {
                    confirmPassword = ""
                } else if (confirmPassword.isNotEmpty()) {
                    confirmPassword = confirmPassword.substring(0, confirmPassword.length - 1)
                }
            }
        }
        refreshDots()
    }

    private fun refreshDots() {
        updateDots(if (isEnteringFirst) firstPassword else confirmPassword)
    }

    /**
     * A count of 3 fills indices 0 to 2; counts above six fill every dot, and zero fills none.
     */
    private fun setDotsFilled(count: Int) {
        viewDotGroup.forEachIndexed { index, view ->
            view.setBackgroundResource(
                if (index + 1 <= count) R.drawable.shape_introduction_dot_selected
                else R.drawable.shape_introduction_dot_unselected
            )
        }
    }

    private fun updateDots(password: String) {
        // An empty password maps to zero filled dots.
        val dotCount = if (!TextUtils.isEmpty(password)) password.length else 0
        setDotsFilled(dotCount)
    }
}
