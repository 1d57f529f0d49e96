/*
 * Shows a short toast with the given text.
 */
package com.hy.gb.pelsania.utils

import android.content.Context
import android.widget.Toast

object ToastUtils {
    fun show(context: Context, text: String?) {
        // The application context keeps the toast from holding on to the caller.
        Toast.makeText(context.applicationContext, text, Toast.LENGTH_SHORT).show()
    }
}
