/*
 * Runs the load-progress handler for a download state, suspending until the activity's lifecycle
 * is resumed.
 */
package com.hy.gb.pelsania.game.startup

import androidx.lifecycle.withResumed
import java.util.concurrent.CountDownLatch

suspend fun GameStartupActivity.downloadAppCoroutine(
    state: AppDownloader.DownloadState,
    latch: CountDownLatch,
) {
    lifecycle.withResumed {
        callHandleLoadProgress(state, latch)
    }
}
