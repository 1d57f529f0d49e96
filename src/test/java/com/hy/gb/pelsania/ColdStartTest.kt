/*
 * Exercises the cold start against the BackendServer. Each test reaches the splash through the
 * home screen and changes the server's JSON with edit() to steer the app. It then reads the
 * outcome from popups, stored records, started intents or log lines. Popups are found as children
 * of the activity's content view, and waitPop() pumps the looper until one appears.
 */
package com.hy.gb.pelsania

import android.app.Activity
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.google.gson.JsonArray
import com.hy.gb.pelsania.ad.AdConfig
import com.hy.gb.pelsania.ad.GameAdConfig
import com.hy.gb.pelsania.ad.YunKongInfo
import com.hy.gb.pelsania.common.ConfirmPop
import com.hy.gb.pelsania.common.NetworkErrorPop
import com.hy.gb.pelsania.main.MainActivity
import com.hy.gb.pelsania.main.popup.SettingsExitPopup
import com.hy.gb.pelsania.policy.PolicyManager
import com.hy.gb.pelsania.policy.TipsPop
import com.hy.gb.pelsania.settings.hide.FakeHomeActivity
import com.hy.gb.pelsania.splash.HotSplashActivity
import com.hy.gb.pelsania.splash.SplashActivity
import com.hy.gb.pelsania.update.UpdateManager
import com.hy.record.Record
import com.hy.record.RecordLocation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Cold start: consent tips, network errors, the splash ad, the update prompt, the hot splash and the exit popup. */
@RunWith(RobolectricTestRunner::class)
class ColdStartTest {
    private val run = AppRun()
    /**
     * The stored consent flag; it stays null when the user leaves without agreeing.
     */
    private val agreed = Record(RecordLocation.APK, "privacy_agreed", Boolean::class.java)

    @Before
    fun setUp() {
        UpdateManager.reset(run.context)
        run.idle()
    }

    @After
    fun tearDown() {
        // the test's screens stay alive in the shared sandbox: keep them from answering the next test's update
        run.activities.forEach { UpdateManager.updateInfo.removeObservers(it as LifecycleOwner) }
        run.stop()
    }

    /**
     * Popups are added as children of android.R.id.content, so the last child of type T is the
     * topmost one.
     */
    private inline fun <reified T : View> pop(a: Activity): T? {
        val g = a.findViewById<ViewGroup>(android.R.id.content)
        return (0 until g.childCount).map { g.getChildAt(it) }.filterIsInstance<T>().lastOrNull()
    }

    private inline fun <reified T : View> waitPop(a: Activity): T {
        run.waitFor { pop<T>(a) != null }
        return pop(a)!!
    }

    private fun splash(): SplashActivity {
        run.launch(FakeHomeActivity::class.java)
        return run.next() as SplashActivity
    }

    private fun agree(s: SplashActivity): MainActivity {
        waitPop<TipsPop>(s).findViewById<View>(R.id.btn_agree).performClick()
        run.waitFor { s.isFinishing }
        return run.next() as MainActivity
    }

