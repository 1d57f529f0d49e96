/*
 * Tests hide mode, which keeps a six-digit password in a Record under StatusBarUtils.passwordKey
 * and an on/off state in StatusBarUtils.hideModeState. While it is on, FakeHomeActivity finishes
 * at once and opens CalculatorActivity, and only typing the password followed by = there opens
 * SplashActivity. The password is set through the settings lock row, SetHideModePwdActivity and
 * its dot indicators. The same row later offers cancel, reset and close. The helpers click number
 * pads and calculator keys by id or label and read back the display or the dots.
 */
package com.hy.gb.pelsania

import android.app.Activity
import android.view.MotionEvent
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hy.gb.pelsania.settings.SettingsActivity
import com.hy.gb.pelsania.settings.calculator.CalculatorActivity
import com.hy.gb.pelsania.settings.calculator.CalculatorAdapter
import com.hy.gb.pelsania.settings.hide.FakeHomeActivity
import com.hy.gb.pelsania.settings.hide.HideModeGuideActivity
import com.hy.gb.pelsania.settings.hide.SetHideModePwdActivity
import com.hy.gb.pelsania.splash.SplashActivity
import com.hy.gb.pelsania.utils.StatusBarUtils
import com.hy.record.Record
import com.hy.record.RecordLocation
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** Hide mode: setting its password, the calculator face the launcher shows, and switching it off or resetting it. */
@RunWith(RobolectricTestRunner::class)
class HideModeTest {
    private val run = AppRun()
    /**
     * Reads back the stored password; get() returns null when no password is stored.
     */
    private val password = Record(RecordLocation.APK, StatusBarUtils.passwordKey, String::class.java)
    /**
     * Indexed by digit value, so typePwd maps '7' to index 7, which is btn_num_7.
     */
    private val digits = intArrayOf(R.id.btn_num_0, R.id.btn_num_1, R.id.btn_num_2, R.id.btn_num_3, R.id.btn_num_4,
        R.id.btn_num_5, R.id.btn_num_6, R.id.btn_num_7, R.id.btn_num_8, R.id.btn_num_9)

    /**
     * Password mode is switched off before and after each test; the tests expect to start with no
     * stored password and hide mode off.
     */
    @Before
    fun setUp() = StatusBarUtils.setPasswordEnabled(false)

    @After
    fun tearDown() {
        StatusBarUtils.setPasswordEnabled(false)
        run.stop()
    }

    private fun hideModeOn() {
        // Stores 123456 directly and switches hide mode on, skipping the settings flow.
        Record.put(StatusBarUtils.passwordKey, "123456")
        StatusBarUtils.setHideMode(true)
    }

    private fun typePwd(act: Activity, keys: String) = keys.forEach {
        // '<' is the delete key; any other character must be a digit, or digits[it - '0'] goes out
        // of range.
        run.find<TextView>(act, if (it == '<') R.id.btn_delete else digits[it - '0'])!!.performClick()
    }

    /**
     * Counts the six dots whose background was inflated from the selected drawable, giving 0 to 6.
     */
    private fun filledDots(act: Activity) = listOf(R.id.view_dot_1, R.id.view_dot_2, R.id.view_dot_3, R.id.view_dot_4,
        R.id.view_dot_5, R.id.view_dot_6).count {
        shadowOf(run.find<android.view.View>(act, it)!!.background).createdFromResId == R.drawable.shape_introduction_dot_selected
    }

    private fun keys(calc: Activity) = run.find<RecyclerView>(calc, R.id.recycler_view)!!

    /** Taps the calculator keys (labels; "c" is the delete key) and returns what the display shows. */
    private fun press(calc: Activity, labels: List<String>): String {
        val rv = keys(calc)
        // Finds each key by its label's index in the adapter items;
        // findViewHolderForAdapterPosition returns null for a key that is not laid out, so every
        // key used must be on screen.
        labels.forEach { rv.findViewHolderForAdapterPosition((rv.adapter as CalculatorAdapter).items.indexOf(it))!!.itemView.performClick() }
        run.idle()
        return run.find<EditText>(calc, R.id.et_display)!!.text.toString()
    }

