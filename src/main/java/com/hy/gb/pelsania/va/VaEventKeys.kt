/*
 * Defines the shared keys and codes exchanged with the host: integer status codes, Bundle keys for
 * video-ad requests and replies, and action names for game exit, install, uninstall, favourite and
 * like events.
 */
package com.hy.gb.pelsania.va

object VaEventKeys {
    /**
     * VaHostUtils sends STATUS_ONE to ask for a video ad and reads STATUS_TWO as the host's ad
     * result.
     */
    const val STATUS_NONE = 0
    const val STATUS_ONE = 1
    const val STATUS_TWO = 2
    const val STATUS_THREE = 3

    const val KEY_PKG_NAME = "pkg_name"
    const val KEY_EVENT_CODE = "event_code"

    //bundle keys
    const val KEY_IS_LANDSCAPE = "is_landscape"
    const val KEY_IS_VIDEO_AD_SHOW_SUCCESS = "is_video_ad_show_success"
    const val KEY_VIDEO_AD_CALLBACK_HASH = "video_ad_callback_hash"
    const val KEY_IS_FORCE_SHOW_AD = "is_force_show_ad"
    const val KEY_IS_REWARD_AD = "is_reward_ad"

    const val ACTION_GAME_EXIT = "action_game_exit"
    const val ACTION_GAME_INSTALL = "action_game_install"
    const val ACTION_GAME_UNINSTALL = "action_game_uninstall"

    //游戏收藏
    const val ACTION_GAME_COLLECT = "action_game_collect"
    const val ACTION_GAME_CANCEL_COLLECT = "action_game_cancel_collect"

    //游戏点赞
    const val ACTION_GAME_LIKE = "action_game_like"
    const val ACTION_GAME_CANCEL_LIKE = "action_game_cancel_like"
}
