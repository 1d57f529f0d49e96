/*
 * Drives app screens under Robolectric the way the system would. Constructing it starts a
 * BackendServer and aims GameApi and GameSearcher at it. launch() builds a screen, and next()
 * turns the last intent a tracked screen started into the next screen. idle() and waitFor() pump
 * the main looper in wall-clock time so background work can land. Call stop() at the end.
 */
package com.hy.gb.pelsania

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import api.GameApi
import backend.BackendServer
import com.pelsania.search.GameSearcher
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAppTask
import java.awt.image.BufferedImage
import java.io.File
import java.nio.file.Files
import javax.imageio.ImageIO

/** Plays the system for the app under Robolectric: the backend stand-in, the launcher's task, started screens. */
class AppRun {
    val context: Context = RuntimeEnvironment.getApplication()
    /**
     * The URLs are static, so each AppRun re-aims them at its own server before any screen can
     * make a request.
     */
    val server = BackendServer.start(0).also {
        GameApi.baseUrl = it.base
        GameSearcher.SEARCH_URL = it.base + "search?k="
        GameSearcher.GAME_BASE_URL = it.base + "game/"
    }
    val activities = mutableListOf<Activity>()

    /**
     * One recent task holding one activity is registered first, so ActivityManager.appTasks
     * reports it while the screen starts; after setup() the screen is recorded and the looper
     * idled.
     */
    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(context, cls)): T {
        val task = ShadowAppTask.newInstance()
        shadowOf(task).setTaskInfo(ActivityManager.RecentTaskInfo().apply { numActivities = 1 })
        shadowOf(context.getSystemService(ActivityManager::class.java)).setAppTasks(listOf(task))
        return Robolectric.buildActivity(cls, intent).setup().get().also { activities += it; idle() }
    }

    /** Starts the screen the app asked for last, as the system would; null when it asked for none. */
    fun next(): Activity? {
        // nextStartedActivity consumes the intent, so each start is launched once; starts made
        // from the Application are the fallback when no tracked screen has one.
        val intent = activities.asReversed().firstNotNullOfOrNull { shadowOf(it).nextStartedActivity }
            ?: shadowOf(context as android.app.Application).nextStartedActivity ?: return null
        // The component must name an Activity class; an intent without a component fails on the
        // !!.
        @Suppress("UNCHECKED_CAST")
        return launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    /**
     * Pumps at least once even for ms = 0, sleeping 10 ms of real time per pass so other threads
     * can post; idle(300) keeps pumping for about 300 ms.
     */
    fun idle(ms: Long = 0) {
        val end = System.currentTimeMillis() + ms
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
    }

    /**
     * A condition already true returns at once; each miss pumps for 20 ms, and once timeoutMs of
     * real time has passed an IllegalStateException ends the wait.
     */
    fun waitFor(timeoutMs: Long = 10_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle(20)
        }
    }

    fun <T : View> find(activity: Activity, id: Int): T? = activity.window.decorView.findViewById(id)

    fun screenshot(activity: Activity, name: String): File {
        val view = activity.window.decorView
        // Both sides are raised to at least 1 because a Bitmap cannot be 0 wide or high, as
        // happens before layout.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return File("target/screens/$name.png").also { f ->
            f.parentFile.mkdirs()
            f.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    fun stop() = server.stop()

    companion object {
        /** A real APK [dir]/[pkg].apk packed by aapt: the manifest (package, versionCode, label) and a one-colour icon. */
        fun buildApk(dir: File, pkg: String, label: String, versionCode: Int = 1): File = File(dir.apply { mkdirs() }, "$pkg.apk").also { out ->
            val src = Files.createTempDirectory("apk").toFile().apply { File(this, "res/drawable").mkdirs() }
            val img = BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB).apply { setRGB(0, 0, 48, 48, IntArray(48 * 48) { pkg.hashCode() }, 0, 48) }
            ImageIO.write(img, "png", File(src, "res/drawable/icon.png"))
            File(src, "AndroidManifest.xml").writeText("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"$pkg\" " +
                    "android:versionCode=\"$versionCode\"><application android:label=\"$label\" android:icon=\"@drawable/icon\"/></manifest>")
            val p = ProcessBuilder("aapt", "package", "-f", "-M", "$src/AndroidManifest.xml", "-S", "$src/res",
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", out.path).redirectErrorStream(true).start()
            // aapt's merged output is read to its end before waitFor, and it becomes the failure
            // message on a non-zero exit.
            val log = p.inputStream.reader().readText()
            src.deleteRecursively()
            check(p.waitFor() == 0) { log }
        }
    }
}
