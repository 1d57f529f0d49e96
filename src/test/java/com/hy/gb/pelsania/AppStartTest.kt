/*
 * Walks the normal cold start. The home screen's start request becomes the splash, and the consent
 * button appears once the backend data has loaded. Tapping it finishes the splash and opens the
 * main screen, whose first fragment must list items. Native graphics mode makes each screenshot
 * real rendered pixels.
 */
package com.hy.gb.pelsania

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hy.gb.pelsania.main.MainActivity
import com.hy.gb.pelsania.settings.hide.FakeHomeActivity
import com.hy.gb.pelsania.splash.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The start command: launcher -> splash (consent tips from the backend) -> main screen, a PNG of each in target/screens. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    private val run = AppRun()

    @After
    fun tearDown() = run.stop()

    @Test
    fun startsFromTheLauncherToTheMainScreen() {
        val home = run.launch(FakeHomeActivity::class.java)
        run.screenshot(home, "1-FakeHomeActivity")
        val splash = run.next() as SplashActivity
        run.waitFor { run.find<TextView>(splash, R.id.btn_agree) != null }
        run.screenshot(splash, "2-SplashActivity")
        run.find<TextView>(splash, R.id.btn_agree)!!.performClick()
        run.waitFor { splash.isFinishing }
        val main = run.next() as MainActivity
        // Counts 0 until the fragment, its view, the list and its adapter all exist.
        run.waitFor { (main.supportFragmentManager.fragments.firstOrNull()?.view?.findViewById<RecyclerView>(R.id.recycler_view)?.adapter?.itemCount ?: 0) > 0 }
        run.idle(300)
        run.screenshot(main, "3-MainActivity")
        assertTrue(main.supportFragmentManager.fragments.isNotEmpty())
        // The main screen must have requested no further screen.
        assertEquals(null, run.next())
    }
}
