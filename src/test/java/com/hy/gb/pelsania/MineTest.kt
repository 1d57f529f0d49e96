/*
 * Tests the mine tab of MainActivity, whose pages (my games, collections, likes) show grids of
 * AppInfoLite items with an add entry and an ad row. Games are put into VaCore through VaManager
 * using apks built by AppRun.buildApk, which are also registered with the shadow package manager
 * as device apps. Collections and likes come from the test server's devices data. openPage builds
 * one MainActivity on first use and reuses it; GameManageActivity is opened by a page's long click
 * or directly with the page type's ordinal. Each manage test checks selection, deletion, the empty
 * view and what VaCore or the server then holds.
 */
package com.hy.gb.pelsania

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.hy.gb.pelsania.api.model.GameInfo
import com.hy.gb.pelsania.database.game.GameDatabase
import com.hy.gb.pelsania.game.detail.GameDetailActivity
import com.hy.gb.pelsania.game.startup.GameStartupActivity
import com.hy.gb.pelsania.main.MainActivity
import com.hy.gb.pelsania.mine.AddGameActivity
import com.hy.gb.pelsania.mine.GameManageActivity
import com.hy.gb.pelsania.mine.MinePages.PageType
import com.hy.gb.pelsania.mine.MinePages.PageType.*
import com.hy.gb.pelsania.mine.model.AppInfoLite
import com.hy.gb.pelsania.va.VaManager
import com.hy.gb.pelsania.views.TagLayout
import engine.VaCore
import multitype.MultiTypeAdapter
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** The mine tab's pages, adding a device app, and the manage screens of my games, collections and likes. */
@RunWith(RobolectricTestRunner::class)
class MineTest {
    private val run = AppRun()
    private val ctx = run.context
    /**
     * Built on the first openPage call and reused, so later pages and reloads share one
     * MainActivity.
     */
    private var main: ActivityController<MainActivity>? = null

    @After
    fun tearDown() = run.stop()

