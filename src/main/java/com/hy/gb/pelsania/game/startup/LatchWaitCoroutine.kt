package com.hy.gb.pelsania.game.startup

import android.view.View
import com.hy.gb.pelsania.utils.LoadingUtils
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext

suspend fun GameStartupActivity.latchWaitCoroutine(
    latch: CountDownLatch,
    speedReporter: NetSpeedReporter
) {
    // Blocks the calling thread until the latch reaches zero, so callers should run this off main.
    // Cancelling the coroutine interrupts the wait.
    runInterruptible { latch.await() }
    // UI and reporter-flag changes happen on main before install starts.
    withContext(Dispatchers.Main) {
        speedReporter.running = false
        binding.speedView.visibility = View.GONE
        LoadingUtils.show(this@latchWaitCoroutine)
    }
    callInstallAndStartup()
}
