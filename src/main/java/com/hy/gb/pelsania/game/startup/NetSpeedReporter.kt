/*
 * Samples a received-byte counter in kilobytes every intervalMs and publishes a formatted download
 * rate through speedLiveData. start() suspends in a loop until stop() clears running, and each
 * pass compares the fresh reading with the one kept in lastTotalKilobytes, so the first pass only
 * records a baseline. formatSpeed and toDecimalString turn the rate into text such as "1.5 m/s".
 */
package com.hy.gb.pelsania.game.startup

import android.content.Context
import android.net.TrafficStats
import androidx.lifecycle.MutableLiveData
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.min
import kotlinx.coroutines.delay

class NetSpeedReporter(private val context: Context, private val intervalMs: Long) {
    private var lastTotalKilobytes: Long = 0L
    internal var running = false

    val speedLiveData = MutableLiveData<String>()

    private fun formatSpeed(speed: Double): String {
        var unitIndex = 0
        var speed = speed
        // Divides by 1024 per unit step, so 1536 kb/s becomes 1.5 at index 1, giving "1.5 m/s".
        while (unitIndex < SPEED_UNITS.size && speed >= 1024) {
            speed /= 1024
            unitIndex++
        }
        unitIndex = min(unitIndex, SPEED_UNITS.size - 1)
        return "${speed.toDecimalString(2)} ${SPEED_UNITS[unitIndex]}/s"
    }

    suspend fun start() {
        if (running) return
        running = true
        while (running) {
            if (lastTotalKilobytes > 0) {
                // Delta over the interval in seconds: with intervalMs 2000 and a delta of 4096,
                // the rate is 2048 kb/s.
                val kilobytesPerSecond = (getRxKilobytes(context) - lastTotalKilobytes) / (intervalMs / 1000.0)
                speedLiveData.postValue(formatSpeed(kilobytesPerSecond))
            }
            lastTotalKilobytes = getRxKilobytes(context)
            delay(intervalMs)
        }
    }

    fun stop() {
        running = false
    }

    companion object {
        val SPEED_UNITS = arrayOf("kb", "m")
    }

    /**
     * Rounds down, then strips trailing zeros and a bare point, so 2.349 gives "2.34" and 2.0
     * gives "2".
     */
    private fun Double.toDecimalString(maxDecimalPlaces: Int, roundingMode: RoundingMode = RoundingMode.FLOOR): String {
        var result = BigDecimal.valueOf(this).setScale(maxDecimalPlaces, roundingMode).toString()
        if (result.indexOf(".") > 0) {
            result = result.replace("0+?${'$'}".toRegex(), "")
            result = result.replace("[.]${'$'}".toRegex(), "")
        }
        return result
    }

    private fun getRxKilobytes(context: Context): Long {
        val rxBytes = TrafficStats.getUidRxBytes(context.applicationInfo.uid)
        // Returns 0 when the per-uid counter is unsupported, which stops start() from posting;
        // otherwise it returns the device-wide total in kilobytes.
        return if (rxBytes == TrafficStats.UNSUPPORTED.toLong()) 0L else TrafficStats.getTotalRxBytes() / 1024
    }
}
