/*
 * Sends named events to the backend through GameApi.postEvent using App.instance. report fires and
 * forgets on a supervised IO scope, while the remove functions suspend their caller until the post
 * completes.
 */
package com.hy.gb.pelsania.event

import api.GameApi
import com.hy.gb.pelsania.App
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** Reports user events to the backend. */
object EventReporter {
    /**
     * SupervisorJob keeps one failed report from cancelling the other reports.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun report(name: String, params: Map<String, Any?> = emptyMap()): Job =
        scope.launch { GameApi.postEvent(App.instance, name, params) }

    suspend fun removeCollection(pkg: String?, n: Int) {
        GameApi.postEvent(App.instance, "remove_collection", mapOf("pkg" to pkg, "n" to n))
    }

    suspend fun removeLike(pkg: String?, n: Int) {
        GameApi.postEvent(App.instance, "remove_like", mapOf("pkg" to pkg, "n" to n))
    }
}
