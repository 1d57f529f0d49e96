/*
 * Starts the given network speed reporter from a suspending context.
 */
package com.hy.gb.pelsania.game.startup

suspend fun speedReportCoroutine(
    speedReporter: NetSpeedReporter
) {
    speedReporter.start()
}
