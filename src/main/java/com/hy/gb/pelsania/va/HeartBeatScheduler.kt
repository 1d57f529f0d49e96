/*
 * Runs registered tasks on one background HandlerThread, driven by a ticker that reposts itself
 * every HEARTBEAT_INTERVAL_MS and counts beats. startHeartBeatThread must be called first, because
 * it creates the Handler that startHeartBeat, stopHeartBeat, removeTask and the ticker all use.
 * Tasks live in a map keyed by tag. On each beat the ticker runs every task whose interval divides
 * the beat count, and a task whose lambda returns false removes itself.
 */
package com.hy.gb.pelsania.va

import android.os.Handler
import android.os.HandlerThread
import java.util.HashMap

object HeartBeatScheduler {

    abstract class HeartBeatTask(private var intervalSec: Long) : Runnable {
        fun getIntervalSec(): Long {
            return intervalSec
        }

        fun setIntervalSec(intervalSec: Long) {
            this.intervalSec = intervalSec
        }
    }

    /**
     * Wraps a lambda so that a false result unregisters the task under its own tag, which ends its
     * repetition after the first failure.
     */
    private class PeriodicTask(intervalSec: Long, private val task: () -> Boolean, private val tag: String) : HeartBeatTask(intervalSec) {
        override fun run() {
            val success = task()
            if (!success) {
                removeTask(tag)
            }
        }
    }

    private lateinit var handler: Handler
    const val HEARTBEAT_INTERVAL_MS = 1000L

    private var running = false
    private var beatCount: Long = 0

    private val taskMap: HashMap<String, HeartBeatTask> = HashMap()

    fun startHeartBeatThread() {
        val handlerThread = HandlerThread("HeartBeat")
        handlerThread.start()
        handler = Handler(handlerThread.looper)
    }

    private val ticker = object : Runnable {
        override fun run() {
            if (!running) {
                handler.removeCallbacks(this)
                return
            }

            beatCount++

            // iterate over a copy, a task may remove itself while running
            for (task in HashMap(taskMap)) {
                // A task runs only when the beat count is a positive multiple of its interval;
                // with interval 3 it runs on beats 3, 6, 9 and so on, about every three seconds.
                if (beatCount >= task.value.getIntervalSec() && beatCount % task.value.getIntervalSec() == 0L) {
                    task.value.run()
                }
            }

            handler.postDelayed(this, HEARTBEAT_INTERVAL_MS)
        }
    }

    fun addTask(tag: String, intervalSec: Long, task: () -> Boolean) {
        // A duplicate tag is ignored, so the first registration keeps its interval and lambda.
        if (taskMap.containsKey(tag)) {
            return
        }
        val heartBeatTask = PeriodicTask(intervalSec, task, tag)
        taskMap[tag] = heartBeatTask
    }

    fun startHeartBeat() {
        // beatCount is never reset, so after a stop and restart the schedule continues from the
        // old count.
        running = true
        handler.postDelayed(ticker, HEARTBEAT_INTERVAL_MS)
    }

    fun stopHeartBeat() {
        running = false
        handler.removeCallbacks(ticker)
    }

    fun removeTask(tag: String) {
        if (taskMap.containsKey(tag)) {
            val task = taskMap.remove(tag)
            task?.let {
                handler.removeCallbacks(it)
            }
        }
    }
}
