package scratchsettings

import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hy.gb.pelsania.AppRun
import com.hy.gb.pelsania.R
import com.hy.gb.pelsania.settings.LogOffActivity
import com.hy.gb.pelsania.settings.SettingsActivity
import com.hy.gb.pelsania.settings.calculator.CalculatorActivity
import com.hy.gb.pelsania.settings.hide.SetHideModePwdActivity
import com.hy.gb.pelsania.utils.StatusBarUtils
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsScratchTest {
    private val run = AppRun()
    @After fun tearDown() = run.stop()

    @Test
    fun all() {
        val pwd = run.launch(SetHideModePwdActivity::class.java)
        fun type(s: String) = s.forEach { c -> pwd.window.decorView.findViewWithTag<TextView>(null); run.find<TextView>(pwd, pwd.resources.getIdentifier("btn_num_$c", "id", pwd.packageName))!!.performClick() }
        type("123456"); type("654321")
        assertEquals("2次密码输入不一致，请重新输入", ShadowToast.getTextOfLatestToast())
        type("123456"); run.idle(100)
        run.find<TextView>(pwd, R.id.tv_confirm)!!.performClick(); run.idle(100)
        assertTrue(StatusBarUtils.hideModeState.value == true)
        run.screenshot(pwd, "s-pwd")

        val calc = run.launch(CalculatorActivity::class.java)
        val display = run.find<EditText>(calc, R.id.et_display)!!
        val rv = run.find<RecyclerView>(calc, R.id.recycler_view)!!
        val keys = listOf("AC", "c", "%", "÷", "7", "8", "9", "×", "4", "5", "6", "-", "1", "2", "3", "+", "0", ".", "=")
        fun press(s: String) = s.split(" ").forEach { k -> rv.findViewHolderForAdapterPosition(keys.indexOf(k))!!.itemView.performClick(); run.idle() }
        press("2 + 3 × 4 ="); assertEquals("14", display.text.toString())
        press("AC 1 ÷ 0 ="); assertEquals("错误", display.text.toString())
        press("AC 5 0 %"); assertEquals("0.5", display.text.toString())
        press("AC 1 2 3 c"); assertEquals("12", display.text.toString())
        press("5 + 1 2 3 4 5 6"); run.screenshot(calc, "s-calc")
        press("="); assertFalse(calc.isFinishing)
        press("AC 1 2 3 4 5 6 ="); assertTrue(calc.isFinishing)
        assertEquals("com.hy.gb.pelsania.splash.SplashActivity", shadowOf(calc).nextStartedActivity.component!!.className)

        val settings = run.launch(SettingsActivity::class.java); run.idle(300)
        val list = run.find<RecyclerView>(settings, R.id.recycler_view)!!
        assertEquals(10, list.adapter!!.itemCount)
        run.screenshot(settings, "s-settings")
        list.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        assertEquals("com.hy.gb.pelsania.settings.about.AboutActivity", shadowOf(settings).nextStartedActivity.component!!.className)
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick(); run.idle(100)
        assertNotNull(run.find<TextView>(settings, R.id.tv_close_pwd))
        run.find<TextView>(settings, R.id.tv_close_pwd)!!.performClick(); run.idle(100)
        assertTrue(StatusBarUtils.hideModeState.value == false)
        list.findViewHolderForAdapterPosition(8)?.itemView?.performClick()
        val about = run.next()!!; run.idle(100); run.screenshot(about, "s-about")
        val logOff = run.launch(LogOffActivity::class.java)
        run.find<TextView>(logOff, R.id.btn_log_off)!!.performClick(); run.idle(100)
        assertNull(run.find<TextView>(logOff, R.id.tv_agree))
        run.find<android.widget.CheckBox>(logOff, R.id.cb_agree)!!.isChecked = true
        run.find<TextView>(logOff, R.id.btn_log_off)!!.performClick(); run.idle(100)
        run.screenshot(logOff, "s-logoff")
        run.find<TextView>(logOff, R.id.tv_agree)!!.performClick()
        run.waitFor { shadowOf(logOff).peekNextStartedActivity() != null }
        assertEquals("com.hy.gb.pelsania.splash.SplashActivity", shadowOf(logOff).nextStartedActivity.component!!.className)
    }
}
