/*
 * Holds the three lists of the mine pages as LiveData and fills each one on request. My games come
 * from VaManager on the IO dispatcher. Collections and likes come from GameApi and are reduced to
 * AppInfoLite with only package, name and icon url.
 */
package com.hy.gb.pelsania.mine

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import api.ApiResult
import api.GameApi
import com.hy.gb.pelsania.api.model.GameInfo
import com.hy.gb.pelsania.mine.model.AppInfoLite
import com.hy.gb.pelsania.va.VaManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** My games from the virtual space; my collections and likes from the backend. */
class GameManageViewModel(app: Application) : AndroidViewModel(app) {
    val myGames = MutableLiveData<List<AppInfoLite>>()
    val myCollections = MutableLiveData<List<AppInfoLite>>()
    val myLikes = MutableLiveData<List<AppInfoLite>>()

    fun loadMyGames(context: Context) {
        val appContext = context.applicationContext
        // postValue is used because the value is set off the main thread.
        viewModelScope.launch(Dispatchers.IO) { myGames.postValue(VaManager.getInstalledApps(appContext)) }
    }

    fun loadMyCollections() = loadGames(myCollections) { GameApi.getMyCollections(getApplication()) }

    fun loadMyLikes() = loadGames(myLikes) { GameApi.getMyLikes(getApplication()) }

    private fun loadGames(target: MutableLiveData<List<AppInfoLite>>, fetch: suspend () -> ApiResult<List<GameInfo>>) {
        viewModelScope.launch {
            // Missing data, as on a failed call, gives an empty list, so the page is cleared
            // rather than left stale.
            val games = fetch().data?.data ?: emptyList()
            target.value = games.map { AppInfoLite(it.pkgName, it.name, it.iconUrl, null, null) }
        }
    }
}