    /**
     * Splits the string into single characters, so multi-character labels such as "AC" need the
     * list overload.
     */
    private fun press(calc: Activity, keys: String) = press(calc, keys.map { it.toString() })

    private fun settingsLock(): SettingsActivity {
        val settings = run.launch(SettingsActivity::class.java)
        val rv = run.find<RecyclerView>(settings, R.id.recycler_view)!!
        // Row 2 is the lock entry. With hide mode off it opens the guide; with it on it shows a
        // dialog with cancel, reset and close.
        run.waitFor { rv.findViewHolderForAdapterPosition(2) != null }
        rv.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        run.idle()
        return settings
    }

    @Test
    fun setsThePasswordFromSettingsAfterAMismatch() {
        settingsLock()
        val guide = run.next() as HideModeGuideActivity
        run.find<TextView>(guide, R.id.btn_set_password)!!.performClick()
        val set = run.next() as SetHideModePwdActivity
        typePwd(set, "1234")
        assertEquals(4, filledDots(set))
        typePwd(set, "56")
        // After six digits, the tip asks for confirmation and the dots clear.
        assertEquals("请再次输入6位数字密码", run.find<TextView>(set, R.id.tv_tip)!!.text.toString())
        assertEquals(0, filledDots(set))
        // A different confirmation gives a toast and clears the dots, and nothing is saved.
        typePwd(set, "654321")
        assertEquals("2次密码输入不一致，请重新输入", ShadowToast.getTextOfLatestToast())
        assertEquals(0, filledDots(set))
        assertNull(password.get())
        // After a mismatch only the confirmation is asked again and the first 123456 is kept.
        // "12349<" deletes the 9, leaving 1234, so adding 56 completes a matching 123456.
        typePwd(set, "12349<")
        assertEquals(4, filledDots(set))
        typePwd(set, "56")
        assertEquals("您的隐藏模式密码为 123456，请牢记", run.find<TextView>(set, R.id.tv_content)!!.text.toString())
        // Hide mode stays off until the result is confirmed.
        assertEquals(false, StatusBarUtils.hideModeState.value)
        run.find<TextView>(set, R.id.tv_confirm)!!.performClick()
        assertNull(run.find<TextView>(set, R.id.tv_confirm))
        assertTrue(set.isFinishing)
        assertEquals("123456", password.get())
        assertEquals(true, StatusBarUtils.hideModeState.value)
        // With hide mode on, the fake home finishes immediately and opens the calculator.
        assertTrue(run.launch(FakeHomeActivity::class.java).isFinishing)
        assertTrue(run.next() is CalculatorActivity)
    }

