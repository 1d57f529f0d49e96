/*
 * Asks the user to confirm starting a game, showing its icon, name and description plus a big
 * native ad. show() stores appInfo and the optional callbacks, then shows the popup with back and
 * outside-touch dismissal turned off, so only the two buttons close it. onCreate binds the views,
 * and onShow fills them and loads the ad each time the popup is shown. Confirming opens
 * GameStartupActivity for the same appInfo, while cancelling only closes the popup and notifies.
 */
package com.hy.gb.pelsania.main.popup

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.hy.cnad.IAdListener
import com.hy.gb.pelsania.R
import com.hy.gb.pelsania.ad.AdManager
import com.hy.gb.pelsania.ad.AdPlacements
import com.hy.gb.pelsania.game.model.AppInfo
import com.hy.gb.pelsania.game.startup.AppDownloader
import com.hy.gb.pelsania.game.startup.GameStartupActivity
import com.hy.gb.pelsania.utils.ProxyUtils
import com.hy.gb.pelsania.utils.Logger
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener

class DownloadPopup(context: Context) : BasePopupView(context) {
    private lateinit var ivIcon: ImageView
    private lateinit var tvName: TextView
    private lateinit var tvDesc: TextView
    private lateinit var btnOpen: Button
    private lateinit var tvCancel: TextView
    private lateinit var adContainer: ViewGroup

    /**
     * Both callbacks are nullable. Without them the buttons only close the popup, and confirm
     * still opens the startup screen.
     */
    private var cancelListener: OnCancelListener? = null

    private var confirmListener: OnConfirmListener? = null

    /**
     * Must be set through setGameInfo before onShow() runs, because reading an unset lateinit
     * throws.
     */
    private lateinit var appInfo: AppInfo

    override fun getInnerLayoutId(): Int {
        return R.layout.download_popup
    }

    /**
     * Reads views assigned in onCreate(), so onCreate() must have run before this, or the lateinit
     * access throws.
     */
    override fun onShow() {
        super.onShow()
        // Icon sources in order: the icon URL through Glide with the launcher icon as placeholder,
        // then an icon from AppDownloader, then the launcher icon.
        if (!appInfo.iconUrl.isNullOrEmpty()) {
            Glide.with(this)
                .load(appInfo.iconUrl)
                .placeholder(R.mipmap.ic_launcher)
                .into(ivIcon)
        } else {
            val icon = AppDownloader.getAppIcon(context, appInfo)
            if (icon != null) {
                ivIcon.setImageDrawable(icon)
            } else {
                ivIcon.setImageResource(R.mipmap.ic_launcher)
            }
        }
        tvName.text = appInfo.appName
        tvDesc.text = appInfo.description
        // Listeners are bound here rather than in onCreate, so they are set again on each show.
        btnOpen.setOnClickListener(this::onConfirmClicked)
        tvCancel.setOnClickListener(this::onCancelClicked)
        // A proxy whose every IAdListener method only logs its name and arguments, so ad events
        // have no other effect here.
        val adEvent = ProxyUtils.newProxy(
            null,
            IAdListener::class.java
        ) { method, args ->
            Logger.d("${method.name}(${args?.contentToString() ?: ""})")
        }
        // The cast needs an Activity context, and show() always passes one.
        AdManager.showAd(
            AdManager.AdPlacement.NATIVE_BIG_SIZE,
            context as Activity,
            adContainer,
            AdPlacements.getPlacementId(),
            adEvent
        )
    }

    /**
     * Calls dismiss() first, then opens the startup screen, then the optional confirm callback.
     */
    private fun onConfirmClicked(view: View) {
        dismiss()
        val activity = context as Activity
        GameStartupActivity.open(activity, appInfo)
        confirmListener?.onConfirm()
    }

    /**
     * Closes first, then calls the cancel callback if one was given.
     */
    private fun onCancelClicked(view: View) {
        dismiss()
        cancelListener?.onCancel()
    }

    override fun onCreate() {
        ivIcon = findViewById(R.id.iv_icon)
        tvName = findViewById(R.id.tv_name)
        tvDesc = findViewById(R.id.tv_desc)
        btnOpen = findViewById(R.id.btn_open)
        tvCancel = findViewById(R.id.tv_cancel)
        adContainer = findViewById(R.id.ad_container)
    }

    /**
     * Must be called before the popup shows, and show() does this first.
     */
    fun setGameInfo(appInfo: AppInfo) {
        this.appInfo = appInfo
    }

    fun setCallbacks(cancelListener: OnCancelListener?, confirmListener: OnConfirmListener?) {
        this.cancelListener = cancelListener
        this.confirmListener = confirmListener
    }

    companion object {
        /**
         * The null defaults let callers show the popup with only an Activity and appInfo.
         */
        fun show(
            activity: Activity, appInfo: AppInfo,
            cancelListener: OnCancelListener? = null, confirmListener: OnConfirmListener? = null
        ) {
            val popup = DownloadPopup(activity)
            popup.setGameInfo(appInfo)
            popup.setCallbacks(cancelListener, confirmListener)
            val popupInfo = XPopup.Builder(activity).popupInfo
            popupInfo.L = true
            popupInfo.J = true
            popupInfo.isDismissOnBackPressed = false
            popupInfo.isDismissOnTouchOutside = false
            popup.popupInfo = popupInfo
            popup.show()
        }
    }
}
