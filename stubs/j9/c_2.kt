// Stand-in for the popup library's confirm listener (minified as j9.c_2).
package j9

fun interface c_2 {
    fun onConfirm()
}
