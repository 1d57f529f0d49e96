/*
 * A game as the backend describes it, with optional pictures and videos. GameVideo pairs a cover
 * image with its video url.
 */
package com.hy.gb.pelsania.api.model

import com.hy.gb.pelsania.game.model.AppInfo

data class GameInfo(
    val pkgName: String = "",
    val name: String = "",
    val iconUrl: String = "",
    val description: String = "",
    val apkUrl: String = "",
    val versionCode: Int = 0,
    val size: Long = 0,
    val score: Float = 0f,
    val pictures: List<String>? = null,
    val videos: List<GameVideo>? = null
) {
    /**
     * Builds the AppInfo that AppDownloader and GameStartupActivity take.
     */
    fun toAppInfo() = AppInfo(pkgName, iconUrl, name, description, apkUrl, versionCode, null, size)
}

data class GameVideo(val coverUrl: String? = null, val videoUrl: String? = null)
