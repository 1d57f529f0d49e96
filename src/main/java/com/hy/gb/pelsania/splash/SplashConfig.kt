/*
 * Splash ads show only when the remote config value equals 1 and the local enabled flag holds;
 * missing config yields false.
 */
package com.hy.gb.pelsania.splash

import com.hy.gb.pelsania.ad.AdConfig

object SplashConfig {
    var enabled = true

    /**
     * 云控开启开屏广告且本地未关闭时才展示
     */
    fun shouldShowSplashAd(): Boolean {
        return AdConfig.yunKongInfo.value?.initialScreenAd == 1 && enabled
    }
}
