/*
 * Adapts a function into a LiveData Observer whose equality and hash follow the wrapped function.
 */
package com.hy.gb.pelsania.game.startup

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver(
        private val function: (Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {

    override fun onChanged(value: Any?) {
        function(value)
    }

    override fun getFunctionDelegate(): Function<*> = function

    override fun equals(other: Any?): Boolean {
        val observer = other as? Observer<*>
        val adapter = other as? FunctionAdapter
        // Equal only to objects that are both an Observer and a FunctionAdapter whose delegate
        // equals this function.
        if (observer == null || adapter == null) {
            return false
        }
        return function == adapter.functionDelegate
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }
}
