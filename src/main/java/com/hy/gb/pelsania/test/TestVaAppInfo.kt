/*
 * Holds an app's apk path, package, name and ApplicationInfo as one value.
 */
package com.hy.gb.pelsania.test

import android.content.pm.ApplicationInfo

data class TestVaAppInfo(val apkPath: String, val pkgName: String, val appName: String, val appInfo: ApplicationInfo)
