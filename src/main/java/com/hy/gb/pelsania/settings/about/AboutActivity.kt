/*
 * Shows an about screen whose toolbar back button closes the activity and whose whole agreement
 * text becomes one colored link. Tapping the link reads the current agreement policy from
 * PolicyManager at that moment and opens its url in WebViewActivity. Nothing happens when the
 * policy or its url is null.
 */
package com.hy.gb.pelsania.settings.about

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.hy.gb.pelsania.R
import com.hy.gb.pelsania.api.model.GamePolicy
import com.hy.gb.pelsania.base.BaseActivity
import com.hy.gb.pelsania.base.WebViewActivity
import com.hy.gb.pelsania.policy.PolicyManager
import databinding.AboutBinding

class AboutActivity : BaseActivity<AboutBinding>() {

    fun init() {
        binding.toolbar.setNavigationOnClickListener {
            finish()
        }

        val agreementTextView = binding.tvAgreement
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan set
        // below.
        agreementTextView.movementMethod = LinkMovementMethod.getInstance()
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val policy: GamePolicy? = PolicyManager.agreementPolicy.get()
                policy?.url?.let { WebViewActivity.start(this@AboutActivity, it) }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.setColor(ResourcesCompat.getColor(resources, R.color.message_code_color, null))
            }
        }

        val agreementTextContent = agreementTextView.text
        val spannable = SpannableStringBuilder(agreementTextContent)
        // The span runs from 0 to the full length, so a tap anywhere on the text opens the
        // agreement.
        spannable.setSpan(clickableSpan, 0, agreementTextContent.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        agreementTextView.text = spannable

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    override fun createBinding(): AboutBinding {
        return AboutBinding.inflate(layoutInflater)
    }
}
