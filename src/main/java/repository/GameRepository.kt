/*
 * Passes the active channel request for the given context to GameApi and returns its ApiResult
 * directly.
 */
package repository

import android.content.Context
import api.ApiResult
import api.GameApi
import com.hy.gb.pelsania.api.model.ActiveChannel

object GameRepository {
    suspend fun fetchActiveChannel(context: Context): ApiResult<ActiveChannel> = GameApi.getActiveChannel(context)
}
