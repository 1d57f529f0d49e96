/*
 * Runs the game-opening flow under Robolectric: a detail screen's start button opens
 * GameStartupActivity, which fetches the apk from the test server, installs it into VaCore, asks
 * for a real-name check and hands over to VaPreviewActivity. DeviceTraffic stands in for
 * TrafficStats, so the speed label is computed from bytes that actually reach filesDir/apk. setUp
 * clears stale LiveData posts, resets the level flag and plugin permission, and slows the server's
 * download chunks so mid-download states can be observed. tearDown must cancel the download before
 * it forces every launched screen to DESTROYED and stops the run.
 */
package com.hy.gb.pelsania

import android.app.Activity
import android.content.Intent
import android.net.TrafficStats
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.LiveData
import com.hy.gb.pelsania.ad.AdConfig
import com.hy.gb.pelsania.game.detail.GameDetailActivity
import com.hy.gb.pelsania.game.model.AppInfo
import com.hy.gb.pelsania.game.startup.AppDownloader
import com.hy.gb.pelsania.game.startup.GameStartupActivity
import com.hy.gb.pelsania.mine.model.AppInfoLite
import com.hy.gb.pelsania.va.VaManager
import com.hy.gb.pelsania.va.VaPreviewActivity
import config.AppConfig
import engine.VaCore
import floating.GameFloatingView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.time.Duration

/** The device's traffic counter: 1 MB, plus what has landed in the app's download folder. */
@Implements(TrafficStats::class)
class DeviceTraffic {
    companion object {
        /**
         * Ignores the uid and returns the device total, so per-app and device-wide readings are
         * always equal.
         */
        @JvmStatic @Implementation fun getUidRxBytes(uid: Int): Long = getTotalRxBytes()
        /**
         * Starts from 1 shl 20 = 1,048,576 bytes and adds the size of every regular file under
         * filesDir/apk; for example, 300,000 bytes downloaded so far reads as 1,348,576.
         */
        @JvmStatic @Implementation fun getTotalRxBytes(): Long = (1 shl 20) +
            File(RuntimeEnvironment.getApplication()?.filesDir, "apk").walk().filter { it.isFile }.sumOf { it.length() }
    }
}

