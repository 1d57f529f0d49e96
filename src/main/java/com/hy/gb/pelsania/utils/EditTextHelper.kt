/*
 * Makes an EditText take input without the soft keyboard and shrink its text to fit the width.
 * bindEditText wires a touch listener that places the cursor, a watcher that reruns
 * shrinkTextToFit after every edit, and a reflective call that stops focus from opening the
 * keyboard.
 */
package com.hy.gb.pelsania.utils

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView

class EditTextHelper {

    companion object {

        @SuppressLint("ClickableViewAccessibility")
        fun bindEditText(editText: EditText) {
            // Returning true consumes every event, so the widget's own touch handling never runs.
            editText.setOnTouchListener { view, event ->
                handleEditTouch(editText, view, event)
            }

            editText.addTextChangedListener(AutoFitTextWatcher(editText))
            editText.disableSoftInputOnFocus()
        }

        fun handleEditTouch(editText: EditText, view: View?, motionEvent: MotionEvent): Boolean {
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                // Only ACTION_DOWN moves the caret, to the character offset nearest the touch.
                val offset = editText.getOffsetForPosition(motionEvent.x, motionEvent.y)
                editText.setSelection(offset)
                editText.requestFocus()
            }
            return true
        }

        fun EditText.disableSoftInputOnFocus() {
            try {
                // Any reflection failure is swallowed, leaving keyboard behavior unchanged.
                val method = EditText::class.java.getMethod(
                    "setShowSoftInputOnFocus",
                    Boolean::class.javaPrimitiveType
                )
                method.isAccessible = true
                method.invoke(this, false)
            } catch (e: Exception) {
            }
        }

        // Shrinks the text size step by step from maxSize down to minSize until the text fits
        fun shrinkTextToFit(editText: TextView, minSize: Int, maxSize: Int, step: Int) {
            // Before layout the width is 0, so the loop steps down to minSize.
            val availableWidth = editText.width - editText.paddingLeft - editText.paddingRight
            val paint = editText.paint
            var textSize = maxSize
            val density = editText.resources.displayMetrics.scaledDensity

            while (true) {
                // Sizes are sp scaled by scaledDensity and set on the paint directly, not through
                // setTextSize.
                paint.textSize = textSize * density
                if (textSize <= minSize || paint.measureText(editText.text.toString()) <= availableWidth) {
                    return
                }
                textSize -= step
                // With max 74 and step 5 the sizes run 74, 69, ..., 39, then 36, where the loop
                // stops.
                if (textSize < minSize) textSize = minSize
            }
        }

        class AutoFitTextWatcher(private val editText: EditText) : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable) {
                shrinkTextToFit(editText, 36, 74, 2)
            }
        }
    }

}
