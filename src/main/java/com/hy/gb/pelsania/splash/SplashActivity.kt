/*
 * Runs the cold start in order: policy consent, then the update check and ad config load, then an
 * optional splash ad, then MainActivity. checkPolicy asks PolicyManager and, when a policy needs
 * consent, shows TipsPop. Agreeing stores the version and continues to start, while declining
 * finishes the activity. A network error offers a retry that runs checkPolicy again. The device id
 * and channel requests run in parallel and are not awaited.
 */
package com.hy.gb.pelsania.splash

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.hy.gb.pelsania.R
import com.hy.gb.pelsania.ad.AdConfig
import com.hy.gb.pelsania.ad.AdListener
import com.hy.gb.pelsania.ad.AdManager
import com.hy.gb.pelsania.common.NetworkErrorPop
import com.hy.gb.pelsania.main.MainActivity
import com.hy.gb.pelsania.policy.PolicyManager
import com.hy.gb.pelsania.policy.PolicyUtils
import com.hy.gb.pelsania.policy.TipsPop
import com.hy.gb.pelsania.update.UpdateManager
import com.hy.gb.pelsania.utils.DeviceUtils
import config.AppConfig
import kotlinx.coroutines.launch

/** The cold start: policy consent, the ad config and update check, the splash ad, then the main screen. */
@SuppressLint("CustomSplashScreen")
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        lifecycleScope.launch {
            DeviceUtils.requestOAID(applicationContext)
            DeviceUtils.requestActiveChannel(applicationContext)
        }
        checkPolicy()
    }

    private fun checkPolicy() {
        lifecycleScope.launch {
            PolicyManager.checkPolicy(this@SplashActivity, object : PolicyManager.PolicyListener {
                override fun onResult(hasUpdate: Boolean, isUpdate: Boolean, version: String?) {
                    // With no new policy to agree to, the flow goes straight on.
                    if (!hasUpdate) return start()
                    TipsPop.show(
                        this@SplashActivity, getString(R.string.splash_tips_title),
                        PolicyUtils.getAgreementTips(this@SplashActivity, isUpdate),
                        { finish() }
                    ) {
                        // Consent is recorded before start runs.
                        PolicyManager.agreePolicyVersion.set(version)
                        AppConfig.setAgreed(true)
                        start()
                    }
                }

                override fun onError(error: String?) {
                    NetworkErrorPop.show(this@SplashActivity) { checkPolicy() }
                }
            })
        }
    }

    private fun start() {
        lifecycleScope.launch {
            // The update check runs alongside the ad config load, and SplashConfig is asked only
            // after both have finished.
            val update = launch { UpdateManager.check(applicationContext) }
            AdConfig.load(applicationContext)
            update.join()
            if (SplashConfig.shouldShowSplashAd()) {
                AdManager.showSplash(AdManager.AdPlacement.SPLASH, this@SplashActivity, object : AdListener() {
                    // openMain runs whether or not the ad was displayed.
                    override fun onEnd(isDisplayed: Boolean) = openMain()
                }, 3000)
            } else {
                openMain()
            }
        }
    }

    private fun openMain() {
        // Skips any call made once the activity is finishing, so MainActivity starts only once.
        if (isFinishing) return
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
