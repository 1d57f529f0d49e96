/*
 * Gives activities a common base: each subclass supplies its view binding, and this class sets it
 * as the content view. It also observes the shared app-update and game-download `LiveData`. While
 * a download runs, a floating progress view is attached and the screen is kept on. When the
 * download finishes, a popup or toast appears once, and then the view is detached. `appInfo` and
 * `floatingView` are shared between the download observer and the floating view's click handler.
 */
package com.hy.gb.pelsania.base

import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import androidx.viewbinding.ViewBinding
import com.hy.gb.pelsania.game.model.AppInfo
import com.hy.gb.pelsania.game.startup.AppDownloader
import com.hy.gb.pelsania.game.startup.GameStartupActivity
import com.hy.gb.pelsania.main.popup.DownloadPopup
import com.hy.gb.pelsania.update.UpdateManager
import com.hy.gb.pelsania.update.UpdatePop
import com.hy.gb.pelsania.utils.Logger
import com.hy.gb.pelsania.utils.ScreenUtils
import com.hy.gb.pelsania.utils.StatusBarUtils
import com.hy.gb.pelsania.utils.ToastUtils
import floating.FloatingView
import floating.GameFloatingView
import kotlinx.coroutines.launch

abstract class BaseActivity<T: ViewBinding>: AppCompatActivity() {

    /**
     * Usable only after `onCreate` has called `createBinding`.
     */
    lateinit var binding: T

    private var appInfo: AppInfo? = null

    private var floatingView: GameFloatingView? = null

    abstract fun createBinding(): T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = createBinding()
        setContentView(binding.root)

        observeGameDownload()
        observeAppUpdate()

        // Comparing with `true` treats a null value as false.
        if (StatusBarUtils.config.getValue() == true) {
            StatusBarUtils.setStatusBar(this, true)
        }
    }

    private fun observeAppUpdate() {
        // `LiveData` hands its current value to each newly started observer, so every activity
        // built on this class shows `UpdatePop` while a non-null value is set.
        UpdateManager.updateInfo.observe(this) {
            if (it != null) {
                UpdatePop.show(this, it)
            }
        }
    }

    /**
     * 观察游戏下载进度。
     */
    open fun observeGameDownload() {
        AppDownloader.downloadInfo.observe(this) {
            if (it != null) {
                appInfo = it.appInfo

                // `withResumed` delays the UI work until the activity is resumed, and the work is
                // cancelled if the lifecycle ends first.
                lifecycleScope.launch {
                    lifecycle.withResumed {
                        if (floatingView == null) {
                            floatingView = createFloatingView()
                        }
                        floatingView?.update(it)

                        if (it.finished) {
                            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

                            // Setting `handled` and posting the value back stops other activities
                            // observing the same `LiveData` from repeating the popup or toast.
                            if (!it.handled) {
                                it.handled = true
                                AppDownloader.downloadInfo.postValue(it)
                                // Only a progress of 100 counts as success; any other finished
                                // state shows a toast and logs the message.
                                if (it.progress == 100) {
                                    DownloadPopup.show(this@BaseActivity, it.appInfo)
                                } else {
                                    ToastUtils.show(this@BaseActivity, "")
                                    Logger.d("${it.message}")
                                }
                            }
                            // Both fields are cleared so the next download creates a new floating
                            // view.
                            floatingView?.detach(this@BaseActivity)
                            appInfo = null
                            floatingView = null
                        } else {
                            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                        }
                    }
                }
            }
        }
    }

    private fun createFloatingView(): GameFloatingView {
        return GameFloatingView(this).also { floatingView ->
            floatingView.setFloatingViewListener(object : FloatingView.FloatingViewListener {
                override fun onClick() {
                    appInfo?.let {
                        GameStartupActivity.start(this@BaseActivity, it)
                    }
                }
            })
            // The width is derived from the screen height, e.g. 1920 × 0.382 = 733.44, truncated
            // to 733. The top offset skips the status bar only when it is visible.
            val width = (ScreenUtils.getScreenHeight(this) * 0.382).toInt()
            val top = if (ScreenUtils.isStatusBarVisible(this)) ScreenUtils.getStatusBarHeight(this) else 0
            floatingView.attach(this, top, width)
        }
    }

}
