package com.hy.gb.pelsania.va

import android.content.Context
import android.graphics.drawable.Drawable
import engine.VaCore

/** Icon and label of a package installed in the virtual space. */
object AppResources {
    fun getAppIcon(context: Context, pkg: String?): Drawable? =
        VaCore.getInstance().getPackageInfo(pkg)?.applicationInfo?.loadIcon(context.packageManager)

    fun getAppLabel(context: Context, pkg: String?): String? =
        VaCore.getInstance().getPackageInfo(pkg)?.applicationInfo?.loadLabel(context.packageManager)?.toString()
}
