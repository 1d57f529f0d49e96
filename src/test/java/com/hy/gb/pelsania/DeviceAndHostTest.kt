/*
 * Covers how the app gets its device id and channel, and the bridge a game in the virtual space
 * uses to reach the host app. It also covers the heartbeat scheduler and the test screen that
 * installs APKs. setOaid writes Settings.Secure.ANDROID_ID, which the app reads here as its OAID,
 * and the backend's per-device JSON supplies the channel. Game tests install real APKs built with
 * AppRun.buildApk.
 */
package com.hy.gb.pelsania

import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import api.GameApi
import com.hy.gb.pelsania.ascribe.AscribeManager
import com.hy.gb.pelsania.main.MainActivity
import com.hy.gb.pelsania.mine.model.AppInfoLite
import com.hy.gb.pelsania.splash.SplashActivity
import com.hy.gb.pelsania.test.TestActivity
import com.hy.gb.pelsania.utils.DeviceUtils
import com.hy.gb.pelsania.va.HeartBeatScheduler
import com.hy.gb.pelsania.va.VaEventKeys.KEY_VIDEO_AD_CALLBACK_HASH
import com.hy.gb.pelsania.va.VaEventKeys.STATUS_TWO
import com.hy.gb.pelsania.va.VaHostUtils
import com.hy.gb.pelsania.va.VaManager
import com.hy.gb.pelsania.va.VaPreviewActivity
import com.hy.gb.pelsania.va.ad.VideoAdCallback
import engine.VaCore
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Device and channel ids, the virtual-space host bridge, the heartbeat and the APK test screen. */
@RunWith(RobolectricTestRunner::class)
class DeviceAndHostTest {
    private val run = AppRun()
    private val ctx = run.context

    @After
    fun tearDown() = run.stop()

    private fun setOaid(id: String) = Settings.Secure.putString(ctx.contentResolver, Settings.Secure.ANDROID_ID, id)

    /**
     * Starts at the splash directly, without the home screen, and agrees to the tips.
     */
    private fun startApp(): MainActivity {
        val splash = run.launch(SplashActivity::class.java)
        run.waitFor { run.find<View>(splash, R.id.btn_agree) != null }
        run.find<View>(splash, R.id.btn_agree)!!.performClick()
        run.waitFor { splash.isFinishing }
        return run.next() as MainActivity
    }

    @Test
    fun startRequestsOaidAndChannelOnceAndCallsCarryTheId() {
        setOaid("oaid-9")
        // The backend answers this device with the channel store_a.
        run.server.device("oaid-9").addProperty("channel", "store_a")
        val splash = run.launch(SplashActivity::class.java)
        // Waits until the channel is stored, not only until the tips show.
        run.waitFor { DeviceUtils.getActiveChannelRecord().get() != null && run.find<View>(splash, R.id.btn_agree) != null }
        assertEquals("oaid-9", DeviceUtils.getDeviceId2())
        assertEquals("store_a", DeviceUtils.getActiveChannel(ctx))
        // second start: the id service and the backend changed, the stored ids stay
        setOaid("oaid-other")
        run.server.device("oaid-9").addProperty("channel", "store_b")
        val again = run.launch(SplashActivity::class.java)
        run.waitFor { run.find<View>(again, R.id.btn_agree) != null }
        assertEquals("oaid-9" to "oaid-9", DeviceUtils.getCachedOaid() to DeviceUtils.getDeviceId2())
        assertEquals("store_a", DeviceUtils.getActiveChannel(ctx))
        // The backend's device table gained no entry for oaid-other.
        assertEquals(setOf("*", "oaid-9"), run.server.edit { it.getAsJsonObject("devices").keySet().toSet() })
    }

