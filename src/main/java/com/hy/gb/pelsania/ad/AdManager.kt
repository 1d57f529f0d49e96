/*
 * Answers every ad request as unfilled without contacting an ad network. Each method logs the
 * placement, clears any given container, and reports "no fill" to the listener, with AdListener
 * also getting onEnd(false).
 */
package com.hy.gb.pelsania.ad

import android.app.Activity
import android.view.ViewGroup
import com.hy.cnad.IAdListener
import com.hy.gb.pelsania.utils.Logger

/** Requests ads; no ad network runs here, so every request is answered as unfilled at once. */
object AdManager {
    enum class AdPlacement { NATIVE_BIG_SIZE, NATIVE_NOTIFICATION, VIDEO_PORTRAIT, SPLASH, SPLASH_GAME }

    private const val NO_FILL = "no fill"

    /**
     * Always fails first and then ends, so listeners see onAdLoadFailed before onEnd.
     */
    private fun unfilled(placement: AdPlacement, id: String?, listener: AdListener?) {
        Logger.d("ad $placement ($id): $NO_FILL")
        listener?.onAdLoadFailed(NO_FILL)
        listener?.onEnd(false)
    }

    fun showAd(placement: AdPlacement, activity: Activity, listener: AdListener) =
        unfilled(placement, null, listener)

    fun showAd(
        placement: AdPlacement,
        activity: Activity,
        parent: ViewGroup?,
        placementId: String?,
        listener: IAdListener? = null
    ) {
        // Clears any earlier content from the container before the unfilled answer.
        parent?.removeAllViews()
        // IAdListener is not an AdListener, so it gets its failure on the next line instead.
        unfilled(placement, placementId, null)
        listener?.onAdLoadFailed(NO_FILL)
    }

    fun showNativeAd(
        placement: AdPlacement,
        activity: Activity,
        parent: ViewGroup?,
        placementId: String?,
        listener: AdListener?
    ) {
        parent?.removeAllViews()
        unfilled(placement, placementId, listener)
    }

    fun loadNativeAd(placement: AdPlacement, activity: Activity, parent: ViewGroup?, placementId: String?) =
        showNativeAd(placement, activity, parent, placementId, null)

    fun showSplash(placement: AdPlacement, activity: Activity, listener: AdListener, timeout: Long) =
        unfilled(placement, null, listener)

    fun showVideo(placement: AdPlacement, activity: Activity, onEnd: (Boolean) -> Unit) {
        unfilled(placement, null, null)
        // The video callback always learns that nothing was shown.
        onEnd(false)
    }
}
