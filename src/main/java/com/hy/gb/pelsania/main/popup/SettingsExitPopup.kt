/*
 * Shows an exit confirmation popup in one of three layouts chosen by ExitType, and the two ad
 * types also fill a native ad container. The companion's show() builds the popup through
 * getPopByType(), stores the listener, sets the popup options and then shows it. Once shown,
 * onShow() wires each button to a handler that calls dismiss(). Agree reports onExit(true) for
 * every type, cancel does so only for the ad types, and close never does.
 */
package com.hy.gb.pelsania.main.popup

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.hy.gb.pelsania.R
import com.hy.gb.pelsania.ad.AdManager
import com.hy.gb.pelsania.ad.AdPlacements
import com.hy.gb.pelsania.utils.Logger
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView

@SuppressLint("ViewConstructor")
abstract class SettingsExitPopup(
    context: Context,
    private val exitType: ExitType,
) : BasePopupView(context) {

    /**
     * Nullable, so a popup shown without a listener still dismisses; the handlers call it with ?.
     * and skip a null.
     */
    private var exitListener: ExitListener? = null
    private lateinit var btnAgree: Button
    private lateinit var ivClose: ImageView
    private lateinit var tvCancel: TextView

    /**
     * The lateinit views are assigned here, after super.onShow(), and must be set before any click
     * can reach the handlers.
     */
    override fun onShow() {
        super.onShow()
        btnAgree = findViewById(R.id.btn_confirm)
        tvCancel = findViewById(R.id.btn_cancel)
        ivClose = findViewById(R.id.iv_close)
        tvCancel.setOnClickListener(this::onCancelClick)
        ivClose.setOnClickListener(this::onCloseClick)
        btnAgree.setOnClickListener(this::onAgreeClick)

        // The ad variants also show a native ad in the container.
        if (exitType != ExitType.NORMAL) {
            val adContainer = findViewById<FrameLayout>(R.id.ad_container)
            // For the ad types the context must be an Activity, because the cast throws otherwise;
            // AD1 uses the exitAd1() placement and AD2 uses exitAd2().
            AdManager.showAd(
                AdManager.AdPlacement.NATIVE_NOTIFICATION,
                context as Activity,
                adContainer, if (exitType == ExitType.AD1)
                    AdPlacements.exitAd1()
                else
                    AdPlacements.exitAd2()
            )
        }

    }

    private fun onCancelClick(view: View) {
        dismiss()
        // Only the ad variants report an exit on cancel; NORMAL just calls dismiss().
        if (exitType != ExitType.NORMAL) {
            exitListener?.onExit(true)
        }
    }

    /**
     * Close only dismisses, so for every type it ends the popup without notifying the listener.
     */
    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onAgreeClick(view: View) {
        // Agree reports an exit for every type, after dismiss().
        dismiss()
        exitListener?.onExit(true)
    }

    companion object {
        fun show(
            context: Context,
            type: ExitType,
            exitListener: ExitListener?
        ) {
            Logger.d("showPop")
            // The listener is stored before show(), so it is already set when a button is clicked.
            val popupView = getPopByType(context, type).also {
                it.exitListener = exitListener
            }
            popupView.popupInfo = XPopup.Builder(context).popupInfo.also {
                it.L = true
                it.J = true
                it.isDismissOnTouchOutside = false
                it.isDismissOnBackPressed = false
            }
            popupView.show()
        }

        /**
         * Each branch is an anonymous subclass that differs only in its layout, and the when
         * covers every ExitType, so a new enum value needs its own branch here. For example, AD2
         * gives pop_exit2_app and, since it is not NORMAL, shows the ad with exitAd2().
         */
        fun getPopByType(context: Context, type: ExitType): SettingsExitPopup {
            return when (type) {
                ExitType.NORMAL -> object : SettingsExitPopup(context, type) {
                    override fun getInnerLayoutId(): Int = R.layout.pop_exit3_app
                }

                ExitType.AD1 -> object : SettingsExitPopup(context, type) {
                    override fun getInnerLayoutId(): Int = R.layout.pop_exit_app
                }

                ExitType.AD2 -> object : SettingsExitPopup(context, type) {
                    override fun getInnerLayoutId(): Int = R.layout.pop_exit2_app
                }
            }
        }
    }

    enum class ExitType {
        NORMAL,
        AD1,
        AD2,
    }
}