    /**
     * A start with consent already stored for the current policies: the splash must finish without
     * ever showing the tips.
     */
    private fun noTipsStart(): MainActivity {
        val s = splash()
        run.waitFor { s.isFinishing }
        assertNull(pop<TipsPop>(s))
        return run.next() as MainActivity
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /**
     * ShadowLog keeps every line logged during the test, so this count accumulates across starts
     * within one test.
     */
    private fun splashAds() = ShadowLog.getLogsForTag("Pelsania").count { it.msg.startsWith("ad SPLASH") }

    @Test
    fun firstStartAsksConsentOnceAndAgainWhenAPolicyChanges() {
        val s = splash()
        val tips = waitPop<TipsPop>(s)
        assertEquals(s.getString(R.string.splash_tips_title), text(tips, R.id.tv_title))
        val content = tips.findViewById<TextView>(R.id.tv_content)
        assertTrue(content.text.startsWith("欢迎使用本应用"))
        val spanned = content.text as Spanned
        // The clickable span over the agreement title opens a screen whose url extra points at the
        // server's policy page.
        val at = spanned.indexOf("《用户协议》")
        spanned.getSpans(at, at + 1, ClickableSpan::class.java).single().onClick(content)
        assertEquals(run.server.base + "policy/2.html", run.next()!!.intent.getStringExtra("url"))

        val main = agree(s)
        // Agreeing stores the policy versions as 1-1-1 and sets the consent flag.
        assertEquals("1-1-1", PolicyManager.agreePolicyVersion.get())
        assertEquals(true, agreed.get())
        assertNull(pop<ConfirmPop>(main)) // the backend's version is the app's: no update prompt

        noTipsStart()

        // Raising the first policy's version to 2 makes the stored 1-1-1 stale, so the next start
        // asks again with the update text and stores 1-1-2.
        run.server.edit { it.getAsJsonArray("policies")[0].asJsonObject.addProperty("version", "2") } // privacy
        val s3 = splash()
        assertTrue(text(waitPop<TipsPop>(s3), R.id.tv_content).startsWith("用户指引已更新"))
        agree(s3)
        assertEquals("1-1-2", PolicyManager.agreePolicyVersion.get())
    }

    @Test
    fun backendFailuresShowNetworkErrorThatRetriesOrEndsTheApp() {
        // An empty policy list makes the splash show the network error; the old list is kept and
        // put back before retry, so the retry succeeds.
        val policies = run.server.edit { d -> d.remove("policies").also { d.add("policies", JsonArray()) } }
        val s = splash()
        val error = waitPop<NetworkErrorPop>(s)
        run.server.edit { it.add("policies", policies) }
        error.findViewById<View>(R.id.btn_confirm).performClick()
        assertNull(pop<NetworkErrorPop>(s))
        // the retry reaches the tips; exit there leaves without consent
        waitPop<TipsPop>(s).findViewById<View>(R.id.tv_exit).performClick()
        assertTrue(s.isFinishing)
        assertNull(run.next())
        assertNull(agreed.get())
        assertNull(PolicyManager.agreePolicyVersion.get())

        // With the server stopped the policy request fails, so the error popup appears again.
        run.server.stop()
        val s2 = splash()
        val cancel = waitPop<NetworkErrorPop>(s2).findViewById<View>(R.id.tv_cancel)
        // This SecurityManager allows every permission but turns System.exit into a
        // SecurityException carrying the status. The JVM keeps running, and the test can read that
        // cancel exits with 0. The finally block removes it.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: java.security.Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            assertEquals("exit 0", assertThrows(SecurityException::class.java) { cancel.performClick() }.message)
        } finally {
            System.setSecurityManager(null)
        }
    }

    @Test
    fun adConfigDecidesTheSplashAdAndTheHotSplashFinishes() {
        val main = agree(splash())
        assertEquals(YunKongInfo(1, 1, 60, GameAdConfig(6, 18)), AdConfig.yunKongInfo.value)
        // With initialScreenAd at 1 from the backend, the first start shows one splash ad.
        assertEquals(1, splashAds())

        // With initialScreenAd at 0 the cold start shows no ad, so the count stays at 1.
        run.server.edit { it.getAsJsonObject("adConfig").addProperty("initialScreenAd", 0) }
        noTipsStart()
        assertEquals(0, AdConfig.yunKongInfo.value!!.initialScreenAd)
        assertEquals(1, splashAds())

        // The hot splash still shows its ad with initialScreenAd at 0, raising the count to 2, and
        // it has finished by the time next() returns it.
        HotSplashActivity.start(main)
        val hot = run.next() as HotSplashActivity
        assertTrue(hot.isFinishing)
        assertEquals(2, splashAds())
    }

    @Test
    fun newerVersionOnTheBackendPromptsOnce() {
        // A backend versionCode of 2 is newer than the app's, so the first main screen prompts
        // with the backend's version name and notes.
        run.server.edit { it.getAsJsonObject("app").apply { addProperty("versionCode", 2); addProperty("versionName", "1.0.1") } }
        val main = agree(splash())
        val prompt = waitPop<ConfirmPop>(main)
        assertEquals(main.getString(R.string.update_title, "1.0.1"), text(prompt, R.id.tv_title))
        assertEquals("修复已知问题，优化游戏加载速度。", text(prompt, R.id.tv_tips))

        noTipsStart()
        // Across both main screens only one holds the prompt, so it is shown once.
        assertEquals(1, run.activities.count { pop<ConfirmPop>(it) != null })

        // Confirming opens the server's APK URL with ACTION_VIEW.
        prompt.findViewById<View>(R.id.tv_confirm).performClick()
        val view = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(run.server.base + "apk/com.hy.gb.pelsania.jqyxhz.apk", view.dataString)
    }

    @Test
    fun backOnTheMainScreenAsksBeforeLeaving() {
        val main = agree(splash())
        // The close icon and cancel each dismiss the exit popup and keep the screen; only confirm
        // finishes it.
        for (id in listOf(R.id.iv_close, R.id.btn_cancel)) {
            main.onBackPressed()
            waitPop<SettingsExitPopup>(main).findViewById<View>(id).performClick()
            assertNull(pop<SettingsExitPopup>(main))
            assertFalse(main.isFinishing)
        }
        main.onBackPressed()
        waitPop<SettingsExitPopup>(main).findViewById<View>(R.id.btn_confirm).performClick()
        assertTrue(main.isFinishing)
    }
}
