/*
 * Shows a working calculator whose keys also unlock the app: the digits typed just before "=" are
 * compared with the stored hide-mode password. Each key label is mapped through CalculatorKeys to
 * a key, which Calculator applies to the display. typedDigits runs alongside, growing with each
 * digit and cleared by any other key. A match opens SplashActivity and closes this screen instead
 * of calculating.
 */
package com.hy.gb.pelsania.settings.calculator

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hy.gb.pelsania.R
import com.hy.gb.pelsania.splash.SplashActivity
import com.hy.gb.pelsania.utils.EditTextHelper
import com.hy.gb.pelsania.utils.StatusBarUtils
import com.hy.record.Record
import com.hy.record.RecordLocation

/** The hide-mode face: a working calculator; the hide-mode password typed as digits and followed by "=" opens the app. */
class CalculatorActivity : AppCompatActivity() {
    private val calculator = Calculator()
    /**
     * The password is read under StatusBarUtils.passwordKey, the same key that StatusBarUtils' own
     * password record uses.
     */
    private val password = Record(RecordLocation.APK, StatusBarUtils.passwordKey, String::class.java)
    private lateinit var display: EditText
    private var typedDigits = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calculator)
        display = findViewById(R.id.et_display)
        EditTextHelper.bindEditText(display)
        val keys = mutableListOf("AC", "c", "%", "÷", "7", "8", "9", "×", "4", "5", "6", "-", "1", "2", "3", "+", "0", ".", "=")
        val adapter = CalculatorAdapter(this, R.layout.item_calculator_key, keys)
        adapter.onItemClickListener = { _, position -> onKey(keys[position]) }
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = GridLayoutManager(this, 4).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // The "0" key spans two columns, so the last row of 0, . and = fills the
                // four-column grid.
                override fun getSpanSize(position: Int) = if (keys[position] == "0") 2 else 1
            }
        }
        recyclerView.adapter = adapter
    }

    private fun onKey(label: String) {
        val key = CalculatorKeys.keyFromLabel(label)
        if (key == CalculatorKeys.Key.OP_EQUAL) {
            val pwd = password.get()
            // An unset or empty password never matches, so "=" then only calculates.
            if (!pwd.isNullOrEmpty() && typedDigits == pwd) {
                startActivity(Intent(this, SplashActivity::class.java))
                finish()
                return
            }
        }
        // Any non-digit key, including "=" after a mismatch, starts the digits over, so "12+34="
        // compares only "34".
        typedDigits = if (key in CalculatorKeys.Key.OP_0..CalculatorKeys.Key.OP_9) typedDigits + label else ""
        calculator.handleKey(display, key)
    }
}
