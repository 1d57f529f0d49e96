/*
 * Installs the activity's app info via AppDownloader and returns whether that install succeeded.
 */
package com.hy.gb.pelsania.game.startup

suspend fun GameStartupActivity.installSuccessCoroutine(): Boolean {
    return AppDownloader.install(this, appInfo)
}
