package com.hy.gb.pelsania.va

import android.graphics.Bitmap
import android.view.View

/** A pulse of the app icon: it swells and settles, then the listener is told. */
object WaveEffect {
    interface WaveEndListener {
        fun onWaveEnd()
    }

    fun start(view: View, bitmap: Bitmap, listener: WaveEndListener) {
        view.animate().scaleX(1.15f).scaleY(1.15f).setDuration(300).withEndAction {
            view.animate().scaleX(1f).scaleY(1f).setDuration(300).withEndAction { listener.onWaveEnd() }.start()
        }.start()
    }
}
