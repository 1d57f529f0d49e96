/*
 * Converts dp and sp values to pixels with the system display metrics.
 */
package com.hy.gb.pelsania.utils

import android.content.res.Resources

object DimenUtils {
    /**
     * Adding 0.5 rounds the result: 3dp at density 1.5 is 4.5, and 4.5 plus 0.5 gives 5.
     */
    fun dp(value: Float): Int = (value * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    fun sp(value: Float): Int = (value * Resources.getSystem().displayMetrics.scaledDensity + 0.5f).toInt()
}
