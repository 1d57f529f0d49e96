/*
 * Reads this app's version name and version code from the package manager.
 */
package com.hy.gb.pelsania.utils

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

object AppInfoUtils {
    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    /**
     * PackageInfoCompat gives the full long version code on every API level.
     */
    fun getVersionCode(context: Context): Long =
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
}
