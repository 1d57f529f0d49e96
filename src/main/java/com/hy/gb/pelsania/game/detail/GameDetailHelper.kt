/*
 * Downloads detail-page videos into cache files named from their url, at most one job per url, and
 * reports each finish or failure on videoLoadResult. reset cancels running jobs and deletes the
 * cache.
 */
package com.hy.gb.pelsania.game.detail

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.hy.gb.pelsania.App
import com.hy.gb.pelsania.game.startup.AppDownloader
import com.hy.gb.pelsania.utils.Logger
import java.io.File
import java.util.Collections
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/** The cache of game detail videos: each is downloaded once into a cache file. */
object GameDetailHelper {
    /**
     * completed and failed are opposite; videoUrl tells observers which video ended.
     */
    data class VideoLoadResult(val videoUrl: String?, val completed: Boolean, val failed: Boolean)

    val videoLoadResult = MutableLiveData<VideoLoadResult>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Synchronized, since download adds on the caller's thread while jobs remove on IO.
     */
    private val loading = Collections.synchronizedSet(HashSet<String>())

    private fun cacheDir(context: Context) = File(context.cacheDir, "game_video")

    /**
     * A name-based UUID of the url, so the same url always maps to the same file.
     */
    fun getVideoFile(context: Context, videoUrl: String?): File =
        File(cacheDir(context), UUID.nameUUIDFromBytes(videoUrl.orEmpty().toByteArray()).toString() + ".mp4")

    fun isVideoDownloaded(videoUrl: String, url: String?): Boolean = getVideoFile(App.instance, videoUrl).isFile

    /** Starts the download unless the video is cached or already loading; the result goes to videoLoadResult. */
    fun download(context: Context, videoUrl: String) {
        val file = getVideoFile(context, videoUrl)
        // add returns false for a url that is already loading, which drops the duplicate request.
        if (file.isFile || !loading.add(videoUrl)) return
        scope.launch {
            // fetch writes a .tmp file first, so the isFile check is true only for a finished
            // video.
            val ok = runCatching { AppDownloader.fetch(videoUrl, file) }.onFailure(Logger::printError).isSuccess
            loading.remove(videoUrl)
            videoLoadResult.postValue(VideoLoadResult(videoUrl, ok, !ok))
        }
    }

    fun reset(context: Context) {
        scope.coroutineContext.cancelChildren()
        loading.clear()
        cacheDir(context).deleteRecursively()
    }
}
