/*
 * Handles startup ad events: load failures are logged, and the ad's end triggers the activity's
 * immediate startup.
 */
package com.hy.gb.pelsania.game.startup

import com.hy.gb.pelsania.ad.AdListener
import com.hy.gb.pelsania.utils.Logger

class StartupAdListener(
        private val activity: GameStartupActivity
) : AdListener() {

    override fun onAdLoadFailed(error: String?) {
        super.onAdLoadFailed(error)
        Logger.d("游戏开屏广告加载失败. $error")
    }

    override fun onEnd(isDisplayed: Boolean) {
        Logger.d("游戏开屏广告结束, 是否成功播放? $isDisplayed")
        // Proceeds whether or not the ad displayed.
        activity.callStartupRightNow()
    }

}
