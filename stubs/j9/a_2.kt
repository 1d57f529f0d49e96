// Stand-in for the popup library's cancel listener (minified as j9.a_2).
package j9

fun interface a_2 {
    fun onCancel()
}
