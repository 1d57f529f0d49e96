/*
 * Colors the status bar and holds the hide-mode flag and password in Records, with hideModeState
 * mirroring the flag for observers. setHideMode writes the Record and the LiveData together.
 * CalculatorActivity reads the password through passwordKey.
 */
package com.hy.gb.pelsania.utils

import android.app.Activity
import android.graphics.Color
import android.os.Looper
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.hy.record.Record
import com.hy.record.RecordLocation

/** Status bar styling and the hide mode (the calculator face guarded by a password). */
object StatusBarUtils {
    const val hideModeKey = "hide_mode"
    const val passwordKey = "hide_mode_password"

    private val hideModeRecord = Record(RecordLocation.APK, hideModeKey, Boolean::class.java)
    private val passwordRecord = Record(RecordLocation.APK, passwordKey, String::class.java)

    val config: LiveData<Boolean> = MutableLiveData(true)

    /**
     * Starts from the stored flag; a missing value counts as off.
     */
    val hideModeState: MutableLiveData<Boolean> = MutableLiveData(hideModeRecord.get() == true)

    fun setStatusBar(activity: Activity, light: Boolean) {
        activity.window.statusBarColor = if (light) Color.WHITE else Color.BLACK
        // A light status bar gets dark icons, so they stay readable on white.
        WindowInsetsControllerCompat(activity.window, activity.window.decorView).isAppearanceLightStatusBars = light
    }

    fun setHideMode(enabled: Boolean) {
        hideModeRecord.set(enabled)
        // Sets directly on the main thread and posts otherwise, as LiveData requires.
        if (Looper.myLooper() == Looper.getMainLooper()) hideModeState.value = enabled else hideModeState.postValue(enabled)
    }

    fun setPasswordEnabled(enabled: Boolean) {
        if (!enabled) {
            passwordRecord.set(null)
            setHideMode(false)
        }
    }
}
