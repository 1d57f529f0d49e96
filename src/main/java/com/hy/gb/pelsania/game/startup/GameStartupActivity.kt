/*
 * Shows a loading screen for one game and then starts it through VirtualApp. onCreate reads the
 * AppInfo extra, fills in the icon, name and description, and picks a path. A matching installed
 * package gets a short fake progress run, and anything else goes through prepareAndLaunch. That
 * path downloads if needed, waits on a CountDownLatch released by handleLoadProgress, then
 * installs. Both paths end in reallyStartup, which may show a verification popup or a splash ad
 * before startupRightNow. The pendingStartup and finishOnPause flags hand work from
 * startupRightNow to onResume and onPause.
 */
package com.hy.gb.pelsania.game.startup

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.hy.gb.pelsania.R
import com.hy.gb.pelsania.ad.AdConfig
import com.hy.gb.pelsania.ad.AdManager
import com.hy.gb.pelsania.ad.AdPlacements
import com.hy.gb.pelsania.ascribe.AscribeManager
import com.hy.gb.pelsania.authentication.AuthenticationPop
import com.hy.gb.pelsania.base.BaseActivity
import com.hy.gb.pelsania.game.model.AppInfo
import com.hy.gb.pelsania.utils.LoadingUtils
import com.hy.gb.pelsania.utils.Logger
import com.hy.gb.pelsania.utils.ToastUtils
import com.hy.gb.pelsania.va.VirtualApp
import config.AppConfig
import databinding.GameStartupBinding
import java.util.concurrent.CountDownLatch
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext

