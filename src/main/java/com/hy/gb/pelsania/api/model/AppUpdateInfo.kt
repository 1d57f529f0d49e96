/*
 * Backend reply to the update check: whether a newer apk exists and details.
 */
package com.hy.gb.pelsania.api.model

data class AppUpdateInfo(
    val hasUpdate: Boolean = false,
    val versionName: String = "",
    val versionCode: Long = 0,
    val apkUrl: String = "",
    val description: String = ""
)