    /** A user app on the device, its apk built by aapt. */
    private fun deviceApp(pkg: String, label: String): String = AppRun.buildApk(ctx.cacheDir, pkg, label).also { apk ->
        shadowOf(ctx.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; sourceDir = apk.path; nonLocalizedLabel = label }
        })
    }.path

    private fun installGames(vararg pkgs: String) = pkgs.forEach {
        // Installs each package into the virtual space with the label "G-" plus its package name.
        assertTrue(VaManager.installApp(AppInfoLite(it, null, null, null, deviceApp(it, "G-$it")), false))
    }

    /**
     * Replaces the key's package list under the server's "*" device entry.
     */
    private fun setDevice(key: String, pkgs: List<String>) = run.server.edit { d ->
        d.getAsJsonObject("devices").getAsJsonObject("*").add(key, JsonArray().apply { pkgs.forEach { add(it) } })
    }

    private fun tags(v: View): List<View> =
        if (v is TagLayout) v.children.toList() else (v as? ViewGroup)?.children?.flatMap { tags(it) }?.toList().orEmpty()

    private fun va() = VaCore.getInstance().getInstalledPackages().map { it.packageName }

    private fun recycler(v: View) = v.findViewById<RecyclerView>(R.id.recycler_view)

    /** The mine page of [type] on the main screen, once loaded ([reload]: after the main screen resumes again). */
    private fun openPage(type: PageType, reload: Boolean = false): View {
        // The first call runs the activity through setup and adds it to run.activities; with
        // reload, a pause and resume makes the page load again.
        val ctl = main ?: Robolectric.buildActivity(MainActivity::class.java).setup().also { main = it; run.activities += it.get() }
        if (reload) ctl.pause().resume()
        val a = ctl.get()
        val title = a.getString(type.title)
        run.waitFor { tags(a.window.decorView).isNotEmpty() }
        tags(a.window.decorView).first { it.findViewById<TextView>(R.id.tv_title).text.toString() == title }.performClick()
        // The page fragment's tag equals its tab title.
        val page = a.supportFragmentManager.findFragmentByTag(title)!!.requireView()
        // A page is ready once it shows items or its empty view.
        run.waitFor { recycler(page).adapter!!.itemCount > 0 || page.findViewById<View>(R.id.empty_view).isShown }
        return page.also { run.idle(50) }
    }

    /** The grid as names, "+" (add entry) and "ad"; [expect] waits for it. */
    private fun grid(page: View, expect: List<String>? = null): List<String> {
        // AppInfoLite items show their name; other items are labelled by type: 1 as "+" and 2 as
        // "ad".
        val g = { (recycler(page).adapter as MultiTypeAdapter).items.map { (it.data as? AppInfoLite)?.name ?: listOf("", "+", "ad")[it.type] } }
        // A timed-out wait is swallowed so that assertEquals reports the grid actually shown.
        expect?.let { runCatching { run.waitFor { g() == it } }; assertEquals(it, g()) }
        return g()
    }

    private fun item(v: View, pos: Int) = recycler(v).findViewHolderForAdapterPosition(pos)!!.itemView

    private fun openManage(type: PageType) =
        run.launch(GameManageActivity::class.java, Intent(ctx, GameManageActivity::class.java).putExtra("type_id", type.ordinal))

    /**
     * Reads every position's item view; each one must be bound, or the !! in item fails.
     */
    private fun Activity.cells() = (0 until recycler(window.decorView).adapter!!.itemCount).map { item(window.decorView, it) }
    private fun Activity.names() = cells().map { it.findViewById<TextView>(R.id.tv_name).text.toString() }
    private fun Activity.checks() = cells().map { it.findViewById<CheckBox>(R.id.checkbox).isChecked }
    private fun Activity.empty() = findViewById<View>(R.id.empty_view).visibility
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick().also { run.idle() }

    @Test
    fun pagesShowGridsWithTheAdAfterTwoRowsAndOpenGames() {
        installGames("com.g1", "com.g2", "com.g3")
        // Only g2 has a stored detail: tapping it opens GameDetailActivity, while tapping g1 goes
        // straight to GameStartupActivity.
        GameDatabase.getInstance().saveGameDetail(GameInfo("com.g2"))
        setDevice("collections", (1..9).map { "com.game.g0$it" })
        setDevice("likes", emptyList())
        val page = openPage(MY_GAME)
        val grid = grid(page)
        // The three games may come in any order, so they are sorted; "+" and "ad" follow them.
        assertEquals(listOf("G-com.g1", "G-com.g2", "G-com.g3", "+", "ad"), grid.take(3).sorted() + grid.drop(3))
        val started = { p: String -> item(page, grid.indexOf("G-$p")).performClick(); run.idle(); shadowOf(main!!.get()).nextStartedActivity }
        val detail = started("com.g2")
        assertEquals(GameDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("com.g2", detail.getStringExtra("pkg_name"))
        assertEquals(GameStartupActivity::class.java.name, started("com.g1").component!!.className)

        val collections = openPage(MY_COLLECTION)
        val names = grid(collections)
        // Nine collections give ten entries, with the ad at index 8, after the first eight games
        // and before the ninth.
        assertEquals(listOf(8), names.indices.filter { names[it] == "ad" })
        assertEquals(10, names.size)
        // A long click opens the manage screen for the collections.
        assertTrue(item(collections, 0).performLongClick())
        val manage = run.next() as GameManageActivity
        run.waitFor { manage.names().size == 9 }
        val likes = openPage(MY_LIKE)
        assertEquals(emptyList<String>(), grid(likes))
        assertTrue(likes.findViewById<View>(R.id.empty_view).isShown)
    }

    @Test
    fun addEntryInstallsADeviceAppIntoMyGames() {
        deviceApp("com.dev.puzzle", "Puzzle")
        val page = openPage(MY_GAME)
        // With nothing installed, only the add entry and the ad are shown, so position 0 is "+".
        grid(page, listOf("+", "ad"))
        item(page, 0).performClick()
        val add = run.next() as AddGameActivity
        run.waitFor { recycler(add.window.decorView).findViewHolderForAdapterPosition(0) != null }
        val cell = item(add.window.decorView, 0)
        assertEquals("Puzzle", cell.findViewById<TextView>(R.id.tv_name).text.toString())
        // Picking the device app installs it into the virtual space, toasts success and closes the
        // add screen.
        cell.performClick()
        run.waitFor { add.isFinishing }
        assertEquals(ctx.getString(R.string.install_success), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("com.dev.puzzle"), va())
        grid(openPage(MY_GAME, reload = true), listOf("Puzzle", "+", "ad"))
    }

    @Test
    fun manageMyGamesSelectsAndUninstalls() {
        installGames("com.g1", "com.g2", "com.g3")
        item(openPage(MY_GAME), 0).performLongClick()
        val m = run.next() as GameManageActivity
        run.waitFor { m.names().size == 3 }
        val all = m.findViewById<CheckBox>(R.id.select_all_check)
        // Delete with nothing selected changes nothing.
        m.tap(R.id.delete_button)
        assertEquals(listOf(false, false, false), m.checks())
        assertEquals(3, va().size)
        m.tap(R.id.select_all_button)
        assertEquals(listOf(true, true, true), m.checks())
        // Toggle inverts every check, so all three turn off.
        m.tap(R.id.toggle_all_button)
        assertEquals(listOf(false, false, false), m.checks())
        m.cells()[0].performClick()
        m.cells()[1].performClick()
        assertEquals(listOf(true, true, false), m.checks())
        // The select-all box stays unchecked while only two of three are checked.
        assertFalse(all.isChecked)
        m.tap(R.id.delete_button)
        run.waitFor { m.names().size == 1 }
        val left = m.names().single()
        // The one remaining game is the only package left in the virtual space.
        assertEquals(listOf(left.removePrefix("G-")), va())
        grid(openPage(MY_GAME, reload = true), listOf(left, "+", "ad"))

        m.cells()[0].performClick()
        // Checking the last remaining item makes every item checked, so select-all turns on.
        assertTrue(all.isChecked)
        m.tap(R.id.delete_button)
        run.waitFor { m.empty() == View.VISIBLE }
        assertEquals(emptyList<String>(), va())
    }

    @Test
    fun manageCollectionsAndLikesRemovesOnTheBackend() {
        // The server starts with three collections and two likes; each type removes its first two
        // items.
        for ((type, event, count) in listOf(Triple(MY_COLLECTION, "remove_collection", 3), Triple(MY_LIKE, "remove_like", 2))) {
            val m = openManage(type)
            run.waitFor { m.names().size == count }
            val before = m.names()
            m.cells()[0].performClick()
            m.cells()[1].performClick()
            m.tap(R.id.delete_button)
            run.waitFor { m.names().size == count - 2 }
            assertEquals(before.drop(2), m.names())
            // Each removed item sends its own event to the server.
            assertEquals(2, run.server.events.count { it["name"].asString == event })
            // The empty view shows only when nothing is left (likes: 2 - 2 = 0).
            assertEquals(if (count == 2) View.VISIBLE else View.GONE, m.empty())
            // A freshly opened manage screen reloads from the server and shows the same remaining
            // items.
            val again = openManage(type)
            run.waitFor { again.names().size == count - 2 && again.empty() == m.empty() }
            assertEquals(before.drop(2), again.names())
        }
    }
}
