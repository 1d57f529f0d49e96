/*
 * Holds the backend's ad settings as LiveData. load fetches them through GameApi and publishes
 * only a successful reply that has data.
 */
package com.hy.gb.pelsania.ad

import android.content.Context
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import api.GameApi

data class GameAdConfig(val adShowRow: Int = 0, val pageCapacity: Int = 0)

data class YunKongInfo(
    val initialScreenAd: Int = 0,
    val gameInitialScreenAd: Int = 0,
    val videoAdInterval: Long = 0,
    val gameAdConfig: GameAdConfig? = null
)

/** The cloud ad config, loaded from the backend at start. */
object AdConfig {
    val yunKongInfo = MutableLiveData<YunKongInfo>()

    suspend fun load(context: Context) {
        val result = GameApi.getAdConfig(context)
        val info = result.data?.data ?: return
        if (!result.success) return
        // On the main thread the value is set directly so observers see it at once; other threads
        // must use postValue.
        if (Looper.myLooper() == Looper.getMainLooper()) yunKongInfo.value = info else yunKongInfo.postValue(info)
    }
}
