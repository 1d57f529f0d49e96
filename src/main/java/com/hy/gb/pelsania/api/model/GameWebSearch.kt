/*
 * A web search hit for a game: download and page urls, size, source.
 */
package com.hy.gb.pelsania.api.model

data class GameWebSearch(
    val downloadUrl: String,
    val name: String,
    val pageUrl: String,
    val fileSize: String,
    val source: String
)
