/*
 * Shows a Baidu CpuAdView feed that fills the binding's container, and forwards key and lifecycle
 * events to it. fetchCPUVideo attaches a proxy listener whose every callback sets adLoaded. It
 * then shows a loading indicator and starts a poll that hides the indicator once adLoaded flips or
 * ten seconds pass. setupViews checks the same flag so that it does not rebuild the view.
 */
package com.hy.gb.pelsania.video

import android.view.KeyEvent
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.baidu.mobads.sdk.api.CPUWebAdRequestParam
import com.baidu.mobads.sdk.api.CpuAdView
import com.baidu.mobads.sdk.api.CpuLpFontSize
import com.hy.gb.pelsania.main.BaseKeyActivity
import com.hy.gb.pelsania.utils.DeviceUtils
import com.hy.gb.pelsania.utils.LoadingUtils
import com.hy.gb.pelsania.utils.Logger
import com.hy.gb.pelsania.utils.ProxyUtils
import databinding.VideoBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class VideoFragment : BaseKeyActivity<VideoBinding>() {
    companion object {
        private const val AD_APP_ID = "YOUR_BAIDU_APP_ID"
        private const val AD_PAGE_ID = 1094
    }

    /**
     * Null until fetchCPUVideo runs, so every lifecycle and key forward uses a safe call and does
     * nothing before then.
     */
    private var cpuAdView: CpuAdView? = null
    private var adLoaded = false

    override fun createBinding() = VideoBinding.inflate(layoutInflater)

    override fun handleKeyEvent(keyCode: Int, event: KeyEvent): Boolean {
        // Elvis binds tighter than ||, so a missing ad view counts as false, and super gets the
        // key only when the ad view did not consume it.
        return cpuAdView?.onKeyBackDown(keyCode, event) ?: false || super.handleKeyEvent(
            keyCode,
            event
        )
    }

    override fun setupViews() {
        // Proceeds only while isAdded is true and adLoaded is false, so once any listener callback
        // has fired, later calls keep the current ad view.
        if (!(isAdded && !adLoaded)) {
            return
        }
        binding.container.removeAllViews()
        fetchCPUVideo()
    }

    private fun fetchCPUVideo() {
        val adRequestParam = CPUWebAdRequestParam.Builder().setLpFontSize(CpuLpFontSize.REGULAR)
            .setLpDarkMode(false).setCustomUserId(DeviceUtils.getDeviceId2()).build()
        // Any listener callback marks the ad as loaded and is logged with its first argument
        val listener = ProxyUtils.newProxy(
            null,
            CpuAdView.CpuAdViewInternalStatusListener::class.java
        ) { method, args ->
            adLoaded = true
            LoadingUtils.dismiss()
            Logger.e("${method.name}(${args?.firstOrNull() ?: ""})")
        }
        cpuAdView = CpuAdView(context, AD_APP_ID, AD_PAGE_ID, adRequestParam, listener)
        Logger.e("cpuAdView = $cpuAdView")
        val layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        )
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        binding.container.addView(cpuAdView, layoutParams)
        LoadingUtils.show(requireActivity())
        lifecycleScope.launch(Dispatchers.Main) {
            // Checks every 500 ms for at most 10000 ms, about 20 checks; the indicator is
            // dismissed either way, so an ad view that never calls back cannot leave it showing.
            withTimeoutOrNull(10000) {
                while (!adLoaded) {
                    delay(500)
                }
            }
            LoadingUtils.dismiss()
        }
        cpuAdView?.requestData()
    }

    override fun onResume() {
        super.onResume()
        cpuAdView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        cpuAdView?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        cpuAdView?.onDestroy()
    }
}
