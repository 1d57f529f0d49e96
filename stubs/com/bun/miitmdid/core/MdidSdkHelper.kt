// Stand-in for the MSA device advertising-id SDK: supplies the device's ANDROID_ID as the oaid, calling the listener once.
package com.bun.miitmdid.core

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier

object MdidSdkHelper {
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun InitSdk(context: Context, logOn: Boolean, listener: IIdentifierListener): Int {
        val id = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        listener.onSupport(id != null, object : IdSupplier {
            override val oaid: String? = id
        })
        return 0
    }
}