    @Test
    fun thePasswordAndEqualsOpenTheAppFromTheCalculator() {
        hideModeOn()
        // A password with a leading zero: calculatorRules shows the display dropping leading
        // zeros, yet the sequence 0,6,2,9,1,8 then = is still expected to open the app.
        Record.put(StatusBarUtils.passwordKey, "062918")
        run.launch(FakeHomeActivity::class.java)
        val calc = run.next() as CalculatorActivity
        // A number that is not the password just evaluates to itself.
        assertEquals("654321", press(calc, "654321="))
        // An expression containing the password is computed normally (62918 + 1) and opens
        // nothing.
        assertEquals("62919", press(calc, "062918+1="))
        assertNull(run.next())
        press(calc, listOf("AC") + "062918=".map { it.toString() })
        assertTrue(calc.isFinishing)
        assertTrue(run.next() is SplashActivity)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun calculatorRules() {
        hideModeOn()
        run.launch(FakeHomeActivity::class.java)
        val calc = run.next() as CalculatorActivity
        // Leading zeros are dropped: "00" shows 0, and a 5 typed after 0 replaces it.
        assertEquals("0", press(calc, "00"))
        assertEquals("5", press(calc, "05"))
        // × binds tighter than +, so after 2+3× the display still shows 3 and the sum waits.
        assertEquals("3", press(calc, listOf("AC") + "2+3×".map { it.toString() }))
        // 2 + 3 × 4 = 14.
        assertEquals("14", press(calc, "4="))
        // A digit after = starts a new entry; pressing + resolves the pending 2 × 3 to 6.
        assertEquals("6", press(calc, "2×3+"))
        assertEquals("10", press(calc, "4="))
        assertEquals("0", press(calc, listOf("AC")))
        // Division by zero shows the error text, and the next entry (5=) starts afresh.
        assertEquals("错误", press(calc, "1÷0="))
        assertEquals("5", press(calc, "5="))
        // % divides the current entry by 100: 50 becomes 0.5.
        assertEquals("0.5", press(calc, "50%"))
        // Digits after the % result start a new number; c deletes the last digit, so 123 becomes
        // 12.
        assertEquals("12", press(calc, "123c"))
        // Two more deletes show 1 and then 0, which concatenate to "10".
        assertEquals("10", press(calc, "c") + press(calc, "c"))
        // The result is cut to nine decimal places.
        assertEquals("0.333333333", press(calc, "1÷3="))
        // 1 - 2 × 3 - 4 = 1 - 6 - 4 = -9.
        assertEquals("-9", press(calc, listOf("AC") + "1-2×3-4=".map { it.toString() }))
        // a touch on the display puts the cursor there: c deletes and digits go in before it
        val et = run.find<EditText>(calc, R.id.et_display)!!
        press(calc, "123")
        // Converts the layout x of the boundary after the first character into view coordinates,
        // so the touch puts the cursor between 1 and 2; c then removes the 1, and 4 goes in at the
        // front.
        val x = et.layout.getPrimaryHorizontal(1) + et.totalPaddingLeft - et.scrollX
        et.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, et.height / 2f, 0))
        assertEquals("23", press(calc, "c"))
        assertEquals("423", press(calc, "4"))
        // entry stops at 9 digits; a long number is drawn smaller to fit, a short one at full size
        val full = 74 * calc.resources.displayMetrics.scaledDensity
        // The tenth digit is ignored.
        assertEquals("123456789", press(calc, listOf("AC") + "1234567890".map { it.toString() }))
        assertTrue(et.paint.measureText("123456789") <= et.width && et.paint.textSize < full)
        press(calc, listOf("AC"))
        // AC brings the text back to full size, within 0.1 px.
        assertEquals(full, et.paint.textSize, 0.1f)
        // the pending operator is drawn inverted, the others plain
        press(calc, "7×")
        val rv = keys(calc)
        fun label(k: String) = rv.findViewHolderForAdapterPosition((rv.adapter as CalculatorAdapter).items.indexOf(k))!!
            .itemView.findViewById<TextView>(R.id.tv_label).currentTextColor
        // The pending operator's label takes the calculator_operator color, and the other
        // operators stay white.
        val orange = calc.getColor(R.color.calculator_operator)
        assertEquals(orange, label("×"))
        assertEquals(android.graphics.Color.WHITE, label("+"))
        press(calc, "+")
        assertEquals(android.graphics.Color.WHITE, label("×"))
        assertEquals(orange, label("+"))
    }

    @Test
    fun lockWithHideModeOnCancelsResetsOrTurnsItOff() {
        hideModeOn()
        val settings = settingsLock()
        // Cancel only closes the dialog; the state, password and screens are unchanged.
        run.find<TextView>(settings, R.id.tv_cancel)!!.performClick()
        assertNull(run.find<TextView>(settings, R.id.tv_close_pwd))
        assertEquals(true, StatusBarUtils.hideModeState.value)
        assertEquals("123456", password.get())
        assertNull(run.next())
        // Reset opens the password screen while hide mode stays on.
        settingsLock().let { run.find<TextView>(it, R.id.tv_reset_pwd)!!.performClick() }
        assertTrue(run.next() is SetHideModePwdActivity)
        assertEquals(true, StatusBarUtils.hideModeState.value)
        val s = settingsLock()
        // Close switches hide mode off and deletes the password, so the fake home then goes
        // straight to the splash.
        run.find<TextView>(s, R.id.tv_close_pwd)!!.performClick()
        assertNull(run.find<TextView>(s, R.id.tv_close_pwd))
        assertEquals(false, StatusBarUtils.hideModeState.value)
        assertNull(password.get())
        run.launch(FakeHomeActivity::class.java)
        assertTrue(run.next() is SplashActivity)
    }
}
