/*
 * Downloads a game's apk into a file under filesDir named from its url, then installs and launches
 * it in the VaCore virtual space. One download job is tracked at a time: startDownload cancels the
 * previous job, and cancel stops it and deletes its partial file. Each update is posted twice, as
 * DownloadState and as DownloadInfo, by postValue because the work runs on IO. installApp installs
 * from the downloaded apk or the device's copy when the virtual space lacks the package, then
 * launches it.
 */
package com.hy.gb.pelsania.game.startup

import android.app.Activity
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import androidx.lifecycle.MutableLiveData
import com.hy.gb.pelsania.game.model.AppInfo
import com.hy.gb.pelsania.mine.model.AppInfoLite
import com.hy.gb.pelsania.utils.Logger
import com.hy.gb.pelsania.va.VaManager
import engine.VaCore
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Downloads a game's apk into app storage and installs it into the virtual space. */
object AppDownloader {
    class DownloadState(val app: AppInfo, var progress: Int, var finished: Boolean = false, var reported: Boolean = false)

    class DownloadInfo(
        val appInfo: AppInfo, val progress: Int, val finished: Boolean = false,
        var handled: Boolean = false, val message: String? = null
    )

    /**
     * Both carry the same progress; DownloadInfo also carries the error or cancel message.
     */
    val downloadState = MutableLiveData<DownloadState>()
    val downloadInfo = MutableLiveData<DownloadInfo>()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * job and current describe the download in flight; startDownload and cancel replace them.
     */
    private var job: Job? = null
    private var current: AppInfo? = null

    private fun apkFile(context: Context, appInfo: AppInfo): File {
        // The name is a name-based UUID of the apk url, or else of the package name, so a game
        // always maps to the same file and a finished file is reused.
        val key = appInfo.apkUrl ?: appInfo.packageName ?: ""
        return File(File(context.filesDir, "apk"), UUID.nameUUIDFromBytes(key.toByteArray()).toString() + ".apk")
    }

    private fun post(app: AppInfo, progress: Int, finished: Boolean = false, message: String? = null, handled: Boolean = false) {
        downloadState.postValue(DownloadState(app, progress, finished, handled))
        downloadInfo.postValue(DownloadInfo(app, progress, finished, handled, message))
    }

    /** Fetches [url] into [target] (through a temporary file), reporting whole percents. */
    internal suspend fun fetch(url: String, target: File, onProgress: ((Int) -> Unit)? = null) {
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.connectTimeout = 15000
        conn.readTimeout = 30000
        try {
            // A status outside 2xx throws, which startDownload reports as a finished failure.
            if (conn.responseCode !in 200..299) throw IOException("HTTP ${conn.responseCode} for $url")
            // Without a content length this is not positive, and progress stays 0.
            val total = conn.contentLengthLong
            // Writing to .tmp and renaming at the end means target exists only when complete,
            // which the isFile checks rely on.
            val tmp = File(target.path + ".tmp")
            target.parentFile?.mkdirs()
            conn.inputStream.use { input ->
                tmp.outputStream().use { out ->
                    val buf = ByteArray(16 * 1024)
                    var done = 0L
                    var last = -1
                    while (true) {
                        val n = input.read(buf)
                        if (n < 0) break
                        // Checking after each read lets a cancel stop the copy within one 16 KB
                        // chunk by throwing CancellationException.
                        currentCoroutineContext().ensureActive()
                        out.write(buf, 0, n)
                        done += n
                        // Example: 5,000,000 of 20,000,000 bytes gives 25. The cap at 99 leaves
                        // 100 for the completion post in startDownload.
                        val p = if (total > 0) (done * 100 / total).toInt().coerceAtMost(99) else 0
                        // Only a change of whole percent is reported, so progress is reported at
                        // most once per percent.
                        if (p != last) onProgress?.invoke(p).also { last = p }
                    }
                }
            }
            // renameTo signals failure by returning false, so it is turned into an exception here.
            if (!tmp.renameTo(target)) throw IOException("cannot move $tmp")
        } finally {
            // Runs on success, failure and cancellation alike.
            conn.disconnect()
        }
    }

