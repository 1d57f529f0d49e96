/*
 * Shows an explanatory screen for hide mode whose single button opens SetHideModePwdActivity to
 * choose a password. The guide does not finish itself, so it stays behind the password screen.
 */
package com.hy.gb.pelsania.settings.hide

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.hy.gb.pelsania.base.BaseActivity

import databinding.ActivityHideModeGuideBinding

class HideModeGuideActivity : BaseActivity<ActivityHideModeGuideBinding>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.btnSetPassword.setOnClickListener {
            openSetPassword(it)
        }
    }

    override fun createBinding() = ActivityHideModeGuideBinding.inflate(layoutInflater)

    fun openSetPassword(v: View) {
        val intent = Intent(this, SetHideModePwdActivity::class.java)
        startActivity(intent)
    }
}
