package i4

fun interface ExitListener {
    fun onExit(exit: Boolean)
}
