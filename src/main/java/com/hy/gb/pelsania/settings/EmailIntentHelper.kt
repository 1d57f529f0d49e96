/*
 * Builds a send-to intent that opens a mail app addressed to the given email.
 */
package com.hy.gb.pelsania.settings

import android.content.Intent
import android.net.Uri

object EmailIntentHelper {
    fun buildEmailIntent(email: String): Intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email"))
}
