/*
 * Declares the host calls a game may make, plus a Stub base that registers itself under DESCRIPTOR
 * so asInterface can recover it in the same process.
 */
package vahost

import android.os.Binder
import android.os.IBinder
import android.os.IInterface

/** The host's service for games in the virtual space (a local binder, served by VaHostProvider). */
interface VaHostService : IInterface {
    fun isAscribe(): Boolean
    fun getExtDex(): String?
    fun getVideoAdInterval(pkg: String): Long
    fun postVaAppDuration(pkg: String, startTime: Long)
    fun postOnline()
    fun recordVaCrash(pkg: String, version: String, error: String, stack: String)
    fun postAdECPM(adType: String, ecpm: Double)

    abstract class Stub : Binder(), VaHostService {
        init {
            attachInterface(this, DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        companion object {
            const val DESCRIPTOR = "vahost.VaHostService"

            /**
             * Returns null for a null binder or one from another process, since only a local
             * binder answers queryLocalInterface.
             */
            @JvmStatic
            fun asInterface(binder: IBinder?): VaHostService? = binder?.queryLocalInterface(DESCRIPTOR) as? VaHostService
        }
    }
}
