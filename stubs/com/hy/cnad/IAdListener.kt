// Stand-in for the ad SDK's listener interface (no ad network runs here; callers proxy or implement it).
package com.hy.cnad

interface IAdListener {
    fun onAdShow(adInfo: AdInfo?) {}
    fun onAdClosed(adInfo: AdInfo?) {}
    fun onAdLoadFailed(error: String?) {}
}