class GameStartupActivity :
    BaseActivity<GameStartupBinding>() {

    /**
     * Set when tryStartPlugin returns false; onResume clears it and calls startupRightNow again.
     */
    private var pendingStartup = false
    /**
     * Set only after the plugin started and installApp returned true, so the next onPause
     * dismisses the loading dialog and closes this screen.
     */
    private var finishOnPause = false
    /**
     * Assigned in onCreate from the intent extra and read by every later step.
     */
    internal lateinit var appInfo: AppInfo

    override fun createBinding() = GameStartupBinding.inflate(layoutInflater)

    override fun observeGameDownload() {
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 隐藏导航栏
        WindowInsetsControllerCompat(window, window.decorView).apply {
            hide(WindowInsetsCompat.Type.navigationBars())
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // 拒绝进度条的一切触摸事件
        binding.pbProgress.setOnTouchListener(::ignoreTouchEvent)
        binding.returnBtn.setOnClickListener {
            finish()
        }
        // Without the extra, onCreate stops here, so no ad, no app details and no launch happen.
        val app = intent.getParcelableExtra<AppInfo>(APP_INFO_KEY) ?: return
        appInfo = app
        AdManager.loadNativeAd(
            AdManager.AdPlacement.NATIVE_BIG_SIZE,
            this,
            binding.flAd,
            AdPlacements.getCurrentAdUnit()
        )
        binding.gameName.text = appInfo.appName
        // Icon source order: the remote iconUrl through Glide, then the icon and label of the
        // package, else the launcher icon. The package lookups run on IO and the views are set
        // back on Main.
        if (!appInfo.iconUrl.isNullOrEmpty()) {
            Glide.with(this)
                .load(appInfo.iconUrl)
                .placeholder(R.mipmap.ic_launcher)
                .into(binding.gameIcon)
        } else {
            val packageName = appInfo.packageName
            if (!packageName.isNullOrEmpty()) {
                lifecycleScope.launch(Dispatchers.IO) {
                    val icon = VirtualApp.getAppIcon(this@GameStartupActivity, packageName)
                    val name = VirtualApp.getAppLabel(this@GameStartupActivity, packageName)
                    withContext(Dispatchers.Main) {
                        binding.gameIcon.setImageDrawable(icon)
                        binding.gameName.text = name
                    }
                }
            } else binding.gameIcon.setImageResource(R.mipmap.ic_launcher)
        }
        binding.gameDesc.text = appInfo.description
        // Checks the view's text rather than the field, so a null or empty description leaves the
        // container at its layout visibility.
        if (!TextUtils.isEmpty(binding.gameDesc.text)) {
            binding.descContainer.visibility = View.VISIBLE
        }
        lifecycleScope.launch {
            val packageName = appInfo.packageName
            // An installed package with versionCode 0, or one whose installed version matches, skips
            // the download. It shows a 3-second progress run to 100 and then starts.
            if (!packageName.isNullOrEmpty() && VirtualApp.isInstalled(packageName)
                && (appInfo.versionCode == 0
                        || AppDownloader.isVersionMatch(packageName, appInfo.versionCode))
            ) {
                // Step is 100 / 3000 * 100 ≈ 3.33 per 100 ms tick, so the bar reaches 100 after 30
                // ticks, about 3 s, before starting.
                animateProgress(3000, 100, 0, 100) {
                    reallyStartup()
                }
            } else {
                prepareAndLaunch()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateProgress(progress: Int) {
        // Values above 100 are capped. An unchanged value returns early, so repeated download
        // states don't rewrite the text. Animated setProgress needs API 24 and up.
        val target = min(progress, 100)
        if (target == binding.pbProgress.progress) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            binding.pbProgress.setProgress(target, true)
        } else {
            binding.pbProgress.progress = target
        }
        binding.tvProgress.text = "加载中$target%"
    }

    @SuppressLint("SetTextI18n")
    private fun animateProgress(
        durationMs: Long,
        stepMs: Long,
        startProgress: Int = 0,
        endProgress: Int = 90,
        onComplete: (() -> Unit)? = null
    ) {
        var progress = startProgress
        // Percent added per tick, taken over the whole 0–100 range whatever the start and end are.
        // For example, (4000, 100) gives 2.5 per tick, so 0 to 90 takes 36 ticks, about 3.6 s.
        val step = (stepMs * 1f / durationMs * 100)
        lifecycleScope.launch(Dispatchers.IO) {
            // The float accumulator keeps fractional steps that toInt would otherwise drop on each
            // tick.
            var current = progress.toFloat()
            // If endProgress is not above startProgress, no tick runs and onComplete fires at once
            // on Main.
            while (progress < endProgress) {
                delay(stepMs)
                current += step
                // The final tick is clamped so the bar stops exactly at endProgress.
                progress = min(current.toInt(), endProgress)
                withContext(Dispatchers.Main) {
                    updateProgress(progress)
                }
            }
            onComplete?.let {
                withContext(Dispatchers.Main) {
                    it()
                }
            }
        }
    }


    private fun prepareAndLaunch() {
        // 如果已经安装，直接启动
        if (!AppDownloader.isAppInstalled(this, appInfo)) {
            // 没安装才需要注册下载状态监听
            val latch = CountDownLatch(1)
            AppDownloader.startDownload(this, appInfo)
            // Each emission is handled in a lifecycleScope coroutine on the main thread, since
            // handleLoadProgress touches views.
            AppDownloader.downloadState.observe(this) {
                lifecycleScope.launch {
                    handleLoadProgress(it, latch)
                }
            }
            val netSpeedReporter = NetSpeedReporter(this, 500)
            lifecycleScope.launch(Dispatchers.IO) {
                netSpeedReporter.start()
            }
            // The speed text comes from the reporter started on IO just above.
            netSpeedReporter.speedLiveData.observe(this) {
                binding.tvNetSpeed.text = it
            }
            lifecycleScope.launch(Dispatchers.Default) {
                // 等待下载完成后再安装
                runInterruptible { latch.await() }
                withContext(Dispatchers.Main) {
                    installAndStartup()
                }
            }
        } else {
            // The animation only fills the bar toward 90; installAndStartup is called at once and
            // does not wait for it.
            animateProgress(4000, 100)
            installAndStartup()
        }
    }

    private fun handleLoadProgress(state: AppDownloader.DownloadState, latch: CountDownLatch) {
        // States for other apps are ignored; see isSameApp for how a match is decided.
        if (!(isSameApp(appInfo, state.app))) return
        updateProgress(state.progress)
        binding.tvNetSpeed.visibility = View.VISIBLE
        binding.tvSpeed.visibility = View.VISIBLE
        binding.gameName.text = state.app.appName
        // The reported flag makes the finish handling run once. The marked state is posted back,
        // so the re-emission and later observers see reported = true and skip this block.
        if (state.finished && !state.reported) {
            state.reported = true
            AppDownloader.downloadState.postValue(state)
            // A finished state at 100 counts as success; finished at any other progress counts as
            // failure, which shows a toast and closes the screen.
            if (state.progress == 100) {
                binding.tvNetSpeed.visibility = View.GONE
                latch.countDown()
            } else {
                ToastUtils.show(this, "游戏加载失败")
                finish()
            }
        }
    }

    private fun ignoreTouchEvent(v: View, event: MotionEvent): Boolean {
        // 完全拦截所有触摸事件
        return true
    }

    private fun resolvePackageName() {
        // Fills a missing package name from the installed package info; if that lookup gives null,
        // the name stays empty.
        if (appInfo.packageName.isNullOrEmpty()) {
            appInfo.packageName = AppDownloader.getInstalledPackageInfo(
                this@GameStartupActivity, appInfo
            )?.packageName ?: return
        }
    }

    private fun installAndStartup() {
        resolvePackageName()
        lifecycleScope.launch {
            // installSuccessCoroutine runs on IO. True dismisses loading, shows 100 and starts the
            // game; false shows a toast and closes.
            val success = withContext(Dispatchers.IO) {
                installSuccessCoroutine()
            }
            if (success) {
                LoadingUtils.dismiss()
                updateProgress(100)
                reallyStartup()
            } else {
                ToastUtils.show(this@GameStartupActivity, "安装出错")
                finish()
            }
        }
    }

    private fun isSameApp(targetApp: AppInfo, newApp: AppInfo): Boolean {
        // Package names are compared when both are present; otherwise apkUrl decides. For example,
        // one null package name means the two apkUrl values must be equal.
        return if (!targetApp.packageName.isNullOrEmpty() && !newApp.packageName.isNullOrEmpty()) {
            targetApp.packageName == newApp.packageName
        } else targetApp.apkUrl == newApp.apkUrl
    }

    internal fun reallyStartup() {
        // The popup appears unless AscribeManager reports agreement or AppConfig.authPassed is
        // set. Its first callback closes the screen and the second runs DelayedStartup.
        if (!AscribeManager.isAgreed() && !AppConfig.authPassed) {
            // 实名验证
            AuthenticationPop.show(this, {
                finish()
            }) {
                lifecycleScope.launch {
                    DelayedStartup(this@GameStartupActivity)()
                }
            }
        } else {
            // 启动游戏
            lifecycleScope.launch(Dispatchers.Main) {
                // The splash ad shows only when the remote value is exactly 1; a null config or
                // any other value starts the game directly.
                if (AdConfig.yunKongInfo.value?.gameInitialScreenAd == 1) {
                    AdManager.showSplash(
                        AdManager.AdPlacement.SPLASH_GAME,
                        this@GameStartupActivity,
                        StartupAdListener(this@GameStartupActivity),
                        3000
                    )
                } else {
                    Logger.d("未启用游戏开屏广告")
                    startupRightNow()
                }
            }
        }
    }

    private fun startupRightNow() {
        // True means the plugin started, so installApp follows. False defers a retry to the next
        // onResume.
        val started = VirtualApp.tryStartPlugin(this, appInfo) { finish() }
        if (started) {
            // 安装完成后启动
            lifecycleScope.launch {
                val installed = AppDownloader.installApp(this@GameStartupActivity, appInfo)
                if (!installed) finish()
                else finishOnPause = true
            }
        } else pendingStartup = true
    }

    /**
     * These internal wrappers expose the private steps to other code in the same module.
     */
    internal fun callHandleLoadProgress(state: AppDownloader.DownloadState, latch: CountDownLatch) =
        handleLoadProgress(state, latch)

    internal fun callUpdateProgress(progress: Int) = updateProgress(progress)

    internal fun callInstallAndStartup() = installAndStartup()

    internal fun callStartupRightNow() = startupRightNow()

    override fun onPause() {
        super.onPause()
        if (finishOnPause) {
            LoadingUtils.dismiss()
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        if (pendingStartup) {
            pendingStartup = false
            startupRightNow()
        }
    }

    companion object {
        const val APP_INFO_KEY = "APP_INFO"
        /**
         * Without plugin permission it shows a toast and returns false. Otherwise it returns true
         * right away, and the activity opens only from the video ad's callback.
         */
        fun open(activity: Activity, appInfo: AppInfo): Boolean {
            if (!VirtualApp.hasPermission()) {
                ToastUtils.show(activity, "需要先赋予插件启动权限")
                return false
            }
            AdManager.showVideo(AdManager.AdPlacement.VIDEO_PORTRAIT, activity) {
                start(activity, appInfo)
            }
            return true
        }

        /**
         * Puts the AppInfo as a parcelable extra under APP_INFO_KEY, which onCreate reads back.
         */
        fun start(context: Context, appInfo: AppInfo) {
            context.startActivity(Intent(context, GameStartupActivity::class.java).putExtra(APP_INFO_KEY, appInfo))
        }
    }

}
