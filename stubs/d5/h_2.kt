// Stand-in for the virtual-app engine's minified entry point (d5.h of the engine library, not rebuilt):
// h() is the engine, i() the app callback the host registered with it through init().
package d5

import android.content.Context

class h_2 private constructor() {
    var context: Context? = null
        private set
    private var appCallback: Any? = null

    fun i(): Any? = appCallback

    /** Called once by the application at start: the host's context and its app callback. */
    fun init(context: Context, appCallback: Any?) {
        this.context = context.applicationContext
        this.appCallback = appCallback
    }

    companion object {
        private val engine = h_2()

        @JvmStatic
        fun h(): h_2 = engine
    }
}
