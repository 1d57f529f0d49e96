/*
 * Shows a full-screen preview of an app's icon with a wave animation, using the ActivityInfo and
 * user id passed as intent extras. init runs after the theme is set in onCreate, hides the system
 * bars, and finishes at once when either extra is missing. The activity lives only through its
 * first stay in the foreground: it finishes on any stop and on any resume after the first.
 */
package com.hy.gb.pelsania.va

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.graphics.drawable.toBitmap
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import com.hy.gb.pelsania.R
import com.hy.gb.pelsania.base.BaseActivity
import databinding.VaPreviewBinding
import engine.VaCore
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VaPreviewActivity : BaseActivity<VaPreviewBinding>() {

    /**
     * Public field, set to false by the first onResume so that a later resume counts as a return
     * to this screen and finishes it.
     */
    @JvmField
    var firstResume = true

    override fun createBinding(): VaPreviewBinding {
        return VaPreviewBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.Theme_GameBox2_VaPreview)
        init()
    }

    @SuppressLint("PrivateResource")
    fun init() {
        val windowInsets = WindowInsetsControllerCompat(window, window.decorView)
        windowInsets.hide(WindowInsetsCompat.Type.systemBars())
        windowInsets.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        if (intent == null) {
            finish()
            return
        }
        val activityInfo = intent.getParcelableExtra<ActivityInfo>("_VA_|activity_info")
        // -1 marks a missing user id and, like a missing ActivityInfo, ends the activity.
        val userId = intent.getIntExtra("_VA_|user_id", -1)
        if (activityInfo == null || userId == -1) {
            finish()
            return
        }
        val applicationInfo = activityInfo.applicationInfo
        // The icon is loaded from publicSourceDir, so the VaCore.EXT_PACKAGE_NAME part of that path
        // is replaced with VaCore.PACKAGE_NAME first.
        applicationInfo.publicSourceDir = applicationInfo.publicSourceDir.replace(
            VaCore.EXT_PACKAGE_NAME,
            VaCore.PACKAGE_NAME
        )
        val ivIcon = findViewById<ImageView>(R.id.iv_app_icon)
        val appIcon = applicationInfo.loadIcon(packageManager)
        ivIcon.setImageDrawable(appIcon)
        val bitmap = appIcon.toBitmap()
        // WaveEffect animates the icon view using the bitmap. When it reports its end, a
        // lifecycle-bound coroutine waits one second, then shows and starts waveView; the
        // coroutine is cancelled if the activity is destroyed first.
        WaveEffect.start(binding.ivAppIcon, bitmap, object : WaveEffect.WaveEndListener {
            override fun onWaveEnd() {
                lifecycleScope.launch {
                    delay(1000)
                    binding.waveView.visibility = View.VISIBLE
                    binding.waveView.startWave()
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        if (firstResume) {
            firstResume = false
        } else {
            finish()
        }
    }

    override fun onStop() {
        super.onStop()
        // Finishing on stop closes the preview as soon as anything else fully covers it.
        finish()
    }
}