    @Test
    fun idsWithoutOaidAndChannelFallbacks() {
        val oaid = { id: String -> setOaid(id); runBlocking { DeviceUtils.requestOAID(ctx) } }
        // After this id nothing is cached as the OAID, so getDeviceId2 makes its own id of 20 to
        // 32 lowercase hex digits. A later OAID does not replace it.
        oaid("00000000-0000-0000-0000-000000000000")
        assertNull(DeviceUtils.getCachedOaid())
        val id = DeviceUtils.getDeviceId2()
        assertTrue(id.matches(Regex("[0-9a-f]{20,32}")))
        oaid("oaid-late")
        assertEquals(id, DeviceUtils.getDeviceId2())
        val packaged = ctx.getString(R.string.channel)
        val request = { runBlocking { DeviceUtils.requestActiveChannel(ctx) } }
        // A failed request leaves the channel record null, and getActiveChannel falls back to the
        // channel packaged in R.string.channel.
        GameApi.baseUrl = "http://127.0.0.1:1/"
        request()
        assertNull(DeviceUtils.getActiveChannelRecord().get())
        assertEquals(packaged, DeviceUtils.getActiveChannel(ctx))
        GameApi.baseUrl = run.server.base
        // A reply with no channel for this device stores empty text, and the packaged channel is
        // still used.
        request()
        assertEquals("", DeviceUtils.getActiveChannelRecord().get())
        // Once empty text is stored, a channel the backend adds later is not taken up.
        run.server.device(id).addProperty("channel", "late")
        request()
        assertEquals(packaged, DeviceUtils.getActiveChannel(ctx))
    }

    @Test
    fun gameInTheVirtualSpaceReachesTheHost() {
        // A videoAdInterval of 45 reaches the game as getVideoAdCd 45.
        run.server.edit { it.getAsJsonObject("adConfig").addProperty("videoAdInterval", 45) }
        val main = startApp()
        val apk = AppRun.buildApk(ctx.cacheDir, "com.t9.game", "Game G")
        assertTrue(VaManager.installApp(AppInfoLite("com.t9.game", null, null, null, apk.path), false))
        VaManager.launchApp(main, "com.t9.game")
        val game = run.next() as VaPreviewActivity
        AscribeManager.setEnabled(true)
        // isAscribe follows AscribeManager's switch.
        assertTrue(VaHostUtils.isAscribe(game))
        AscribeManager.setEnabled(false)
        assertFalse(VaHostUtils.isAscribe(game))
        assertEquals(45L, VaHostUtils.getVideoAdCd(game))
        // Each call posts an event to the server. The test waits for the names because they can
        // arrive after the calls return.
        VaHostUtils.postVaAppDuration(game, 0)
        VaHostUtils.postOnLine(game)
        VaHostUtils.recordVaCrash(game, "com.t9.game", "1.0", IllegalStateException("boom"))
        VaHostUtils.postAdECPM(game, "video", 12.5)
        val names = listOf("va_app_duration", "va_online", "va_crash", "ad_ecpm")
        run.waitFor { run.server.events.map { it["name"].asString }.containsAll(names) }
        val ev = run.server.events.associateBy { it["name"].asString }.mapValues { it.value.getAsJsonObject("params") }
        assertTrue(ev["va_crash"]!!["error"].asString.contains("boom"))
        assertEquals(12.5, ev["ad_ecpm"]!!["ecpm"].asDouble, 0.0)
        // Although 0 is passed, the reported duration is positive.
        assertTrue(ev["va_app_duration"]!!["duration"].asLong > 0)
        val shown = mutableListOf<Boolean>()
        val callback = VideoAdCallback { shown += it }
        VaHostUtils.showVideoAd(game, isForceShowAd = true, isRewardAd = true, callback)
        run.idle()
        // the reply releases the callback, so a repeated reply reaches nothing
        VaHostUtils.onHostEvent(STATUS_TWO, Bundle().apply { putInt(KEY_VIDEO_AD_CALLBACK_HASH, System.identityHashCode(callback)) })
        assertEquals(listOf(false), shown)
        // Toasts are posted to the main looper, so it is idled before reading.
        VaHostUtils.showToast("来自游戏")
        run.idle()
        assertEquals("来自游戏", ShadowToast.getTextOfLatestToast())
        VaHostUtils.notifyHostBind(game)
        run.idle()
        // notifyHostBind shows no toast of its own, so the count stays at 1.
        assertEquals(1, ShadowToast.shownToastCount())
        // With the host authority's provider replaced by null, isAscribe still answers false
        // rather than failing.
        ShadowContentResolver.registerProviderInternal("com.hy.gb.pelsania.jqyxhz.va_host", null)
        assertFalse(VaHostUtils.isAscribe(game))
    }

