/*
 * Callable suspend wrapper that, after a short pause, runs the activity's real startup step.
 */
package com.hy.gb.pelsania.game.startup

import kotlinx.coroutines.delay

class DelayedStartup(private val activity: GameStartupActivity) {

    suspend operator fun invoke() {
        // Suspends 500 ms before reallyStartup.
        delay(500)
        activity.reallyStartup()
    }

}
