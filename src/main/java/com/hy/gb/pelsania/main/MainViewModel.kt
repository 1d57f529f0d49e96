/*
 * Loads the game categories into LiveData for the main screen, and fetches hot games on demand.
 */
package com.hy.gb.pelsania.main

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.GameApi
import com.hy.gb.pelsania.api.model.GameCategory
import com.hy.gb.pelsania.api.model.GameInfo
import kotlinx.coroutines.launch

class MainViewModel : ViewModel() {
    val categories = MutableLiveData<List<GameCategory>>()

    fun loadCategories(context: Context) {
        val app = context.applicationContext
        viewModelScope.launch {
            val result = GameApi.getCategories(app)
            // A failed call or missing data leaves the last list in place, so observers get no
            // update.
            if (result.success) result.data?.data?.let { categories.value = it }
        }
    }

    /**
     * Returns null when the response carries no data.
     */
    suspend fun loadHotGames(context: Context): List<GameInfo>? = GameApi.getHotGames(context).data?.data
}
