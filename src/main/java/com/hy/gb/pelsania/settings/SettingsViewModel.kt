/*
 * Holds settings-screen state: a loading flag from AppConfig, UpdateManager's update info, and
 * getters for the version name, support contact and cache status.
 */
package com.hy.gb.pelsania.settings

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.hy.gb.pelsania.api.model.AppUpdateInfo
import com.hy.gb.pelsania.update.UpdateManager
import com.hy.gb.pelsania.utils.AppInfoUtils
import config.AppConfig

class SettingsViewModel : ViewModel() {
    val loadingState: MutableLiveData<Boolean> = AppConfig.createLoadingState()
    /**
     * This is UpdateManager's own LiveData object, so any update info posted there reaches this
     * screen's observers.
     */
    val updateInfo: MutableLiveData<AppUpdateInfo> = UpdateManager.updateInfo
    fun getVersionName(context: Context) = AppInfoUtils.getVersionName(context)
    fun getSupportEmail() = "support@mail.example"
    fun isCached() = AppConfig.isCached
}
