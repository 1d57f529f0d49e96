package com.hy.gb.pelsania.va

import android.content.Context
import com.hy.gb.pelsania.mine.model.AppInfoLite
import engine.VaCore

/** Installs and launches games in the virtual space. */
object VaManager {
    /** Installs a copy of app.apkPath; with [launch] the game is started right after. */
    fun installApp(app: AppInfoLite, launch: Boolean): Boolean {
        val path = app.apkPath ?: return false
        val info = VaCore.getInstance().installPackage(path) ?: return false
        return !launch || launchApp(null, info.packageName)
    }

    fun launchApp(context: Context?, pkg: String?): Boolean {
        val launched = VaCore.getInstance().launchApp(context, pkg)
        if (launched) VirtualApp.onLaunched(pkg)
        return launched
    }

    fun getInstalledApps(context: Context): List<AppInfoLite> = VaCore.getInstance().getInstalledPackages().map {
        val app = it.applicationInfo
        AppInfoLite(it.packageName, app.loadLabel(context.packageManager).toString(), null,
            app.loadIcon(context.packageManager), app.sourceDir)
    }
}
