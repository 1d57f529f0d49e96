/*
 * Reads the screen height, the status bar height and whether the status bar shows.
 */
package com.hy.gb.pelsania.utils

import android.app.Activity
import android.content.Context
import android.view.WindowManager

object ScreenUtils {
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    fun getStatusBarHeight(context: Context): Int {
        // Looks up the platform's status_bar_height dimension and gives 0 when it is not found.
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    /**
     * Only the FLAG_FULLSCREEN window flag is checked.
     */
    fun isStatusBarVisible(activity: Activity): Boolean =
        activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN == 0
}
