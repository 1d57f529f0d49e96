/*
 * Shows the update prompt at most once per run, and only for info that marks an update. Confirming
 * opens the apk url with an ACTION_VIEW intent.
 */
package com.hy.gb.pelsania.update

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.hy.gb.pelsania.R
import com.hy.gb.pelsania.api.model.AppUpdateInfo
import com.hy.gb.pelsania.common.ConfirmPop
import com.hy.gb.pelsania.utils.Logger
import com.lxj.xpopup.interfaces.OnConfirmListener

/** The new version's prompt; confirm hands the apk url to the system. */
object UpdatePop {
    fun show(activity: Activity, info: AppUpdateInfo) {
        if (!info.hasUpdate || !UpdateManager.canShow()) return
        // The flag is set before showing, so a second call during the same run returns at once.
        UpdateManager.shown = true
        ConfirmPop.showWithTitle(activity, activity.getString(R.string.update_title, info.versionName), info.description, null, OnConfirmListener {
            // With no app to handle the url, startActivity throws and the error is only logged.
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(info.apkUrl)))
            } catch (e: Exception) {
                Logger.printError(e)
            }
        })
    }
}
