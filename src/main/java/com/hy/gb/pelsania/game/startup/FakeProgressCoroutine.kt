/*
 * Steps a shared progress value on a timer and pushes each value to the UI on the main thread. It
 * then runs an optional callback on the IO dispatcher.
 */
package com.hy.gb.pelsania.game.startup

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun GameStartupActivity.fakeProgressCoroutine(
    currentProgress: Ref.FloatRef, max: Int, delta: Float, interval: Long, onComplete: (() -> Any)?
) {
    while (currentProgress.element < max) {
        // Starting at 0 with delta 30 and max 100, the UI receives 30, 60, 90 and then 120.
        currentProgress.element += delta
        withContext(Dispatchers.Main) {
            callUpdateProgress(currentProgress.element.toInt())
        }
        delay(interval)
    }
    withContext(Dispatchers.IO) {
        onComplete?.invoke()
    }
}
