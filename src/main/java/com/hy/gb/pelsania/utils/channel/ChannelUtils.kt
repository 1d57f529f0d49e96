package com.hy.gb.pelsania.utils.channel

import android.content.Context
import android.content.pm.PackageManager
import com.hy.gb.pelsania.R

object ChannelUtils {
    /** The packaged channel: manifest meta-data CHANNEL, else the channel string resource. */
    fun getChannel(context: Context): String {
        val meta = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        return meta?.get("CHANNEL")?.toString()?.takeIf { it.isNotEmpty() } ?: context.getString(R.string.channel)
    }
}
