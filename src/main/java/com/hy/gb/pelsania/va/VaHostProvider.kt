/*
 * Hands games in the virtual space an in-process binder. Its methods answer from local state and
 * pass their reports on to EventReporter. A client calls call() with
 * VaHostUtils.CONNECT_HOST_METHOD and gets back a Bundle that holds the binder under
 * VaHostUtils.KEY_VA_HOST. The provider's table operations do nothing: they return null or 0.
 */
package com.hy.gb.pelsania.va

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.hy.gb.pelsania.ad.AdConfig
import com.hy.gb.pelsania.ascribe.AscribeManager
import com.hy.gb.pelsania.event.EventReporter
import vahost.VaHostService

/** Serves the host binder that games in the virtual space reach through VaHostUtils. */
class VaHostProvider : ContentProvider() {
    /**
     * One binder instance is built with the provider, and every connect hands out that same
     * instance, so all clients share it.
     */
    private val host = object : VaHostService.Stub() {
        override fun isAscribe(): Boolean = AscribeManager.isAgreed()

        // No extension dex ships with this host.
        override fun getExtDex(): String? = null

        // Falls back to 0 while the remote config has no value yet.
        override fun getVideoAdInterval(pkg: String): Long = AdConfig.yunKongInfo.value?.videoAdInterval ?: 0

        override fun postVaAppDuration(pkg: String, startTime: Long) {
            // The duration is measured with this side's clock: a startTime of 1000 read at 61000
            // reports 60000 ms.
            EventReporter.report("va_app_duration", mapOf("pkg" to pkg, "duration" to System.currentTimeMillis() - startTime))
        }

        override fun postOnline() {
            EventReporter.report("va_online")
        }

        override fun recordVaCrash(pkg: String, version: String, error: String, stack: String) {
            EventReporter.report("va_crash", mapOf("pkg" to pkg, "version" to version, "error" to error, "stack" to stack))
        }

        override fun postAdECPM(adType: String, ecpm: Double) {
            EventReporter.report("ad_ecpm", mapOf("type" to adType, "ecpm" to ecpm))
        }
    }

    /**
     * Any other method name gets null, so callers must check the bundle before they read the
     * binder.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? =
        if (method == VaHostUtils.CONNECT_HOST_METHOD) Bundle().apply { putBinder(VaHostUtils.KEY_VA_HOST, host) } else null

    override fun onCreate(): Boolean = true
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
