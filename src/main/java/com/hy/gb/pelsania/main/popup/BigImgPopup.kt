/*
 * Shows one game detail item full screen, either as an image loaded with Glide or as a video. A
 * downloaded video plays at once. Otherwise a loading animation shows until GameDetailHelper
 * reports this URL's download, and the observer for that is kept in videoObserver so
 * onDetachedFromWindow can remove it. Tapping the root layout closes the popup, and the play
 * button replays a finished video.
 */
package com.hy.gb.pelsania.main.popup

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.media.MediaPlayer
import android.view.View
import android.widget.ImageView
import android.widget.VideoView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.hy.gb.pelsania.R
import com.hy.gb.pelsania.game.detail.GameDetailHelper
import com.hy.gb.pelsania.game.detail.GameDetailItem
import com.hy.gb.pelsania.utils.ToastUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView

@SuppressLint("ViewConstructor")
class BigImgPopup(context: Context, private val item: GameDetailItem) : BasePopupView(context) {

    /**
     * Set only on the not-yet-downloaded video path. observeForever is not tied to a lifecycle, so
     * the observer must be removed by hand.
     */
    private var videoObserver: Observer<GameDetailHelper.VideoLoadResult>? = null

    override fun getInnerLayoutId(): Int {
        return R.layout.pop_game_big_img
    }

    override fun onCreate() {
        val cl: ConstraintLayout = findViewById(R.id.cl)
        val img: ImageView = findViewById(R.id.img)
        val video: VideoView = findViewById(R.id.video_view)
        val ivPlay: ImageView = findViewById(R.id.iv_play)
        val loadingView: LottieAnimationView = findViewById(R.id.loading_view)
        // Only the views for the item type are wired here, so img stays empty for videos and video
        // is hidden for images.
        if (item.isVideo) {
            ivPlay.setOnClickListener {
                onPlayClicked(ivPlay, video, it)
            }
            video.visibility = VISIBLE
            video.setOnCompletionListener(MediaPlayer.OnCompletionListener {
                onVideoCompleted(ivPlay, it)
            })
            // videoUrl must be non-null for video items, or the !! throws.
            if (GameDetailHelper.isVideoDownloaded(item.videoUrl!!, item.url)) {
                video.setVideoPath(GameDetailHelper.getVideoFile(context, item.videoUrl).path)
                video.start()
            } else {
                loadingView.visibility = VISIBLE
                // The result stream carries every video's download, so only events for this item's
                // URL are acted on. Events that are neither completed nor failed leave the loader
                // showing, and a failure shows a toast instead of playing. The observer is removed
                // when the popup closes.
                GameDetailHelper.videoLoadResult.observeForever(Observer<GameDetailHelper.VideoLoadResult> {
                    if (it.videoUrl == item.videoUrl) {
                        if (it.completed) {
                            loadingView.visibility = GONE
                            video.setVideoPath(GameDetailHelper.getVideoFile(context, item.videoUrl).path)
                            video.start()
                        } else if (it.failed) {
                            loadingView.visibility = GONE
                            ToastUtils.show(context, "视频加载失败")
                        }
                    }
                }.also { videoObserver = it })
            }
        } else {
            video.visibility = GONE
            Glide.with(this).load(item.url).into(img)
        }
        cl.setOnClickListener {
            onCloseClicked(it)
        }
    }

    /**
     * Shows the play button again after playback ends so the user can start it again.
     */
    private fun onVideoCompleted(ivPlay: ImageView, player: MediaPlayer) {
        ivPlay.visibility = VISIBLE
    }

    /**
     * Hides the button while playback runs.
     */
    private fun onPlayClicked(ivPlay: ImageView, video: VideoView, view: View) {
        ivPlay.visibility = GONE
        video.start()
    }

    private fun onVideoStarted(ivPlay: ImageView, player: MediaPlayer) {
        ivPlay.visibility = VISIBLE
    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }

    /**
     * Removing the observer here keeps the download stream from holding the popup and driving its
     * detached views.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        videoObserver?.let { GameDetailHelper.videoLoadResult.removeObserver(it) }
    }

    companion object {
        fun show(activity: Activity, item: GameDetailItem) {
            val popup = BigImgPopup(activity, item)
            val popupInfo = XPopup.Builder(activity).popupInfo
            popupInfo.L = true
            popupInfo.J = true
            // Back presses and outside touches both close this popup, as well as a tap on the root
            // layout.
            popupInfo.isDismissOnBackPressed = true
            popupInfo.isDismissOnTouchOutside = true
            popup.popupInfo = popupInfo
            popup.show()
        }
    }
}