/** Opening a game: detail -> startup (download, real-name check) -> preview; failures; watched from another screen. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceTraffic::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GameStartupTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own AppRun.
     */
    private val run = AppRun()

    @Before
    fun setUp() {
        // a post left in the last test's reset looper would block these shared LiveData for good
        val pending = LiveData::class.java.getDeclaredField("mPendingData").apply { isAccessible = true }
        // LiveData.postValue only schedules a dispatch when mPendingData equals this static
        // NOT_SET sentinel. Writing the sentinel back into both downloader LiveData lets the next
        // post go through even if an earlier value never got delivered.
        val notSet = LiveData::class.java.getDeclaredField("NOT_SET").apply { isAccessible = true }.get(null)
        listOf(AppDownloader.downloadState, AppDownloader.downloadInfo).forEach { pending.set(it, notSet) }
        // The level starts false; reopensAGame... relies on this to see the startup screen offer
        // only its close icon before it calls setLevel(true).
        AppConfig.setLevel(false)
        // Granted by default so the start button proceeds; failuresCloseTheScreenWithAMessage
        // turns it off to get the permission toast.
        VaCore.getInstance().pluginPermission = true
        // A 40 ms delay between download chunks makes the download last long enough for progress
        // between 1 and 99 percent and a non-zero speed to be seen.
        run.server.edit { it.getAsJsonObject("download").addProperty("chunkDelayMs", 40) }
    }

    @After
    fun tearDown() {
        // Cancels first, so a download left running (for example by the floating-view test) stops
        // writing before the screens and the run go away.
        AppDownloader.cancel(run.context)
        // Moves each launched screen to DESTROYED, so none keeps observing the shared downloader
        // LiveData in the next test.
        run.activities.forEach(::destroy)
        run.stop()
    }

    /**
     * Waits until tv_name is filled, so callers act on a detail screen whose game data has loaded.
     */
    private fun detail(pkg: String) =
        run.launch(GameDetailActivity::class.java, Intent(run.context, GameDetailActivity::class.java).putExtra("pkg_name", pkg))
            .also { d -> run.waitFor { run.find<TextView>(d, R.id.tv_name)!!.text.isNotEmpty() } }

    /**
     * The cast throws and fails the test if the next started screen is not a GameStartupActivity.
     */
    private fun startFrom(d: Activity): GameStartupActivity {
        run.find<TextView>(d, R.id.btn_start)!!.performClick()
        return run.next() as GameStartupActivity
    }

    /** The system ends a screen that finished (Robolectric leaves it resumed, still observing). */
    private fun destroy(a: Activity) { ((a as LifecycleOwner).lifecycle as LifecycleRegistry).currentState = Lifecycle.State.DESTROYED }
    private fun text(a: Activity, id: Int) = run.find<TextView>(a, id)!!.text.toString()
    private fun toasted(text: String) = assertTrue(text, ShadowToast.showedToast(text))
    /**
     * Collects text depth-first from every TextView under v; a view that is neither a TextView nor
     * a ViewGroup adds nothing.
     */
    private fun texts(v: View): List<String> =
        if (v is TextView) listOf(v.text.toString()) else (v as? ViewGroup)?.children?.flatMap { texts(it) }?.toList().orEmpty()
    /**
     * Advances the paused main looper by ms and runs every task that falls due within that time.
     */
    private fun advanceMain(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Both fields use the id et_input, so each one is looked up inside its own wrapper layout
     * before confirm is clicked.
     */
    private fun authenticate(a: Activity, name: String, id: String) {
        run.find<ViewGroup>(a, R.id.layout_input_name)!!.findViewById<EditText>(R.id.et_input).setText(name)
        run.find<ViewGroup>(a, R.id.layout_input_id)!!.findViewById<EditText>(R.id.et_input).setText(id)
        run.find<TextView>(a, R.id.btn_confirm)!!.performClick()
    }

    @Test
    fun downloadsChecksRealNameAndLaunchesInTheVirtualSpace() {
        // runBlocking waits for the suspend load to finish before the detail screen opens.
        runBlocking { AdConfig.load(run.context) }
        val startup = startFrom(detail("com.game.g01"))
        assertEquals("星际远征", text(startup, R.id.game_name))
        assertEquals("轻松上手的休闲玩法", text(startup, R.id.game_desc))
        // Strips the label's prefix and "%" suffix; for example, "加载中37%" gives 37 and passes. Any
        // other text gives null, which is not in 1..99, so the wait keeps polling.
        run.waitFor { text(startup, R.id.tv_progress).removePrefix("加载中").removeSuffix("%").toIntOrNull() in 1..99 }
        // The reading must start with a digit from 1 to 9 and end in " kb/s" or " m/s"; "12.5
        // kb/s" matches and "0 kb/s" does not, so the DeviceTraffic counter has to grow.
        run.waitFor { text(startup, R.id.tv_net_speed).matches(Regex("""[1-9][\d.]* (kb|m)/s""")) }
        // The confirm button appears only after the download ends; at that point progress must
        // read 100% and the package must be installed.
        run.waitFor { run.find<TextView>(startup, R.id.btn_confirm) != null }
        assertEquals("加载中100%", text(startup, R.id.tv_progress))
        assertTrue(VaCore.getInstance().isInstalled("com.game.g01"))
        // An empty id number is rejected with a toast and leaves the dialog open.
        authenticate(startup, "张三", "")
        toasted("姓名或身份证不能为空")
        authenticate(startup, "张三", "11010519491231002X")
        assertTrue(AppConfig.authPassed)
        // A valid pair sets authPassed and removes the dialog's confirm button.
        assertNull(run.find<TextView>(startup, R.id.btn_confirm))
        // Lets 600 ms of delayed main-thread work run, after which the startup screen finishes and
        // the preview opens.
        advanceMain(600)
        run.waitFor { startup.isFinishing }
        val preview = run.next() as VaPreviewActivity
        assertNotNull(run.find<ImageView>(preview, R.id.iv_app_icon)!!.drawable)
        assertEquals("com.game.g01", VaCore.getInstance().runningPackage)
        run.screenshot(preview, "GameStartup-preview")
    }

    @Test
    fun reopensAGameInTheVirtualSpaceWithoutDownloading() {
        // Copies g02's apk straight from the test server into the cache and installs it without
        // the startup screen, so filesDir/apk is never created.
        val apk = File(run.context.cacheDir, "g02.apk").also { f -> URL(run.server.base + "apk/com.game.g02.apk").openStream().use { it.copyTo(f.outputStream()) } }
        assertTrue(VaManager.installApp(AppInfoLite("com.game.g02", null, null, null, apk.path), false))
        val home = detail("com.game.g02")
        assertTrue(GameStartupActivity.open(home, AppInfo(packageName = "com.game.g02")))
        val refused = run.next() as GameStartupActivity
        // With the level false, the screen offers a close icon; closing it must start nothing
        // further.
        run.waitFor { run.find<ImageView>(refused, R.id.iv_close) != null }
        run.find<ImageView>(refused, R.id.iv_close)!!.performClick()
        assertTrue(refused.isFinishing)
        destroy(refused)
        assertNull(run.next())
        AppConfig.setLevel(true)
        GameStartupActivity.open(home, AppInfo(packageName = "com.game.g02"))
        val startup = run.next() as GameStartupActivity
        // The package is already installed, so the screen finishes without downloading, still
        // showing 100%.
        run.waitFor { startup.isFinishing }
        assertEquals("加载中100%", text(startup, R.id.tv_progress))
        assertTrue(run.next() is VaPreviewActivity)
        assertEquals("com.game.g02", VaCore.getInstance().runningPackage)
        // Shows no download ran, since DeviceTraffic and downloads both use this folder.
        assertFalse(File(run.context.filesDir, "apk").exists())
        // an installed copy older than the asked version is downloaded again
        GameStartupActivity.open(home, AppInfo(packageName = "com.game.g02", apkUrl = run.server.base + "apk/com.game.g02.apk", versionCode = 3))
        val update = run.next() as GameStartupActivity
        run.waitFor { update.isFinishing }
        // The folder now exists, which shows the newer versionCode caused a fresh download.
        assertTrue(File(run.context.filesDir, "apk").exists())
    }

    @Test
    fun failuresCloseTheScreenWithAMessage() {
        val home = detail("com.game.g25")
        // Without plugin permission, the start button only toasts and opens no screen.
        VaCore.getInstance().pluginPermission = false
        run.find<TextView>(home, R.id.btn_start)!!.performClick()
        toasted("需要先赋予插件启动权限")
        assertNull(run.next())
        VaCore.getInstance().pluginPermission = true
        // The start for g25 is expected to fail, closing the screen with the load-failure toast
        // and installing nothing.
        val missing = startFrom(home)
        run.waitFor { missing.isFinishing }
        destroy(missing)
        toasted("游戏加载失败")
        assertFalse(VaCore.getInstance().isInstalled("com.game.g25"))
        // This AppInfo carries an image URL from the test server; the screen is expected to end
        // with the install-error toast and leave nothing installed.
        val broken = AppInfo("com.game.g03", null, "星际冒险", null, run.server.base + "img/g03.png", 3)
        assertTrue(GameStartupActivity.open(home, broken))
        val startup = run.next() as GameStartupActivity
        run.waitFor { startup.isFinishing }
        toasted("安装出错")
        assertFalse(VaCore.getInstance().isInstalled("com.game.g03"))
    }

    @Test
    fun aDownloadIsWatchedFromAnotherScreen() {
        val home = detail("com.game.g04")
        val first = startFrom(home)
        // Leaving with the return button does not stop the download; the detail screen then shows
        // its progress in a GameFloatingView.
        run.find<TextView>(first, R.id.return_btn)!!.performClick()
        destroy(first)
        val content = home.findViewById<ViewGroup>(android.R.id.content)
        run.waitFor { content.children.any { it is GameFloatingView } }
        val floating = content.children.first { it is GameFloatingView }
        // The pattern accepts one or two digits with no leading zero, so only 1% to 99% after the
        // game name match; 0% and 100% do not.
        run.waitFor { texts(floating).any { Regex("星际赛车 [1-9]\\d?%").matches(it) } }
        // Tapping the floating view reopens the startup screen for the same game.
        floating.performClick()
        val again = run.next() as GameStartupActivity
        assertEquals("星际赛车", text(again, R.id.game_name))
        run.find<TextView>(again, R.id.return_btn)!!.performClick()
        destroy(again)
        // When the download finishes, the detail screen shows a popup with btn_open and removes
        // the floating view.
        run.waitFor { run.find<TextView>(home, R.id.btn_open) != null }
        assertTrue(content.children.none { it is GameFloatingView })
        run.screenshot(home, "GameStartup-download-popup")
        run.find<TextView>(home, R.id.btn_open)!!.performClick()
        // Clicking open closes the popup and starts the startup screen again.
        assertNull(run.find<TextView>(home, R.id.btn_open))
        assertEquals("星际赛车", text(run.next() as GameStartupActivity, R.id.game_name))
    }
}
