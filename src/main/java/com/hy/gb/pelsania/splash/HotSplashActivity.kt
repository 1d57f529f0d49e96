/*
 * Shows the splash-placement ad on a bare activity that closes itself once the ad listener reports
 * the end. The companion start method launches it from any Context, so callers outside an activity
 * can bring it up.
 */
package com.hy.gb.pelsania.splash

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.hy.gb.pelsania.ad.AdListener
import com.hy.gb.pelsania.ad.AdManager

@SuppressLint("CustomSplashScreen")
class HotSplashActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AdManager.showAd(
            AdManager.AdPlacement.SPLASH, this, object : AdListener() {
                // Finish whether or not the ad was displayed, so this screen never stays up after
                // the ad callback.
                override fun onEnd(isDisplayed: Boolean) {
                    finish()
                }
            })
    }

    companion object {
        fun start(context: Context) {
            Intent(context, HotSplashActivity::class.java).apply {
                // NEW_TASK lets a non-activity context start it, and REORDER_TO_FRONT brings an
                // existing instance forward instead of stacking a second one.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                context.startActivity(this)
            }
        }
    }
}
