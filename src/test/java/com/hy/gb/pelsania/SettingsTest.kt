/*
 * Robolectric tests that drive the settings screen row by row. They check each row's tip text and
 * the screen or intent each tap starts, then cover the real-name check, the update prompt, the
 * hide-mode lock dialog and log-off. Each test gets its own AppRun; setUp resets the statically
 * reached level, hide-mode and update state before any activity starts, and tearDown detaches
 * updateInfo observers before stopping the run. Rows are reached by adapter position through
 * row(). Some tests arrive through splash consent and the main screen, while others launch
 * SettingsActivity directly.
 */
package com.hy.gb.pelsania

import android.animation.AnimationHandler
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.hy.gb.pelsania.api.model.GameInfo
import com.hy.gb.pelsania.ascribe.AscribeManager
import com.hy.gb.pelsania.base.WebViewActivity
import com.hy.gb.pelsania.database.game.GameDatabase
import com.hy.gb.pelsania.game.startup.AppDownloader
import com.hy.gb.pelsania.main.MainActivity
import com.hy.gb.pelsania.policy.PolicyManager
import com.hy.gb.pelsania.settings.LogOffActivity
import com.hy.gb.pelsania.settings.SettingsActivity
import com.hy.gb.pelsania.settings.about.AboutActivity
import com.hy.gb.pelsania.settings.hide.FakeHomeActivity
import com.hy.gb.pelsania.settings.hide.HideModeGuideActivity
import com.hy.gb.pelsania.splash.SplashActivity
import com.hy.gb.pelsania.update.UpdateManager
import com.hy.gb.pelsania.utils.StatusBarUtils
import com.hy.record.Record
import com.hy.record.RecordLocation
import config.AppConfig
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

