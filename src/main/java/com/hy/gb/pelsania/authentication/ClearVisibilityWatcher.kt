/*
 * Hides or shows a view depending on whether the watched text is empty, for use as an `EditText`
 * watcher.
 */
package com.hy.gb.pelsania.authentication

import android.text.Editable
import android.text.TextWatcher
import android.view.View

/**
 * Shows the [view] when input text exists.
 */
class ClearVisibilityWatcher(private val view: View) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable) {
        // `GONE` is used rather than `INVISIBLE`, so the hidden view takes no layout space.
        view.visibility = if (s.isNotEmpty()) View.VISIBLE else View.GONE
    }
}
