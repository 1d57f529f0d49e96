/*
 * Builds the text for the policy dialogs from policies PolicyManager has stored. It formats tip
 * text into a SpannableStringBuilder and makes each 《用户协议》 and 《隐私政策》 marker a colored link. Each
 * link opens the agreement or privacy URL in WebViewActivity through createLinkSpan.
 */
package com.hy.gb.pelsania.policy

import android.app.Activity
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.hy.gb.pelsania.R
import com.hy.gb.pelsania.base.WebViewActivity
import com.hy.gb.pelsania.utils.TextFormatter

object PolicyUtils {

    fun getAgreementTips(context: Context, isUpdate: Boolean): CharSequence {
        val userGuidePolicy = PolicyManager.userGuidePolicy.get()
        val agreementPolicy = PolicyManager.agreementPolicy.get()
        val privacyPolicy = PolicyManager.privacyPolicy.get()

        val userUrl = agreementPolicy?.url
        val privacyUrl = privacyPolicy?.url

        // On an update, the first of user guide, then agreement, with needTips 1 supplies its
        // tipsContent, otherwise privacy does. Otherwise the user guide's full content is used.
        // The chosen policy and its text must be stored, or the !! throws.
        val content = if (isUpdate) {
            if (userGuidePolicy?.needTips == 1) {
                userGuidePolicy.tipsContent
            } else if (agreementPolicy?.needTips == 1) {
                agreementPolicy.tipsContent
            } else {
                privacyPolicy!!.tipsContent
            }
        } else {
            userGuidePolicy!!.content
        }

        val spanned = TextFormatter.format(content!!)
        val ssb = SpannableStringBuilder(spanned)

        // Every occurrence gets its own span; range.last is inclusive, so +1 gives the exclusive
        // end. Missing URLs or markers leave plain text.
        if (userUrl != null) {
            val userRegex = Regex("《用户协议》")
            userRegex.findAll(ssb).forEach { match ->
                ssb.setSpan(
                    createLinkSpan(context, userUrl),
                    match.range.first,
                    match.range.last + 1,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
        }

        if (privacyUrl != null) {
            val privacyRegex = Regex("《隐私政策》")
            privacyRegex.findAll(ssb).forEach { match ->
                ssb.setSpan(
                    createLinkSpan(context, privacyUrl),
                    match.range.first,
                    match.range.last + 1,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
        }

        return ssb
    }

    fun getLogOffTips(): CharSequence {
        // Returns an empty string when no log-off policy is stored.
        return PolicyManager.logOffTipsPolicy.get()?.let { TextFormatter.format(it.content!!) } ?: ""
    }

    private fun createLinkSpan(context: Context, url: String): ClickableSpan {
        return object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The context must be an Activity, or the cast throws on click.
                WebViewActivity.start(context as Activity, url)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Keeps the default link drawing and only replaces the color.
                ds.color = ResourcesCompat.getColor(
                    context.resources,
                    R.color.message_code_color,
                    null
                )
            }
        }
    }
}
