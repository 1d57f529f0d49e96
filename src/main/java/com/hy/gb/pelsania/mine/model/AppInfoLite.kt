package com.hy.gb.pelsania.mine.model

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.TextView
import com.hy.gb.pelsania.va.AppResources
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** A game of the mine pages: from the virtual space (icon, apkPath) or the backend (iconUrl). */
class AppInfoLite(
    var pkgName: String?,
    var name: String?,
    var iconUrl: String?,
    var icon: Drawable?,
    var apkPath: String?
) {
    /** Reads the icon of the installed package and shows it on the main thread. */
    suspend fun loadIcon(context: Context, imageView: ImageView) {
        val drawable = icon ?: AppResources.getAppIcon(context, pkgName)
        icon = drawable
        withContext(Dispatchers.Main) { imageView.setImageDrawable(drawable) }
    }

    suspend fun loadName(context: Context, textView: TextView) {
        val label = name ?: AppResources.getAppLabel(context, pkgName)
        name = label
        withContext(Dispatchers.Main) { textView.text = label }
    }
}
