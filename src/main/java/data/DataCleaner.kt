/*
 * Deletes the app's cache directory and everything beneath it through FileUtils.
 */
package data

import com.hy.gb.pelsania.App
import com.hy.gb.pelsania.utils.FileUtils

object DataCleaner {
    fun clearCache() = FileUtils.deleteRecursively(App.instance.cacheDir)
}
