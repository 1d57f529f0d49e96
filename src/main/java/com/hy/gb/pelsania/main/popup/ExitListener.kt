/*
 * Receives a yes-or-no exit decision as one call.
 */
package com.hy.gb.pelsania.main.popup

fun interface ExitListener {
    fun onExit(exit: Boolean)
}
