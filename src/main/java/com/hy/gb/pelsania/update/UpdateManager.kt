/*
 * Fetches update info from the backend into LiveData and tracks whether the prompt was shown this
 * run; UpdatePop reads and sets that flag.
 */
package com.hy.gb.pelsania.update

import android.content.Context
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import api.GameApi
import com.hy.gb.pelsania.api.model.AppUpdateInfo

/** The app's update check against the backend; the prompt shows once a run. */
object UpdateManager {
    val updateInfo = MutableLiveData<AppUpdateInfo>()
    /**
     * Volatile, so a write on one thread is seen on the others.
     */
    @Volatile
    internal var shown = false

    suspend fun check(context: Context) {
        val result = GameApi.checkUpdate(context)
        val info = result.data?.data ?: return
        if (!result.success) return
        // Sets directly on the main thread and posts otherwise, since LiveData.setValue works only
        // on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) updateInfo.value = info else updateInfo.postValue(info)
    }

    fun canShow() = !shown

    fun reset(context: Context) {
        shown = false
        updateInfo.postValue(null)
    }
}
