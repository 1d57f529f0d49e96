package com.hy.gb.pelsania.ad

/** The ad network's placement ids of the screens that show ads. */
object AdPlacements {
    val placements = "native_settings"

    fun getAdPlacement() = "native_mine"

    fun getCurrentAdUnit() = "native_game_startup"

    fun getPlacementId() = "native_download"

    fun exitAd1() = "native_exit_1"

    fun exitAd2() = "native_exit_2"
}