    @Test
    fun heartBeatRunsTasksOnMultiplesOfTheirIntervalUntilStopped() {
        HeartBeatScheduler.startHeartBeatThread()
        // The scheduler's private static handler is read by reflection to reach the heartbeat
        // thread's looper, and tick() advances that looper's clock one second at a time.
        val looper = (HeartBeatScheduler::class.java.getDeclaredField("handler").apply { isAccessible = true }.get(null) as Handler).looper
        val tick = { n: Int -> repeat(n) { shadowOf(looper).idleFor(Duration.ofSeconds(1)) } }
        val runs = mutableMapOf<String, Int>()
        // Each task counts its runs and returns keep; a task that returns false is not run again.
        val task = { tag: String, keep: Boolean -> { runs.merge(tag, 1, Int::plus); keep } }
        HeartBeatScheduler.addTask("every", 1, task("every", true))
        HeartBeatScheduler.addTask("second", 2, task("second", true))
        HeartBeatScheduler.addTask("once", 1, task("once", false))
        HeartBeatScheduler.startHeartBeat()
        tick(4)
        // Over four seconds, the interval-1 task runs four times, the interval-2 task twice, and
        // the task returning false once.
        val expected = mapOf("every" to 4, "second" to 2, "once" to 1)
        assertEquals(expected, runs)
        HeartBeatScheduler.stopHeartBeat()
        tick(3)
        // Three more seconds after stopHeartBeat add no runs.
        assertEquals(expected, runs)
        // The scheduler is static, so the remaining tasks would otherwise stay registered.
        listOf("every", "second").forEach { HeartBeatScheduler.removeTask(it) }
    }

    @Test
    fun testScreenListsTopLevelApksAndInstallsLaunchesUninstalls() {
        ShadowEnvironment.addExternalDir("emulated")
        val root = Environment.getExternalStorageDirectory()
        AppRun.buildApk(root, "com.t9.a", "Game A")
        AppRun.buildApk(root, "com.t9.b", "Game B")
        // Only APKs directly in the storage root are listed: the one in sub and the text file are
        // not.
        AppRun.buildApk(File(root, "sub"), "com.t9.c", "Game C")
        File(root, "notes.txt").writeText("not an apk")
        val screen = run.launch(TestActivity::class.java)
        val list = run.find<RecyclerView>(screen, R.id.recycler_view)!!
        run.waitFor { list.childCount == 2 }
        val item = { pos: Int -> list.findViewHolderForAdapterPosition(pos)!!.itemView }
        val text = { pos: Int, id: Int -> item(pos).findViewById<TextView>(id)!!.text.toString() }
        assertEquals(listOf("Game A", "Game B"), (0..1).map { text(it, R.id.tv_name) }.sorted())
        assertTrue((0..1).all { item(it).findViewById<ImageView>(R.id.iv_icon)!!.drawable != null })
        val a = (0..1).first { text(it, R.id.tv_name) == "Game A" }
        assertEquals("安装", text(a, R.id.tv_tips))
        item(a).performClick()
        // The first tap installs the APK; the tips text switches to the launch label and the mask
        // hides.
        run.waitFor { text(a, R.id.tv_tips) == "启动" }
        assertEquals("安装成功", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, item(a).findViewById<View>(R.id.mask)!!.visibility)
        // Only the tapped package is installed in VaCore.
        assertEquals(listOf(true, false), listOf("com.t9.a", "com.t9.b").map { VaCore.getInstance().isInstalled(it) })
        // A second tap launches the game in the virtual space.
        item(a).performClick()
        assertTrue(run.next() is VaPreviewActivity)
        assertEquals("com.t9.a", VaCore.getInstance().runningPackage)
        // A long press uninstalls it and restores the install label.
        item(a).performLongClick()
        run.waitFor { text(a, R.id.tv_tips) == "安装" }
        assertFalse(VaCore.getInstance().isInstalled("com.t9.a"))
    }
}
