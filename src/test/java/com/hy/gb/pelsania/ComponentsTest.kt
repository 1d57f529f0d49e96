/*
 * Tests reusable views, popups and helpers one at a time inside an AboutActivity. Views are set as
 * the activity's content, and popups are found as the last BasePopupView under the content view.
 * frame() advances the paused main looper's clock, so animations and delayed hides run without
 * real waiting. Callbacks append to got, so each test checks both the calls and their order.
 */
package com.hy.gb.pelsania

import android.graphics.Typeface
import android.os.Looper
import android.view.*
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_UP
import android.widget.*
import androidx.core.content.ContextCompat.getColor
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.hy.gb.pelsania.cache.BaseCacheManager
import com.hy.gb.pelsania.common.*
import com.hy.gb.pelsania.game.detail.GameDetailItem
import com.hy.gb.pelsania.game.model.AppInfo
import com.hy.gb.pelsania.game.startup.*
import com.hy.gb.pelsania.main.PagedList
import com.hy.gb.pelsania.main.popup.*
import com.hy.gb.pelsania.main.popup.SettingsExitPopup.ExitType
import com.hy.gb.pelsania.policy.TipsPop
import com.hy.gb.pelsania.settings.about.AboutActivity
import com.hy.gb.pelsania.utils.DimenUtils.dp
import com.hy.gb.pelsania.views.*
import com.hy.record.*
import com.lxj.xpopup.core.BasePopupView
import com.pelsania.search.*
import kotlinx.coroutines.runBlocking
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Views, popups and helpers the screens rest on, each inside an app activity (AboutActivity). */
@RunWith(RobolectricTestRunner::class)
class ComponentsTest {
    private val run = AppRun()
    private val act = run.launch(AboutActivity::class.java)
    private val got = mutableListOf<String>()
    /**
     * The int value of opaque white (0xFFFFFFFF), compared against text colours.
     */
    private val white = -1

    @After fun tearDown() = run.stop()

