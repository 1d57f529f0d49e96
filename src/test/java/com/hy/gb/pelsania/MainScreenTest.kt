/*
 * Tests the main screen. The category tabs show GameAdapter lists of GameInfo rows that page in
 * more games through a load-more row and insert ad rows according to the ad configuration loaded
 * from the test server. openMain either loads that configuration after editing the server data or
 * sets an empty YunKongInfo. list, shownList and scrollToEnd read the visible MainFragmentList's
 * RecyclerView; types builds the expected row-type sequence. Other tests open a game's detail
 * screen, check its pictures and videos, check its fallback to the stored copy and its failure
 * toasts, and check the video tab's back-key exit.
 */
package com.hy.gb.pelsania

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mobads.sdk.api.CpuAdView
import com.hy.gb.pelsania.ad.AdConfig
import com.hy.gb.pelsania.ad.GameAdapter
import com.hy.gb.pelsania.ad.YunKongInfo
import com.hy.gb.pelsania.api.model.GameInfo
import com.hy.gb.pelsania.database.game.GameDatabase
import com.hy.gb.pelsania.game.detail.GameDetailActivity
import com.hy.gb.pelsania.game.detail.GameDetailHelper
import com.hy.gb.pelsania.game.startup.GameStartupActivity
import com.hy.gb.pelsania.main.MainActivity
import com.hy.gb.pelsania.main.MainFragmentList
import com.hy.gb.pelsania.video.VideoFragment
import config.AppConfig
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Main screen: category lists paged with ad rows, a game's detail with pictures and videos, the video tab. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val run = AppRun()
    /**
     * The expected order of the first six games on the hot list.
     */
    private val hot = listOf("g05", "g30", "g01", "g42", "g12", "g27").map { "com.game.$it" }

    @After
    fun tearDown() {
        // Resets GameDetailHelper's shared state so later tests do not inherit it.
        GameDetailHelper.reset(run.context)
        run.stop()
    }

    /** The main screen as the splash leaves it: consent given, the ad config loaded from the backend. */
    private fun openMain(adShowRow: Int? = null, pageCapacity: Int = 0): MainActivity {
        AppConfig.setAgreed(true)
        // Without adShowRow, an empty YunKongInfo is set and nothing is loaded. Otherwise the
        // server's gameAdConfig is edited before AdConfig.load reads it.
        if (adShowRow == null) AdConfig.yunKongInfo.value = YunKongInfo() else {
            run.server.edit { it.getAsJsonObject("adConfig").getAsJsonObject("gameAdConfig").apply {
                addProperty("adShowRow", adShowRow); addProperty("pageCapacity", pageCapacity) } }
            runBlocking { AdConfig.load(run.context) }
        }
        return run.launch(MainActivity::class.java)
    }

    /**
     * Returns null while no visible MainFragmentList has a view.
     */
    private fun list(main: MainActivity): RecyclerView? = main.supportFragmentManager.fragments
        .firstOrNull { it is MainFragmentList && it.isVisible }?.view?.findViewById(R.id.recycler_view)

    @Suppress("UNCHECKED_CAST")
    private fun adapter(main: MainActivity) = list(main)!!.adapter as GameAdapter<GameInfo>

    private fun shownList(main: MainActivity): GameAdapter<GameInfo> {
        run.waitFor { (list(main)?.adapter?.itemCount ?: 0) > 0 }
        return adapter(main)
    }

    private fun selectTag(main: MainActivity, name: String) {
        // The tab strip is the tab layout's first child; the tab is picked by its tv_title text.
        val strip = run.find<ViewGroup>(main, R.id.tab_layout)!!.getChildAt(0) as ViewGroup
        strip.children.first { it.findViewById<TextView>(R.id.tv_title).text == name }.performClick()
        run.idle()
    }

    /** Scrolls down through the load-more rows until all is loaded; returns the row types seen on the way. */
    private fun scrollToEnd(main: MainActivity, a: GameAdapter<GameInfo>): Set<List<Int>> {
        val seen = LinkedHashSet<List<Int>>()
        // Each poll records the current row types, scrolls to the last row to trigger the next
        // page, and stops once isLoadedAll is true. The LinkedHashSet keeps each distinct snapshot
        // once, in the order seen.
        run.waitFor {
            seen += a.data.map { it.type }
            list(main)!!.scrollToPosition(a.itemCount - 1)
            a.isLoadedAll
        }
        return seen
    }

    /**
     * Ad and load-more rows carry no GameInfo payload, so only game packages remain.
     */
    private fun pkgs(a: GameAdapter<GameInfo>) = a.data.mapNotNull { (it.payload as GameInfo?)?.pkgName }

    /**
     * Type 0 is a game, and a 1 (ad) follows every adEvery-th game; for example, types(7, 3) =
     * [0,0,0,1,0,0,0,1,0].
     */
    private fun types(games: Int, adEvery: Int) = (1..games).flatMap { if (it % adEvery == 0) listOf(0, 1) else listOf(0) }

    @Test
    fun hotListPutsHotGamesFirstAndPagesWithAdRows() {
        val main = openMain(adShowRow = 2, pageCapacity = 9)
        val a = shownList(main)
        val seen = scrollToEnd(main, a)
        // With pages of 9, every intermediate snapshot is 9, 18 or 27 games with an ad after each
        // sixth game, followed by the load-more row (type 3). The final snapshot is all 28 games
        // with no trailing row.
        assertTrue(seen.size > 1 && seen.all { it in (1..3).map { p -> types(9 * p, 6) + 3 } || it == types(28, 6) })
        val games = pkgs(a)
        assertEquals(hot, games.take(6))
        assertEquals(28, games.toSet().size)
        assertEquals(types(28, 6), a.data.map { it.type })
    }

    @Test
    fun categoryTagWithoutAdConfigShowsEighteenGamesAPage() {
        val main = openMain()
        shownList(main)
        selectTag(main, "益智")
        val a = shownList(main)
        // Without an ad config, a page holds 18 games, then an ad row, then the load-more row.
        assertEquals(types(18, 18) + 3, a.data.map { it.type })
        val rv = list(main)!!
        rv.scrollToPosition(18)
        run.idle(100)
        val ad = rv.findViewHolderForAdapterPosition(18)!!.itemView
        val cell = rv.findViewHolderForAdapterPosition(17)!!.itemView
        // The ad row spans the list's full inner width, while a game cell is less than half of it.
        assertEquals(rv.width - rv.paddingLeft - rv.paddingRight, ad.width)
        assertTrue(cell.width < ad.width / 2)
        scrollToEnd(main, a)
        // The category holds 25 games, g26 to g50 in order, with the single ad after the
        // eighteenth.
        assertEquals(types(25, 18), a.data.map { it.type })
        assertEquals((26..50).map { "com.game.g$it" }, pkgs(a))
    }

    private fun openDetail(main: MainActivity, pkg: String): GameDetailActivity {
        GameDetailActivity.start(main, pkg)
        return run.next() as GameDetailActivity
    }

    private fun items(d: GameDetailActivity) = run.find<RecyclerView>(d, R.id.recycler_view)!!

    private fun tapItem(d: GameDetailActivity, pos: Int) {
        val rv = items(d)
        // Scrolling first makes sure a holder exists at pos before it is clicked.
        rv.scrollToPosition(pos)
        run.idle(50)
        rv.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        run.idle()
    }

    @Test
    fun gameDetailShowsPicturesAndPlaysVideos() {
        val main = openMain()
        val a = shownList(main)
        // Position 2 is the third hot game, since no ad row comes before the sixth game.
        list(main)!!.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val d = run.next() as GameDetailActivity
        run.waitFor { run.find<TextView>(d, R.id.tv_name)!!.text.isNotEmpty() }
        val game = a.data[2].payload as GameInfo
        assertEquals(hot[2], game.pkgName)
        assertEquals(game.name, run.find<TextView>(d, R.id.tv_name)!!.text)
        assertEquals(game.description, run.find<TextView>(d, R.id.tv_desc)!!.text)
        // Opening the detail stores the game in GameDatabase.
        assertEquals(game, GameDatabase.getInstance().getGameDetail(game.pkgName))
        assertEquals(game.videos!!.size + game.pictures!!.size, items(d).adapter!!.itemCount)
        // The score shows three solid stars and two outlined ones.
        assertEquals(listOf(R.mipmap.ic_star_solid, R.mipmap.ic_star_solid, R.mipmap.ic_star_solid, R.mipmap.ic_star_stroke,
            R.mipmap.ic_star_stroke), d.binding.scoreView.stars.map { shadowOf(it.drawable).createdFromResId })

        // Item 1 is a picture: it opens the image view with the video view hidden, and clicking cl
        // closes the overlay.
        tapItem(d, 1)
        val img = run.find<ImageView>(d, R.id.img)!!
        run.waitFor { img.drawable != null }
        assertEquals(View.GONE, run.find<View>(d, R.id.video_view)!!.visibility)
        run.find<View>(d, R.id.cl)!!.performClick()
        assertNull(run.find<View>(d, R.id.cl))

        // Item 0 is the first video: it is downloaded to a local file and played from that path,
        // and a second tap reuses the same file.
        tapItem(d, 0)
        val video = shadowOf(run.find<VideoView>(d, R.id.video_view)!!)
        val file = GameDetailHelper.getVideoFile(d, game.videos!![0].videoUrl)
        run.waitFor { video.videoPath != null }
        assertTrue(file.length() > 0)
        assertEquals(file.path, video.videoPath)
        assertEquals(View.GONE, run.find<View>(d, R.id.loading_view)!!.visibility)
        run.find<View>(d, R.id.cl)!!.performClick()
        tapItem(d, 0)
        assertEquals(file.path, shadowOf(run.find<VideoView>(d, R.id.video_view)!!).videoPath)

        // The start button opens GameStartupActivity; the check reads the intent through the
        // activity's shadow.
        run.find<View>(d, R.id.btn_start)!!.performClick()
        run.idle()
        assertEquals(GameStartupActivity::class.java.name, shadowOf(d).nextStartedActivity?.component?.className)
    }

    @Test
    fun detailFallsBackToTheStoredCopyAndReportsFailures() {
        val main = openMain()
        shownList(main)
        val d = openDetail(main, "com.game.g03")
        run.waitFor { run.find<TextView>(d, R.id.tv_name)!!.text.isNotEmpty() }
        val name = run.find<TextView>(d, R.id.tv_name)!!.text
        tapItem(d, 0)
        // g03's video fails to load: a toast is shown, the loading view is hidden and, once the
        // overlay closes, nothing observes videoLoadResult.
        run.waitFor { ShadowToast.getTextOfLatestToast() == "视频加载失败" }
        assertEquals(View.GONE, run.find<View>(d, R.id.loading_view)!!.visibility)
        run.find<View>(d, R.id.cl)!!.performClick()
        assertFalse(GameDetailHelper.videoLoadResult.hasObservers())

        // Removes g03 from every server category, yet the detail screen is expected to show the
        // same name from the stored copy.
        run.server.edit { data -> data.getAsJsonArray("categories").forEach { c ->
            c.asJsonObject.getAsJsonArray("gameList").removeAll { it.asJsonObject["pkgName"].asString == "com.game.g03" } } }
        val stored = openDetail(main, "com.game.g03")
        run.waitFor { run.find<TextView>(stored, R.id.tv_name)!!.text.isNotEmpty() }
        assertEquals(name, run.find<TextView>(stored, R.id.tv_name)!!.text)

        // An unknown package closes the detail screen with a toast.
        val none = openDetail(main, "com.game.none")
        run.waitFor { none.isFinishing }
        assertEquals("game not found", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun videoTabShowsTheFeedAndPassesTheBackKey() {
        val main = openMain()
        shownList(main)
        selectTag(main, main.getString(R.string.main_video))
        val fragment = main.supportFragmentManager.fragments.first { it is VideoFragment && it.isVisible }
        // Waits for the feed view and then for the latest dialog to be dismissed before sending
        // back.
        run.waitFor { (fragment.view as? ViewGroup)?.let { v -> v.children.any { it is CpuAdView } } == true }
        run.waitFor { ShadowDialog.getLatestDialog()?.isShowing == false }
        // A full back press (down and up) brings up the exit dialog, and confirming it finishes
        // the main screen.
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        run.idle()
        run.find<View>(main, R.id.btn_confirm)!!.performClick()
        assertTrue(main.isFinishing)
    }
}
