/*
 * Talks to the game backend over HttpURLConnection. Every public method goes through call, which
 * runs on the IO dispatcher. It builds the url from baseUrl or the backend_url resource, with a
 * query that always carries device_id, and parses the reply with Gson into a GameApiResult of the
 * requested type. A call succeeds only on HTTP 200 with code 0 in the body. Every other outcome,
 * exceptions included, returns an ApiResult with success false and error text, so callers check
 * success rather than catch.
 */
package api

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hy.gb.pelsania.R
import com.hy.gb.pelsania.ad.YunKongInfo
import com.hy.gb.pelsania.api.model.ActiveChannel
import com.hy.gb.pelsania.api.model.AppUpdateInfo
import com.hy.gb.pelsania.api.model.GameApiResult
import com.hy.gb.pelsania.api.model.GameCategory
import com.hy.gb.pelsania.api.model.GameInfo
import com.hy.gb.pelsania.api.model.GamePolicy
import com.hy.gb.pelsania.utils.AppInfoUtils
import com.hy.gb.pelsania.utils.DeviceUtils
import com.hy.gb.pelsania.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** The game backend's calls; each sends the device id and never throws. */
object GameApi {
    /** Overrides R.string.backend_url when set. */
    var baseUrl: String? = null
    private val gson = Gson()

    /**
     * Builds the List-of-type Type that Gson needs to build real element objects, which a bare
     * class literal loses to erasure.
     */
    private fun listType(type: Type): Type = TypeToken.getParameterized(List::class.java, type).type

    private suspend fun <T> call(context: Context, path: String, type: Type, query: Map<String, Any?> = emptyMap(), body: Any? = null): ApiResult<T> =
        withContext(Dispatchers.IO) {
            try {
                // Trailing slashes are trimmed so the joined url has exactly one slash before
                // path.
                val base = (baseUrl ?: context.getString(R.string.backend_url)).trimEnd('/')
                // device_id is added last, so it replaces any device_id key in query. Null values
                // become empty strings, and only the values are url-encoded, not the keys.
                val q = (query + ("device_id" to DeviceUtils.getDeviceId2())).entries
                    .joinToString("&") { "${it.key}=${URLEncoder.encode(it.value?.toString() ?: "", "UTF-8")}" }
                val conn = URL("$base/$path?$q").openConnection() as HttpURLConnection
                conn.connectTimeout = 10_000
                conn.readTimeout = 15_000
                // A body turns the request into a JSON POST; without one the connection's default
                // GET is used.
                if (body != null) {
                    conn.requestMethod = "POST"
                    conn.doOutput = true
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    conn.outputStream.use { it.write(gson.toJson(body).toByteArray()) }
                }
                // Any status other than 200 fails here, before the body is read.
                if (conn.responseCode != HttpURLConnection.HTTP_OK) return@withContext ApiResult(false, error = "HTTP ${conn.responseCode}")
                val text = conn.inputStream.bufferedReader().use { it.readText() }
                // Parameterizing GameApiResult with type makes Gson build data as T, for example a
                // List of GameInfo, rather than generic maps.
                val result: GameApiResult<T> = gson.fromJson(text, TypeToken.getParameterized(GameApiResult::class.java, type).type)
                // A body code other than 0 fails with the body's msg as error, but the parsed
                // result is still returned.
                ApiResult(result.code == 0, result, if (result.code == 0) null else result.msg)
            } catch (e: Exception) {
                // Every exception is logged with the path and turned into an error result, so
                // these methods never throw to callers.
                Logger.e("api $path: $e")
                ApiResult(false, error = e.message ?: e.toString())
            }
        }

    suspend fun getPolicyList(context: Context): ApiResult<List<GamePolicy>> = call(context, "api/policy/list", listType(GamePolicy::class.java))

    suspend fun getAdConfig(context: Context): ApiResult<YunKongInfo> = call(context, "api/ad/config", YunKongInfo::class.java)

    suspend fun checkUpdate(context: Context): ApiResult<AppUpdateInfo> =
        call(context, "api/app/update", AppUpdateInfo::class.java, mapOf("version_code" to AppInfoUtils.getVersionCode(context)))

    suspend fun getCategories(context: Context): ApiResult<List<GameCategory>> = call(context, "api/game/categories", listType(GameCategory::class.java))

    suspend fun getHotGames(context: Context): ApiResult<List<GameInfo>> = call(context, "api/game/hot", listType(GameInfo::class.java))

    suspend fun getGameDetail(context: Context, pkgName: String): ApiResult<GameInfo> =
        call(context, "api/game/detail", GameInfo::class.java, mapOf("pkg" to pkgName))

    suspend fun getMyCollections(context: Context): ApiResult<List<GameInfo>> = call(context, "api/user/collections", listType(GameInfo::class.java))

    suspend fun getMyLikes(context: Context): ApiResult<List<GameInfo>> = call(context, "api/user/likes", listType(GameInfo::class.java))

    suspend fun postEvent(context: Context, name: String, params: Map<String, Any?> = emptyMap()): ApiResult<Any> =
        call(context, "api/event", Any::class.java, body = mapOf("name" to name, "params" to params))

    suspend fun getActiveChannel(context: Context): ApiResult<ActiveChannel> = call(context, "api/channel/active", ActiveChannel::class.java)
}
