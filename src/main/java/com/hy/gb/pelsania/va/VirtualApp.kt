/*
 * Checks plugin permission and install state, and gives app icons and labels. It also holds at
 * most one pending start callback, which VaManager.launchApp fires through onLaunched after a
 * launch succeeds.
 */
package com.hy.gb.pelsania.va

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import com.hy.gb.pelsania.game.model.AppInfo
import engine.VaCore

object VirtualApp {
    private var pendingStart: Pair<String?, () -> Unit>? = null

    fun hasPermission(): Boolean = VaCore.getInstance().pluginPermission

    fun isInstalled(pkg: String?): Boolean = VaCore.getInstance().isInstalled(pkg)

    fun getAppIcon(context: Context, pkg: String?): Drawable? = AppResources.getAppIcon(context, pkg)

    fun getAppLabel(context: Context, pkg: String?): String? = AppResources.getAppLabel(context, pkg)

    /** False while the plugin may not start; otherwise [onStarted] runs on the main thread once the game launches. */
    fun tryStartPlugin(activity: Activity, appInfo: AppInfo, onStarted: () -> Unit): Boolean {
        if (!hasPermission()) return false
        // Replaces any earlier pending start; the callback is run through the activity's UI
        // thread.
        pendingStart = appInfo.packageName to { activity.runOnUiThread(onStarted) }
        return true
    }

    internal fun onLaunched(pkg: String?) {
        val pending = pendingStart ?: return
        // A null pending package matches any launch; otherwise only the same package fires it. The
        // pending start is cleared before the callback runs, so it fires once.
        if (pending.first != null && pending.first != pkg) return
        pendingStart = null
        pending.second()
    }
}
