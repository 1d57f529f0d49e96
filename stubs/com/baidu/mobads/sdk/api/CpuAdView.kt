// Stand-in for the Baidu content-feed SDK's CpuAdView: a plain view; no feed is served here, so requestData()
// reports through the listener that no content is available.
package com.baidu.mobads.sdk.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.widget.FrameLayout

class CpuAdView(
    context: Context?,
    val appId: String,
    val pageId: Int,
    val param: CPUWebAdRequestParam,
    private val listener: CpuAdViewInternalStatusListener?
) : FrameLayout(context!!) {

    interface CpuAdViewInternalStatusListener {
        fun loadDataError(message: String?)
    }

    fun requestData() {
        Handler(Looper.getMainLooper()).post { listener?.loadDataError("no content available") }
    }

    fun onKeyBackDown(keyCode: Int, event: KeyEvent): Boolean = false

    fun onResume() {}

    fun onPause() {}

    fun onDestroy() {}
}