    fun startDownload(context: Context, appInfo: AppInfo) {
        // A repeat request for the same apk url while its job runs is ignored; any other request
        // cancels the running job.
        if (job?.isActive == true && current?.apkUrl == appInfo.apkUrl) return
        job?.cancel()
        current = appInfo
        val file = apkFile(context, appInfo)
        // Posts 0 at once so observers show the new download before the network starts.
        post(appInfo, 0)
        job = scope.launch {
            try {
                val url = appInfo.apkUrl
                if (url.isNullOrEmpty()) throw IOException("no apk url")
                // A complete file already on disk skips the fetch and goes straight to 100.
                if (!file.isFile) fetch(url, file) { post(appInfo, it) }
                post(appInfo, 100, true)
            } catch (e: CancellationException) {
                // Cancellation is rethrown, not reported as a failure; cancel posts its own
                // result.
                throw e
            } catch (e: Throwable) {
                Logger.printError(e)
                // A failure posts finished with the last progress below 100, or else 0, and the
                // exception message.
                post(appInfo, downloadState.value?.progress?.takeIf { it < 100 } ?: 0, true, e.message)
            }
        }
    }

    /**
     * With no current download this only cancels the job and posts nothing.
     */
    fun cancel(context: Context) {
        job?.cancel()
        job = null
        val app = current ?: return
        current = null
        // Deletes only the .tmp file, so a completed apk stays on disk.
        File(apkFile(context, app).path + ".tmp").delete()
        post(app, 0, true, "canceled", true)
    }

    /** Whether the game is installed on the device itself. */
    fun isAppInstalled(context: Context, appInfo: AppInfo): Boolean = devicePackage(context, appInfo.packageName) != null

    private fun devicePackage(context: Context, pkg: String?): PackageInfo? {
        if (pkg.isNullOrEmpty()) return null
        return try {
            context.packageManager.getPackageInfo(pkg, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            // NameNotFoundException means the device has no such package.
            null
        }
    }

    /** The game's package, from the device or else from the downloaded apk. */
    fun getInstalledPackageInfo(context: Context, appInfo: AppInfo): PackageInfo? {
        devicePackage(context, appInfo.packageName)?.let { return it }
        val file = apkFile(context, appInfo)
        if (!file.isFile) return null
        // Archive info lacks the source paths; setting them lets loadIcon in getAppIcon read the
        // apk's resources.
        return context.packageManager.getPackageArchiveInfo(file.path, 0)?.also {
            it.applicationInfo.sourceDir = file.path
            it.applicationInfo.publicSourceDir = file.path
        }
    }

    fun getAppIcon(context: Context, appInfo: AppInfo): Drawable? =
        getInstalledPackageInfo(context, appInfo)?.applicationInfo?.loadIcon(context.packageManager)

    /** Whether the copy in the virtual space has this version code. */
    @Suppress("DEPRECATION")
    fun isVersionMatch(pkg: String, versionCode: Int): Boolean =
        VaCore.getInstance().getPackageInfo(pkg)?.versionCode == versionCode

    /** Installs the game into the virtual space from the downloaded apk or the device's copy. */
    fun install(context: Context, appInfo: AppInfo): Boolean {
        val file = apkFile(context, appInfo)
        // Prefers the downloaded apk, then the device's installed apk; with neither, nothing is
        // installed.
        val path = if (file.isFile) file.path else devicePackage(context, appInfo.packageName)?.applicationInfo?.sourceDir
        if (path == null) return false
        return VaManager.installApp(AppInfoLite(appInfo.packageName, appInfo.appName, appInfo.iconUrl, null, path), false)
    }

    /** Installs the game if needed, then launches it in the virtual space. */
    suspend fun installApp(activity: Activity, appInfo: AppInfo): Boolean {
        val pkg = appInfo.packageName
        if (pkg.isNullOrEmpty()) return false
        // Runs on IO; install is skipped when the virtual space already has the package.
        val installed = withContext(Dispatchers.IO) { VaCore.getInstance().isInstalled(pkg) || install(activity, appInfo) }
        // Launches only after the package is installed in the virtual space, either already or by
        // this call.
        return installed && VaManager.launchApp(activity, pkg)
    }
}
