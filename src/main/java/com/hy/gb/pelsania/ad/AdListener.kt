package com.hy.gb.pelsania.ad

import com.hy.cnad.AdInfo

/** What an ad request reports back; every method does nothing unless overridden. */
open class AdListener {
    open fun onAdLoadFailed(error: String?) {}

    open fun onAdClosed(adInfo: AdInfo?) {}

    /** The last call of a request, whether or not the ad was displayed. */
    open fun onEnd(isDisplayed: Boolean) {}
}
