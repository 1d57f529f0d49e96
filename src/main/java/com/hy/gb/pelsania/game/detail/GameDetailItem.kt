package com.hy.gb.pelsania.game.detail

/** A picture of a game's detail, or a video with its cover as [url]. */
data class GameDetailItem(val url: String?, val videoUrl: String?, val isVideo: Boolean)
