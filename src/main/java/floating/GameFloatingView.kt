/*
 * Builds a FloatingView row with a 36dp icon beside a column that holds the app name and a
 * progress bar. Each update call refreshes the row from an AppDownloader.DownloadInfo.
 */
package floating

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.hy.gb.pelsania.R
import com.hy.gb.pelsania.game.startup.AppDownloader
import com.hy.gb.pelsania.utils.DimenUtils

/** The running download's icon, name and progress, shown over other screens. */
class GameFloatingView(activity: Activity) : FloatingView(activity) {
    private val icon = ImageView(activity)
    private val name = TextView(activity)
    private val progress = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal)
    private var iconUrl: String? = null

    init {
        val pad = DimenUtils.dp(8f)
        // The corner radius equals the 8dp padding, converted to pixels.
        background = GradientDrawable().apply {
            setColor(Color.parseColor("#CC222222"))
            cornerRadius = pad.toFloat()
        }
        name.setTextColor(Color.WHITE)
        name.textSize = 12f
        name.maxLines = 1
        progress.max = 100
        val texts = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(name)
            addView(progress)
        }
        addView(LinearLayout(activity).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(pad, pad, pad, pad)
            val size = DimenUtils.dp(36f)
            addView(icon, LinearLayout.LayoutParams(size, size).apply { marginEnd = pad })
            // Zero width with weight 1 lets the text column take all the width left after the icon
            // and its margin.
            addView(texts, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        })
    }

    fun update(info: AppDownloader.DownloadInfo) {
        progress.progress = info.progress
        // The text reads name then percent, for example "Game 42%"; a null name leaves " 42%".
        name.text = "${info.appInfo.appName.orEmpty()} ${info.progress}%"
        val url = info.appInfo.iconUrl
        // Reloading only when the URL changes or no image is set keeps repeated progress updates
        // from restarting Glide loads.
        if (url != iconUrl || icon.drawable == null) {
            iconUrl = url
            // A null or empty URL shows the launcher icon, which also serves as the placeholder
            // while Glide loads.
            if (url.isNullOrEmpty()) icon.setImageResource(R.mipmap.ic_launcher)
            else Glide.with(icon).load(url).placeholder(R.mipmap.ic_launcher).into(icon)
        }
    }
}
