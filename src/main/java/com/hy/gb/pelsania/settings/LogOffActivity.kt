/*
 * Lets the user delete their account: the screen shows log-off tips, tints the log-off button
 * until the agreement box is ticked, and shakes the agreement row if the button is pressed without
 * it. After the confirmation popup is accepted, logOff shows a loader, clears download, consent,
 * sign-in, startup, update, search and database state on the IO dispatcher, then on the main
 * thread waits, clears the cache and restarts at SplashActivity. The companion's handlers take the
 * activity as a parameter and reach its binding directly.
 */
package com.hy.gb.pelsania.settings

import android.animation.ObjectAnimator
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.animation.CycleInterpolator
import androidx.lifecycle.lifecycleScope
import com.hy.gb.pelsania.base.BaseActivity
import com.hy.gb.pelsania.database.game.GameDatabase
import com.hy.gb.pelsania.game.GameStartupHelper
import com.hy.gb.pelsania.game.detail.GameDetailHelper
import com.hy.gb.pelsania.game.startup.AppDownloader
import com.hy.gb.pelsania.main.popup.LogOffPopup
import com.hy.gb.pelsania.policy.PolicyManager
import com.hy.gb.pelsania.policy.PolicyUtils
import com.hy.gb.pelsania.signin.SignInManager
import com.hy.gb.pelsania.splash.SplashActivity
import com.hy.gb.pelsania.update.UpdateManager
import com.hy.gb.pelsania.utils.DimenUtils
import com.hy.gb.pelsania.utils.LoadingUtils
import com.hy.record.Record
import config.AppConfig
import data.DataCleaner
import databinding.ActivityLogOffBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LogOffActivity : BaseActivity<ActivityLogOffBinding>() {
    override fun createBinding() = ActivityLogOffBinding.inflate(layoutInflater)

    /**
     * Wires all view listeners; onCreate calls it only after super.onCreate has run.
     */
    fun init() {
        binding.toolbar.setNavigationOnClickListener { onBackClicked(this) }
        binding.tvContent.text = PolicyUtils.getLogOffTips()
        // The checkbox only changes the button's tint; onLogOffClicked reads isChecked again
        // itself, so the gate does not depend on this listener.
        binding.cbAgree.setOnCheckedChangeListener { _, isChecked ->
            onAgreeChanged(this, isChecked)
        }
        binding.btnLogOff.setOnClickListener { onLogOffClicked(this) }
    }

    fun logOff() {
        LoadingUtils.show(this, false)
        // The cleanup steps run in sequence off the main thread, and the switch to Main happens
        // only after the database has been cleared.
        lifecycleScope.launch(Dispatchers.IO) {
            // 取消下载
            AppDownloader.cancel(this@LogOffActivity)
            // 取消同意隐私协议
            AppConfig.setAgreed(false)
            PolicyManager.agreePolicyVersion.set(null)
            // 清除登录信息
            SignInManager.clear()
            // 开始游戏逻辑结束
            GameStartupHelper.stop()
            // 重置更新逻辑
            UpdateManager.reset(this@LogOffActivity)
            // 清除搜索游戏信息
            GameDetailHelper.reset(this@LogOffActivity)
            // 清除数据库
            val database = GameDatabase.getInstance()
            database.clearAll()
            // Dismissing the loader and starting an activity are UI work, so they run on Main;
            // delay suspends the coroutine instead of blocking the thread.
            withContext(Dispatchers.Main) {
                // 模拟注销效果：2秒后重启重置app
                delay(2000)
                LoadingUtils.dismiss()
                // 清除数据
                DataCleaner.clearCache()
                // 跳转到冷启动Activity, clearing the old task so no logged-in screen stays behind it
                startActivity(Intent(this@LogOffActivity, SplashActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    companion object {
        // 返回
        private fun onBackClicked(activity: LogOffActivity) {
            activity.finish()
        }

        // 同意注销协议改变
        private fun onAgreeChanged(activity: LogOffActivity, isAgree: Boolean) {
            // A null tint list falls back to the button's own background tint, while the parsed
            // colour marks it as not yet agreed; the button stays clickable either way.
            activity.binding.btnLogOff.backgroundTintList = if (isAgree) {
                null
            } else {
                ColorStateList.valueOf(Color.parseColor("#C8C8C8"))
            }
        }

        // 确认注销
        private fun onLogOffClicked(activity: LogOffActivity) {
            if (!activity.binding.cbAgree.isChecked) {
                // Going from 0 to 4 dp with CycleInterpolator(2f) makes the row swing between -4
                // dp and +4 dp twice in 500 ms, about 250 ms per swing, and end back at 0.
                val objectAnimator = ObjectAnimator.ofFloat(
                    activity.binding.layoutAgree, "translationX", 0f, DimenUtils.dp(4f).toFloat()
                )
                objectAnimator.interpolator = CycleInterpolator(2f)
                objectAnimator.duration = 500
                objectAnimator.start()
                return
            }
            // logOff runs only from the popup's confirm callback, never straight from the button.
            LogOffPopup.show(activity) { onLogOffConfirmed(activity) }
        }

        // 确认提示回调
        private fun onLogOffConfirmed(activity: LogOffActivity) {
            activity.logOff()
        }
    }
}