    /**
     * Unlike AppRun.idle, this runs the tasks due within ms of simulated time, so a 900 ms delay
     * costs no real time.
     */
    private fun frame(ms: Long = 20) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun <T : View> show(v: T): T = v.also { act.setContentView(it); frame() }
    /**
     * Down time, event time and meta state are all 0, and x and y are in the view's own
     * coordinates.
     */
    private fun touch(v: View, action: Int, x: Float, y: Float) { v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0)); frame() }
    private fun pop(): BasePopupView? = act.findViewById<ViewGroup>(android.R.id.content).let { c ->
        (0 until c.childCount).map { c.getChildAt(it) }.filterIsInstance<BasePopupView>().lastOrNull() }
    private fun <T : View> v(id: Int): T = pop()!!.findViewById(id)
    private fun tap(id: Int) { v<View>(id).performClick(); frame() }
    private fun texts(vararg ids: Int) = ids.map { "${v<TextView>(it).text}" }
    /** Whether the back key, and a touch outside the content, closed a popup shown by [showIt]. */
    private fun closers(showIt: () -> Unit) = listOf(
        run { showIt(); frame(); act.onBackPressedDispatcher.onBackPressed(); frame(); (pop() == null).also { pop()?.dismiss() } },
        run { showIt(); frame(); listOf(ACTION_DOWN, ACTION_UP).forEach { touch(pop()!!, it, 1f, 1f) }; (pop() == null).also { pop()?.dismiss() } })

    @Test
    fun sideBarSelectsTheKeyUnderTheFingerAndHidesTipsAfterLift() {
        // Built from an attribute set and filled with A to Z; the listener records each key it
        // reports.
        val bar = show(SideBar(act, Robolectric.buildAttributeSet().build()))
        bar.setData(('A'..'Z').map { "$it" }); bar.setSelectedListener { got += it }; frame()
        val (ind, card) = listOf(R.id.ll_indicator, R.id.card_tips).map { bar.findViewById<ViewGroup>(it) }
        fun label(i: Int) = ind.getChildAt(i).findViewById<TextView>(R.id.tv_label).currentTextColor
        // Twenty-six labels, and the first is highlighted white before any touch.
        assertEquals(listOf(26, white), listOf(ind.childCount, label(0)))
        // The vertical middle of the third label, C, in the indicator's coordinates.
        val y = ind.getChildAt(2).run { y + height / 2f }
        touch(ind, ACTION_DOWN, 5f, y)
        assertEquals(listOf(View.VISIBLE, "C", "C"), listOf(card.visibility, "${card.findViewById<TextView>(R.id.tv_tips).text}", got.last()))
        assertTrue(label(2) == white && label(0) != white)
        touch(ind, ACTION_UP, 5f, y)
        // The tip card is still visible 900 ms after the lift and gone by 1600 ms.
        frame(900); assertEquals(View.VISIBLE, card.visibility)
        frame(700); assertEquals(View.GONE, card.visibility)
        // Setting Z moves the highlight to index 25, and an unknown key leaves it there; neither
        // call reaches the listener.
        bar.setSelectedKey("Z"); bar.setSelectedKey("?")
        assertTrue(label(25) == white && label(2) != white)
        assertEquals(setOf("C"), got.toSet())
        // built in code it has its views too, and a touch with no keys selects nothing
        val plain = show(SideBar(act))
        // A touch before any data is set must select nothing and must not fail.
        touch(plain.findViewById(R.id.ll_indicator), ACTION_DOWN, 5f, 5f)
        plain.setData(listOf("A"))
        assertEquals(1, plain.findViewById<ViewGroup>(R.id.ll_indicator).childCount)
    }

    @Test
    fun tabsOverlapAndSelectionRestylesAndReportsThePosition() {
        val tabs = show(ScrollTabLayout(act, null))
        tabs.tabListener = object : TagLayout.OnTagSelectedListener { override fun onTagSelected(position: Int) { got += "$position" } }
        tabs.setTags(listOf("A", "B", "C")); frame(); frame()
        val strip = tabs.getChildAt(0) as TagLayout
        // Tags are stored in reverse, so tag p is child 2 - p; under ViewGroup's default drawing
        // order, each tag is drawn over the ones after it.
        fun tag(p: Int) = strip.getChildAt(2 - p)
        fun title(p: Int) = tag(p).findViewById<TextView>(R.id.tv_title)
        assertEquals(listOf("A", "B", "C"), (0..2).map { title(it).text.toString() })
        // Each tag starts 17 dp before the previous one ends.
        assertEquals(tag(0).right - dp(17f), tag(1).left)
        tag(2).performClick(); frame(); tag(2).performClick(); frame()
        // setTags reports position 0 on its own. Of the two clicks on tag 2 only the first
        // reports, so a click on the already selected tag is silent.
        assertEquals(listOf("0", "2"), got)
        fun style(p: Int) = listOf(title(p).currentTextColor, title(p).typeface, tag(p).findViewById<View>(R.id.iv_icon).visibility)
        assertEquals(listOf(getColor(act, R.color.tag_title_color_select3), Typeface.DEFAULT_BOLD, View.VISIBLE), style(2))
        assertEquals(listOf(getColor(act, R.color.tag_title_color_1), Typeface.DEFAULT, View.GONE), style(0))
        // new tags start with nothing selected
        strip.setTags(listOf("X", "Y")); strip.getChildAt(0).performClick()
        // With two new tags, child 0 is position 1, and the click reports it because nothing was
        // selected yet.
        assertEquals("1", got.last())
    }

    @Test
    fun scoreStarsFlowRowsAndPressedOverlay() {
        val score = show(ScoreView(act, null))
        fun stars(s: Float) = score.setScore(s).let { score.stars.map { shadowOf(it.drawable).createdFromResId } }
        val (f, h, o) = listOf(R.mipmap.ic_star_solid, R.mipmap.ic_star_half, R.mipmap.ic_star_stroke)
        // A score of 7 gives three full stars, a half star and an empty one; 6.8 gives no half
        // star.
        assertEquals(listOf(f, f, f, h, o), stars(7f))
        assertEquals(listOf(f, f, f, o, o), stars(6.8f))

        val flow = FlowLayout(act).apply { repeat(3) { addView(View(act), ViewGroup.LayoutParams(80, 30)) } }
        show(FrameLayout(act)).addView(flow, 200, ViewGroup.LayoutParams.WRAP_CONTENT); frame()
        // Three 80-px children share a 200-px row width. The second sits 10 dp after the first,
        // and the third wraps to a row 5 dp lower. The height is therefore two rows plus one gap.
        assertEquals(listOf(0 to 0, 80 + dp(10f) to 0, 0 to 30 + dp(5f)), (0..2).map { flow.getChildAt(it).run { left to top } })
        assertEquals(60 + dp(5f), flow.height)

        val key = show(act.layoutInflater.inflate(R.layout.item_calculator_key, FrameLayout(act), false) as ColorView)
        val overlay = key.getChildAt(0)
        // Child 0 of the key is its press overlay: it is shown on down and hidden within 300 ms
        // after up.
        touch(key, ACTION_DOWN, 5f, 5f); assertEquals(View.VISIBLE, overlay.visibility)
        touch(key, ACTION_UP, 5f, 5f); frame(300)
        assertEquals(View.GONE, overlay.visibility)
    }

    @Test
    fun confirmTipsAndNetworkPopupsShowAndCloseByTheirRules() {
        ConfirmPop.showWithTitle(act, "标题", "内容", { got += "cancel" }, { got += "ok" }); frame()
        assertEquals(listOf("标题", "内容"), texts(R.id.tv_title, R.id.tv_tips))
        // Confirm dismisses the popup and calls only the ok callback.
        tap(R.id.tv_confirm); assertNull(pop())
        ConfirmPop.show(act, "内容", { got += "cancel" }, null); frame()
        // Without a title, the title view is gone.
        assertEquals(View.GONE, v<View>(R.id.tv_title).visibility)
        tap(R.id.tv_cancel); assertNull(pop())
        // A ConfirmPop closes both on back and on a touch outside.
        assertEquals(listOf(true, true), closers { ConfirmPop.show(act, "x", null, null) })

        TipsPop.show(act, "提示", "条款", { got += "exit" }, { got += "agree" }); frame()
        assertEquals(listOf("提示", "条款"), texts(R.id.tv_title, R.id.tv_content))
        // The second TipsPop has only an exit callback, and tv_exit calls it.
        tap(R.id.btn_agree); TipsPop.show(act, "t", "c", { got += "exit" }); frame(); tap(R.id.tv_exit)

        NetworkErrorPop.show(act) { got += "retry" }; frame(); tap(R.id.btn_confirm)
        // A NetworkErrorPop ignores both back and outside touches.
        assertEquals(listOf(false, false), closers { NetworkErrorPop.show(act) })
        // The order shows that each button called its own callback once.
        assertEquals(listOf("ok", "cancel", "agree", "exit", "retry"), got)
    }

    @Test
    fun exitPopupVariantsReportExitByTheirRules() {
        for (type in ExitType.values()) {
            got.clear()
            for (id in listOf(R.id.btn_cancel, R.id.iv_close, R.id.btn_confirm)) {
                SettingsExitPopup.show(act, type) { got += "$id:$it" }; frame()
                // Only the variants other than NORMAL carry an ad container.
                assertEquals(type != ExitType.NORMAL, pop()!!.findViewById<View>(R.id.ad_container) != null)
                tap(id); assertNull(pop())
            }
            // The close icon reports nothing, and confirm reports true for every type. Cancel
            // reports true except for NORMAL, where it reports nothing.
            val cancel = if (type == ExitType.NORMAL) listOf() else listOf("${R.id.btn_cancel}:true")
            assertEquals(type.name, cancel + "${R.id.btn_confirm}:true", got)
            // No variant closes on back or on an outside touch.
            assertEquals(listOf(false, false), closers { SettingsExitPopup.show(act, type, null) })
        }
    }

    @Test
    fun logOffDownloadAndBigImagePopups() {
        // Cancel dismisses without calling back, and agree calls the callback.
        LogOffPopup.show(act) { got += "logoff" }; frame(); tap(R.id.tv_cancel); assertNull(pop())
        LogOffPopup.show(act) { got += "logoff" }; frame(); tap(R.id.tv_agree)

        val app = AppInfo("com.game.g01", null, "星际远征", "轻松上手")
        DownloadPopup.show(act, app, { got += "later" }); frame()
        assertEquals(listOf("星际远征", "轻松上手"), texts(R.id.tv_name, R.id.tv_desc))
        // Cancel calls the later callback. On the second popup, open dismisses it and starts
        // GameStartupActivity.
        tap(R.id.tv_cancel); DownloadPopup.show(act, app); frame(); tap(R.id.btn_open); assertNull(pop())
        assertEquals(GameStartupActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        assertEquals(listOf("logoff", "later"), got)

        BigImgPopup.show(act, GameDetailItem(run.server.base + "img/g01_1.png", null, false)); frame()
        // An item whose third argument is false hides the video view and loads its image from the
        // server.
        assertEquals(View.GONE, v<View>(R.id.video_view).visibility); run.waitFor { v<ImageView>(R.id.img).drawable != null }
        tap(R.id.cl); assertNull(pop())
    }

    /**
     * Every instance reads and writes the same record, so a fresh Recent sees what another one
     * persisted; the class is open so a test can change isSameItem.
     */
    open class Recent : BaseCacheManager<String>() {
        /**
         * List::class cannot carry the element type, hence the unchecked cast.
         */
        @Suppress("UNCHECKED_CAST")
        override fun createRecord() = Record(RecordLocation.APK, "recent_test", List::class.java) as Record<List<String>>
    }

    @Test
    fun cacheKeepsTenMostRecentPersistedAndPosted() = runBlocking {
        val m = Recent()
        (1..12).forEach { m.addItem("g$it") }; m.addItem("g5"); frame()
        // After twelve adds, g5 is added again. It moves to the front and only ten items are kept,
        // so g1 and g2 drop out.
        val want = listOf("g5", "g12", "g11", "g10", "g9", "g8", "g7", "g6", "g4", "g3")
        // The posted LiveData value and a fresh instance's stored list both match.
        assertEquals(listOf(want, want), listOf(m.getLiveData().value, Recent().getCache().getItems()))
        m.removeItemAt(0); m.removeItem("g3")
        // removeItemAt(0) drops g5 and removeItem drops g3, leaving eight.
        assertEquals(want.drop(1).dropLast(1), Recent().getCache().getItems())
        m.clearAndNotify(); frame()
        assertEquals(listOf(listOf<String>(), listOf()), listOf(m.getLiveData().value, Recent().getCache().getItems()))
        // removal follows the manager's own rule of sameness
        val names = object : Recent() { override fun isSameItem(t1: String, t2: String) = t1.equals(t2, ignoreCase = true) }
        listOf("Chess", "Go", "CHESS").forEach { names.addItem(it) }
        names.removeItem("chess")
        assertEquals(listOf("Go"), names.getCache().getItems())
    }

    @Test
    fun functionObserverMatchesItsFunctionAndPagedListSkipsExcluded() {
        val f: (Any?) -> Unit = { got += "$it" }
        // FunctionObserver equality follows the wrapped function. A new wrapper of f equals the
        // registered one, so removeObserver takes it off and the value 2 is never seen.
        assertNotEquals(FunctionObserver(f), FunctionObserver { })
        val data = MutableLiveData<Any?>()
        data.observeForever(FunctionObserver(f)); data.value = 1
        data.removeObserver(FunctionObserver(f)); data.value = 2
        assertEquals(listOf("1"), got)

        val pages = object : PagedList<String>(listOf("A", "x", "B", "C")) { override fun isExcluded(data: String) = data == "x" }
        // loadNext(2) counts only included items, so the excluded x comes back along with A and B.
        // C ends the list, and a further call returns an empty list.
        assertEquals(listOf("A", "x", "B"), pages.loadNext(2)); assertTrue(pages.hasNext)
        assertEquals(listOf("C"), pages.loadNext(2)); assertFalse(pages.hasNext)
        assertEquals(listOf<String>(), pages.loadNext(2))
    }

    @Test
    fun gameSearcherReadsTheWebPages() {
        run.server.edit { d ->
            val list = d.getAsJsonArray("categories")[1].asJsonObject.getAsJsonArray("gameList")
            // Three extra games go into the second category. a is 1572864 bytes and b has size 0,
            // and c's URL lies outside the server's apk path.
            listOf("a" to 1572864, "b" to 0, "c" to 9).forEach { (p, size) -> list.add(JsonObject().apply {
                addProperty("pkgName", "x.$p"); addProperty("name", "远征试玩$p"); addProperty("description", "d"); addProperty("size", size)
                addProperty("apkUrl", if (p == "c") "https://apps.apple.com/cn/app/id2" else "{base}apk/x.$p.apk") }) }
        }
        val all = GameSearcher.searchGames("远征")!!
        // There are ten results, each with the suffix and an /apk/ link, so c with its other URL
        // is left out.
        assertEquals(10, all.size)
        assertTrue(all.all { it.name.endsWith("安卓版") && it.downloadUrl.contains("/apk/") })
        val mine = GameSearcher.searchGames("试玩")!!
        // 1572864 bytes is 1.5 MB, and a size of 0 gives the text asserted for b.
        assertEquals(listOf("远征试玩a 安卓版" to "1.5MB", "远征试玩b 安卓版" to "未知"), mine.map { it.name to it.fileSize })
        assertEquals(run.server.base + "apk/x.a.apk", mine[0].downloadUrl)
        // An empty or null query returns null rather than a list.
        assertEquals(listOf(null, null), listOf(GameSearcher.searchGames(""), GameSearcher.searchGames(null)))
    }
}
