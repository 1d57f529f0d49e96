/*
 * Turns an HTML string into styled text using legacy HTML parsing.
 */
package com.hy.gb.pelsania.utils

import android.text.Spanned
import androidx.core.text.HtmlCompat

object TextFormatter {
    fun format(text: String): Spanned = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
}
