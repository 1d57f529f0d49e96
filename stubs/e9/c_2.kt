// Stand-in for the popup library's builder (minified as e9.c_2 / nested b_2): b_2(context).a is a fresh options object.
package e9

import android.content.Context

class c_2 {
    class b_2(context: Context) {
        val a = Options()
    }

    /** a: back key dismisses; b: a touch outside the content dismisses; L, J: kept as set. */
    class Options {
        var L = false
        var J = false
        var a = true
        var b = true
    }
}
