/*
 * Connects to a host service through a content provider, forwards queries and reports to it, and
 * sends actions to the app callback held by VaCore. Each host call first runs getVaHost, which
 * fetches a binder through the provider's call method and wraps it as a VaHostService. When that
 * yields null, every wrapper falls back to a default value or does nothing. Video ads use a round
 * trip: showVideoAd sends a STATUS_ONE action carrying a callback's identity hash and stores the
 * callback. onHostEvent later matches the STATUS_TWO reply by that hash and invokes the callback.
 */
package com.hy.gb.pelsania.va

import android.content.ContentProviderClient
import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import vahost.VaHostService
import com.hy.gb.pelsania.utils.Logger
import com.hy.gb.pelsania.va.VaEventKeys.KEY_IS_FORCE_SHOW_AD
import com.hy.gb.pelsania.va.VaEventKeys.KEY_IS_LANDSCAPE
import com.hy.gb.pelsania.va.VaEventKeys.KEY_IS_REWARD_AD
import com.hy.gb.pelsania.va.VaEventKeys.KEY_IS_VIDEO_AD_SHOW_SUCCESS
import com.hy.gb.pelsania.va.VaEventKeys.KEY_VIDEO_AD_CALLBACK_HASH
import com.hy.gb.pelsania.va.VaEventKeys.STATUS_ONE
import com.hy.gb.pelsania.va.VaEventKeys.STATUS_TWO
import com.hy.gb.pelsania.va.ad.VideoAdCallback
import engine.VaCore
import java.util.HashMap

object VaHostUtils {
    private const val VA_HOST_PROVIDER_AUTHORITY_SUFFIX = ".va_host"
    const val CONNECT_HOST_METHOD = "connect_host"
    const val KEY_VA_HOST = "va_host"

    /**
     * A new unstable provider client is acquired on every call and released in finally. A missing
     * provider or binder leads to a null result, and any Throwable is logged and also yields null.
     */
    private fun getVaHost(context: Context): VaHostService? {
        var client: ContentProviderClient? = null
        try {
            val uri = Uri.parse("content://com.hy.gb.pelsania.jqyxhz$VA_HOST_PROVIDER_AUTHORITY_SUFFIX")
            client = context.contentResolver.acquireUnstableContentProviderClient(uri)
            return VaHostService.Stub.asInterface(client?.call(CONNECT_HOST_METHOD, null, null)?.getBinder(KEY_VA_HOST))
        } catch (e: Throwable) {
            Logger.printError(e)
        } finally {
            releaseQuietly(client)
        }
        return null
    }

    @JvmStatic
    fun isAscribe(context: Context): Boolean {
        return getVaHost(context)?.isAscribe() ?: false
    }

    @JvmStatic
    fun getExtDex(context: Context): String? {
        return getVaHost(context)?.getExtDex()
    }

    fun getVideoAdCd(context: Context): Long {
        return getVaHost(context)?.getVideoAdInterval(context.packageName) ?: 0
    }

    fun postVaAppDuration(context: Context, startTime: Long) {
        getVaHost(context)?.postVaAppDuration(context.packageName, startTime)
    }

    fun postOnLine(context: Context) {
        getVaHost(context)?.postOnline()
    }

    fun recordVaCrash(context: Context, pkgName: String, version: String, throwable: Throwable) {
        getVaHost(context)?.recordVaCrash(
            pkgName, version,
            throwable.toString(), Log.getStackTraceString(throwable)
        )
    }

    @JvmStatic
    fun postAdECPM(context: Context, adType: String, ecpm: Double) {
        getVaHost(context)?.postAdECPM(adType, ecpm)
    }

    private fun releaseQuietly(client: ContentProviderClient?) {
        if (client != null) {
            try {
                // ContentProviderClient.close exists from API 24 (N) onward; older releases use
                // release instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    client.close()
                } else {
                    client.release()
                }
            } catch (t: Exception) {
                Logger.printError(t)
            }
        }
    }

    @JvmStatic
    fun showToast(content: String) {
        // The object returned by VaCore.getInstance().appCallback must be a VaAppCallback,
        // otherwise the cast throws ClassCastException.
        val appCallback: VaAppCallback = VaCore.getInstance().appCallback as VaAppCallback
        // When currentActivity returns null no toast is shown; otherwise the toast is posted to
        // that activity's UI thread.
        val hostAct = appCallback.currentActivity()
        hostAct?.runOnUiThread {
            Toast.makeText(hostAct, content, Toast.LENGTH_SHORT).show()
        }
    }

    fun notifyHostBind(context: Context) {
        val appCallback: VaAppCallback = VaCore.getInstance().appCallback as VaAppCallback
        // Sends action code 0 with no Bundle, the same value as STATUS_NONE.
        appCallback.sendAction(context, 0)
    }

    @JvmStatic
    fun showVideoAd(
        context: Context,
        isForceShowAd: Boolean,
        isRewardAd: Boolean,
        callback: VideoAdCallback? = null
    ) {
        val appCallback: VaAppCallback = VaCore.getInstance().appCallback as VaAppCallback
        val bundle = Bundle().apply {
            // Orientation is read from the given context's current configuration, so the host
            // learns whether the caller is in landscape.
            val isLandscape =
                context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            putBoolean(KEY_IS_LANDSCAPE, isLandscape)
            putBoolean(KEY_IS_FORCE_SHOW_AD, isForceShowAd)
            putBoolean(KEY_IS_REWARD_AD, isRewardAd)

            callback?.let {
                // The identity hash keys the callback in videoAdCallbackMap and travels in the
                // Bundle so the host's reply can name it; without a callback the hash key is left
                // out of the Bundle.
                val callbackHash = System.identityHashCode(callback)
                putInt(KEY_VIDEO_AD_CALLBACK_HASH, callbackHash)
                videoAdCallbackMap[callbackHash] = callback
            }
        }
        appCallback.sendAction(context, STATUS_ONE, bundle)
    }

    /**
     * Maps an identity hash to the callback waiting for the host's STATUS_TWO reply; the reply
     * removes it.
     */
    private val videoAdCallbackMap = HashMap<Int, VideoAdCallback>()

    fun onHostEvent(eventCode: Int, data: Bundle?) {
        Logger.d("onHostEvent: code = $eventCode, data = $data")
        // Only STATUS_TWO is handled. The callback is removed before it is called, so each stored
        // callback fires at most once, and a hash that is not in the map finds nothing.
        if (eventCode == STATUS_TWO) {
            val isShowSuccess = data?.getBoolean(KEY_IS_VIDEO_AD_SHOW_SUCCESS)!!
            val callbackHash = data.getInt(KEY_VIDEO_AD_CALLBACK_HASH, 0)
            val callback = videoAdCallbackMap.remove(callbackHash)
            callback?.onAdEnd(isShowSuccess)
        }
    }
}
