/*
 * Registers itself for activity lifecycle callbacks to remember the last resumed activity, and
 * uses that activity to answer requests from the virtual space. sendAction handles only
 * STATUS_ONE. It shows a portrait video ad on that activity and reports the outcome back through
 * VaHostUtils as STATUS_TWO, echoing the callback hash it received.
 */
package com.hy.gb.pelsania.va

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.hy.gb.pelsania.ad.AdManager
import com.hy.gb.pelsania.utils.Logger
import com.hy.gb.pelsania.va.VaEventKeys.KEY_IS_VIDEO_AD_SHOW_SUCCESS
import com.hy.gb.pelsania.va.VaEventKeys.KEY_VIDEO_AD_CALLBACK_HASH
import com.hy.gb.pelsania.va.VaEventKeys.STATUS_ONE
import com.hy.gb.pelsania.va.VaEventKeys.STATUS_TWO
import java.lang.ref.WeakReference

/** What the app registers with the engine: tracks the resumed activity and answers the games' event codes. */
class VaAppCallback(app: Application) : Application.ActivityLifecycleCallbacks {
    /**
     * The reference is weak, so a remembered activity can still be garbage collected.
     */
    private var current: WeakReference<Activity>? = null

    init {
        app.registerActivityLifecycleCallbacks(this)
    }

    fun currentActivity(): Activity? = current?.get()

    /** STATUS_ONE shows a video ad and answers STATUS_TWO with the result and the callback hash sent. */
    fun sendAction(context: Context, code: Int, bundle: Bundle? = null) {
        Logger.d("sendAction: code = $code, data = $bundle")
        if (code != STATUS_ONE) return
        // A missing bundle or hash gives 0.
        val hash = bundle?.getInt(KEY_VIDEO_AD_CALLBACK_HASH, 0) ?: 0
        val answer = { shown: Boolean ->
            VaHostUtils.onHostEvent(STATUS_TWO, Bundle().apply {
                putBoolean(KEY_IS_VIDEO_AD_SHOW_SUCCESS, shown)
                putInt(KEY_VIDEO_AD_CALLBACK_HASH, hash)
            })
        }
        // With no live resumed activity, the answer is false at once.
        val activity = currentActivity() ?: return answer(false)
        activity.runOnUiThread {
            AdManager.showVideo(AdManager.AdPlacement.VIDEO_PORTRAIT, activity) { answer(it) }
        }
    }

    override fun onActivityResumed(activity: Activity) {
        current = WeakReference(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Clears the reference only when the destroyed activity is the remembered one, so the
        // destruction of any other activity keeps the current one.
        if (current?.get() === activity) current = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
