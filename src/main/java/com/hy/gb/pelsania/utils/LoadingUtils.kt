/*
 * Keeps at most one loading dialog in a shared field: show replaces any open dialog and dismiss
 * closes it.
 */
package com.hy.gb.pelsania.utils

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar

/** A modal loading view over the activity; only one is shown at a time. */
object LoadingUtils {
    private var dialog: Dialog? = null

    fun show(activity: Activity, cancelable: Boolean = true) {
        dismiss()
        dialog = Dialog(activity).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(ProgressBar(activity))
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setCancelable(cancelable)
            setCanceledOnTouchOutside(false)
            // Clears the field only if it still holds this dialog, so a dialog replaced by a newer
            // show cannot clear the newer one.
            setOnDismissListener { if (dialog === this) dialog = null }
            show()
        }
    }

    /**
     * Does nothing when no dialog is open.
     */
    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }
}