/** Settings (from the main screen) and each of its items, the about screen, logging off. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val run = AppRun()
    private val ctx = run.context

    @Before
    fun setUp() {
        // These are called statically, so without the reset a verified status, hide mode or found
        // update from one test would carry into the next.
        AppConfig.setLevel(false); StatusBarUtils.setHideMode(false); UpdateManager.reset(ctx); run.idle()
    }

    @After
    fun tearDown() {
        // updateInfo outlives each run, so observers tied to this test's activities would
        // otherwise stay attached into later tests; the cast assumes every tracked activity is a
        // LifecycleOwner.
        run.activities.forEach { UpdateManager.updateInfo.removeObservers(it as LifecycleOwner) }
        run.stop()
    }

    /** Launcher -> splash consent -> main screen -> its settings button. */
    private fun openSettings(): SettingsActivity {
        // The launch result is ignored; the test expects the launcher activity to hand straight
        // over to SplashActivity.
        val splash = run.launch(FakeHomeActivity::class.java).let { run.next() as SplashActivity }
        // The consent button may appear only after asynchronous work, so clicking before it exists
        // would fail.
        run.waitFor { run.find<View>(splash, R.id.btn_agree) != null }
        splash.click(R.id.btn_agree)
        // Waiting for the splash to finish makes the next started activity the main screen rather
        // than the splash itself.
        run.waitFor { splash.isFinishing }
        val main = run.next() as MainActivity
        run.find<View>(main, R.id.settings_button)!!.performClick()
        return run.next() as SettingsActivity
    }

    private fun SettingsActivity.row(pos: Int): View {
        val rv = findViewById<RecyclerView>(R.id.recycler_view)
        // The list is expected to hold exactly ten rows, positions 0 to 9, before any position is
        // used.
        run.waitFor { (rv.adapter?.itemCount ?: 0) == 10 }
        // A row scrolled into view gets its view holder only after a layout pass; advancing the
        // looper lets that happen, otherwise the lookup below gives null and the !! throws.
        rv.scrollToPosition(pos); later(500)
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /**
     * Gives null when the tip is GONE or INVISIBLE, so assertions can tell a hidden tip from an
     * empty one.
     */
    private fun SettingsActivity.tip(pos: Int) = row(pos).findViewById<TextView>(R.id.tv_tip).let { if (it.visibility == View.VISIBLE) it.text.toString() else null }
    /**
     * Idling afterwards runs handlers the click posted to the main looper before the caller
     * asserts.
     */
    private fun SettingsActivity.tap(pos: Int) = row(pos).performClick().also { run.idle() }
    /**
     * Advances the paused main looper's clock by ms, running every delayed task that falls due in
     * that window.
     */
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Gives null when the view is absent, which lets tests check that a dialog has closed.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id)?.text?.toString()

    @Test
    fun settingsListsEachItemAndOpensItsScreens() {
        val s = openSettings()
        // Row positions used here: 0 real-name status, 1 support mail, 2 hide-mode lock, 3 about,
        // 4 update, 5 version, 6 number tips, 7 policy page, 8 log-off, 9 an empty row.
        assertEquals(ctx.getString(R.string.settings_unverified), s.tip(0))
        assertEquals("support@mail.example", s.tip(1))
        assertEquals(ctx.getString(R.string.up_to_date), s.tip(4))
        assertEquals(ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName, s.tip(5))
        assertFalse(AscribeManager.isAgreed())
        // Tapping the version row turns AscribeManager's agreement on; it was asserted off just
        // above.
        s.tap(5)
        assertTrue(AscribeManager.isAgreed())
        assertEquals(ctx.getString(R.string.settings_number_tips), s.tip(6))
        s.tap(1)
        shadowOf(s).nextStartedActivity.let { assertEquals(Intent.ACTION_SENDTO, it.action); assertEquals("mailto:support@mail.example", it.dataString) }
        s.tap(2)
        assertTrue(run.next() is HideModeGuideActivity)
        s.tap(3)
        val about = run.next() as AboutActivity
        // Calls the first ClickableSpan's onClick directly, as a tap on the linked text would,
        // since performClick on the TextView does not reach spans.
        about.findViewById<TextView>(R.id.tv_agreement).let { tv -> (tv.text as Spanned).getSpans(0, tv.length(), ClickableSpan::class.java)[0].onClick(tv) }
        // The about screen's agreement link and row 7 open different policy pages, both built from
        // the backend's base address.
        assertEquals(run.server.base + "policy/2.html", shadowOf(about).nextStartedActivity.getStringExtra("url"))
        s.tap(7)
        shadowOf(s).nextStartedActivity.let { assertEquals(WebViewActivity::class.java.name, it.component!!.className); assertEquals(run.server.base + "policy/1.html", it.getStringExtra("url")) }
        s.tap(8)
        assertTrue(run.next() is LogOffActivity)
        // The last row renders no child views.
        assertEquals(0, (s.row(9) as ViewGroup).childCount)
    }

    @Test
    fun realNameCheckFromSettings() {
        val s = run.launch(SettingsActivity::class.java)
        // While unverified, tapping row 0 opens an input dialog with name and id fields.
        s.tap(0)
        fun field(id: Int) = s.findViewById<View>(id).findViewById<EditText>(R.id.et_input)
        field(R.id.layout_input_name).setText("张三")
        // An 18-character id whose check character does not match, so confirming must show the
        // check-digit error toast and leave AppConfig uncached.
        field(R.id.layout_input_id).setText("110105194912310021")
        s.click(R.id.btn_confirm); run.idle()
        assertEquals("身份证号码校验位错误", ShadowToast.getTextOfLatestToast())
        assertFalse(AppConfig.isCached)
        // Differs only in the check character, which makes the id valid; the dialog closes and the
        // row tip switches to verified.
        field(R.id.layout_input_id).setText("11010519491231002x")
        s.click(R.id.btn_confirm); run.idle()
        assertNull(s.findViewById(R.id.btn_confirm))
        assertTrue(AppConfig.isCached)
        assertEquals(ctx.getString(R.string.settings_verified), s.tip(0))
        // Once verified, tapping the row again opens no dialog.
        s.tap(0)
        assertNull(s.findViewById(R.id.btn_confirm))
    }

    @Test
    fun updateFoundShowsNeedUpdateAndItsPromptOncePerRun() {
        // The backend reports hasUpdate when its versionCode exceeds the version_code the app
        // sends, so 99 makes it report an update.
        run.server.edit { it.getAsJsonObject("app").apply { addProperty("versionCode", 99); addProperty("versionName", "9.9") } }
        val s = run.launch(SettingsActivity::class.java)
        s.tap(4)
        // Before any check has run, tapping the update row shows no prompt.
        assertNull(s.findViewById(R.id.tv_confirm))
        // runBlocking runs the suspend check to completion before the test continues.
        runBlocking { UpdateManager.check(ctx) }
        run.waitFor { s.tip(4) == ctx.getString(R.string.settings_need_update) }
        assertEquals(ctx.getString(R.string.update_title, "9.9"), s.text(R.id.tv_title))
        s.click(R.id.tv_confirm)
        // Confirming starts an intent whose data is the APK URL from the backend's app entry.
        assertEquals(run.server.base + "apk/com.hy.gb.pelsania.jqyxhz.apk", shadowOf(s).nextStartedActivity.dataString)
        s.tap(4)
        // The prompt has already been shown in this run, so a second tap shows none.
        assertNull(s.findViewById(R.id.tv_confirm))
    }

    @Test
    fun lockWithHideModeOnOffersToTurnThePasswordOff() {
        StatusBarUtils.setHideMode(true)
        val s = run.launch(SettingsActivity::class.java)
        // With hide mode on, the lock row starts no guide activity and shows a dialog offering to
        // turn the password off.
        s.tap(2)
        assertNull(shadowOf(s).nextStartedActivity)
        s.click(R.id.tv_close_pwd); run.idle()
        assertEquals(false, StatusBarUtils.hideModeState.value)
        assertNull(s.findViewById(R.id.tv_close_pwd))
    }

    @Test
    fun logOffNeedsTheBoxThenClearsAllAndAsksConsentAgain() {
        val s = openSettings()
        // Seeds a game detail, a record value, a running download and cache files so the test can
        // check afterwards that log-off clears each of them.
        GameDatabase.getInstance().saveGameDetail(GameInfo("com.game.g02", "星际消除"))
        Record.put("sign_in", "u1")
        // The backend sleeps this long after each 8192-byte chunk, which keeps the download
        // running when log-off happens.
        run.server.edit { it.getAsJsonObject("download").addProperty("chunkDelayMs", 200) }
        AppDownloader.startDownload(ctx, GameInfo("com.game.g01", "星际远征", apkUrl = run.server.base + "apk/com.game.g01.apk").toAppInfo())
        val cached = listOf(File(ctx.cacheDir, "a.png"), File(ctx.cacheDir, "game_video/x.mp4")).onEach { it.parentFile!!.mkdirs(); it.writeText("x") }
        s.tap(8)
        val l = run.next() as LogOffActivity
        assertEquals("注销账号后，您的游戏记录、收藏与点赞将被清除且无法恢复。", l.text(R.id.tv_content)!!.trim())
        l.click(R.id.btn_log_off)
        // Without the checkbox ticked, log-off shakes the agree layout; the check reads
        // AnimationHandler's private callback list by reflection to find a running translationX
        // animator on that layout.
        assertTrue(ReflectionHelpers.getField<List<Any?>>(AnimationHandler.getInstance(), "mAnimationCallbacks").any { it is ObjectAnimator && it.target === l.findViewById(R.id.layout_agree) && it.propertyName == "translationX" })
        assertNull(l.findViewById(R.id.tv_agree))
        assertNull(shadowOf(l).nextStartedActivity)
        l.findViewById<CheckBox>(R.id.cb_agree).isChecked = true
        l.click(R.id.btn_log_off)
        // Cancel closes the confirm dialog without clearing anything.
        l.click(R.id.tv_cancel)
        assertNull(l.findViewById(R.id.tv_agree))
        l.click(R.id.btn_log_off)
        l.click(R.id.tv_agree)
        // Each poll advances the looper 500 ms, because the restart after clearing may be posted
        // with a delay.
        run.waitFor { later(500); shadowOf(l).peekNextStartedActivity() != null }
        // FLAG_ACTIVITY_CLEAR_TASK means the restart replaces the whole task instead of stacking
        // on top of the settings screens.
        assertTrue(shadowOf(l).peekNextStartedActivity().flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(cached.none { it.exists() })
        assertEquals(false, Record(RecordLocation.APK, "privacy_agreed", Boolean::class.java).get())
        assertNull(PolicyManager.agreePolicyVersion.get())
        assertNull(GameDatabase.getInstance().getGameDetail("com.game.g02"))
        assertNull(UpdateManager.updateInfo.value)
        assertNull(Record(RecordLocation.APK, "sign_in", String::class.java).get())
        // The download started above must have been cancelled by log-off.
        assertEquals("canceled", AppDownloader.downloadInfo.value!!.message)
        val splash = run.next() as SplashActivity
        run.waitFor { run.find<View>(splash, R.id.btn_agree) != null }
        // Consent is asked again: the splash shows its welcome text once more.
        assertTrue(splash.text(R.id.tv_content)!!.contains("欢迎使用本应用"))
    }
}
