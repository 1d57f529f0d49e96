package com.hy.gb.pelsania.game.startup

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay

class DelayedStartup(private val activity: GameStartupActivity) {

    suspend operator fun invoke() {
        // Suspends 500 ms before reallyStartup; converting MILLISECONDS to millis leaves 500
        // unchanged.
        delay(TimeUnit.MILLISECONDS.toMillis(500))
        activity.reallyStartup()
    }

}
