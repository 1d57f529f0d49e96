/*
 * Writes debug and error lines to Logcat under one tag.
 */
package com.hy.gb.pelsania.utils

import android.util.Log

object Logger {
    private const val TAG = "Pelsania"

    fun d(msg: String?) {
        // A null message is logged as the text null.
        Log.d(TAG, msg ?: "null")
    }

    fun e(msg: String?) {
        Log.e(TAG, msg ?: "null")
    }

    fun printError(t: Throwable) {
        Log.e(TAG, t.message, t)
    }
}
