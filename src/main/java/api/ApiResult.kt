/*
 * Outcome of one backend call: a success flag, the parsed reply or error text.
 */
package api

import com.hy.gb.pelsania.api.model.GameApiResult

data class ApiResult<T>(val success: Boolean, val data: GameApiResult<T>? = null, val error: String? = null)
