// Stand-in for a minified library interface: the exit popup's listener.
package i4

fun interface ExitListener {
    fun onExit(exit: Boolean)
}
