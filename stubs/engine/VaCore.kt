// Stand-in for the virtual-app engine (VaCore of the host program that runs game APKs inside this app;
// not rebuilt). It keeps installed packages as APK copies under files/va_apps and "launches" a game by
// recording it as running and opening the host's preview screen, as the engine does before the game shows.
package engine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import java.io.File

class VaCore private constructor() {
    /** The game last launched and not stopped since. */
    var runningPackage: String? = null
        private set

    /** The device's start permission for the engine's plugin (granted unless a test says otherwise). */
    var pluginPermission = true

    private var appContext: Context? = null
    private val context: Context
        get() = appContext ?: error("engine not initialised: call init(context, callback)")

    /** The app callback the host registered through init(). */
    var appCallback: Any? = null
        private set

    /** Called once by the application at start: the host's context and its app callback. */
    fun init(context: Context, appCallback: Any?) {
        appContext = context.applicationContext
        this.appCallback = appCallback
    }

    private fun apk(pkg: String) = File(File(context.filesDir, "va_apps").apply { mkdirs() }, "$pkg.apk")

    fun isInstalled(pkg: String?): Boolean = !pkg.isNullOrEmpty() && apk(pkg).isFile

    /** Copies the APK into the engine; null when it can't be read as a package. */
    fun installPackage(apkPath: String): PackageInfo? {
        val info = context.packageManager.getPackageArchiveInfo(apkPath, 0) ?: return null
        File(apkPath).copyTo(apk(info.packageName), true)
        return getPackageInfo(info.packageName)
    }

    fun uninstallPackage(pkg: String?): Boolean {
        if (pkg == runningPackage) runningPackage = null
        return !pkg.isNullOrEmpty() && apk(pkg).delete()
    }

    fun getPackageInfo(pkg: String?, flags: Int = 0): PackageInfo? {
        if (pkg == null || !isInstalled(pkg)) return null
        val path = apk(pkg).path
        return context.packageManager.getPackageArchiveInfo(path, flags)?.also {
            it.applicationInfo.sourceDir = path
            it.applicationInfo.publicSourceDir = path
        }
    }

    fun getInstalledPackages(): List<PackageInfo> =
        File(context.filesDir, "va_apps").listFiles().orEmpty().filter { it.extension == "apk" }
            .mapNotNull { getPackageInfo(it.nameWithoutExtension) }

    fun launchApp(from: Context?, pkg: String?): Boolean {
        val info = getPackageInfo(pkg, PackageManager.GET_ACTIVITIES) ?: return false
        val activity = info.activities?.firstOrNull() ?: ActivityInfo().apply {
            packageName = info.packageName
            name = info.packageName
        }
        activity.applicationInfo = info.applicationInfo
        runningPackage = info.packageName
        val starter = from ?: context
        val intent = Intent().setClassName(starter, PREVIEW_ACTIVITY)
            .putExtra("_VA_|activity_info", activity)
            .putExtra("_VA_|user_id", 0)
        if (starter !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        starter.startActivity(intent)
        return true
    }

    fun killAllApps() {
        runningPackage = null
    }

    companion object {
        /** The host package and the package of the engine's 64-bit extension plugin. */
        const val PACKAGE_NAME = "com.hy.gb.pelsania.jqyxhz"
        const val EXT_PACKAGE_NAME = "com.hy.gb.pelsania.jqyxhz.ext"
        private const val PREVIEW_ACTIVITY = "com.hy.gb.pelsania.va.VaPreviewActivity"

        @get:JvmName("instanceOf")
        val instance = VaCore()

        @JvmStatic
        fun getInstance(): VaCore = instance
    }
}
