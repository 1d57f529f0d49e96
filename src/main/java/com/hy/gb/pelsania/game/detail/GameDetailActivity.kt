/*
 * Shows one game's details for the package name passed to start. Listeners and the horizontal
 * media list are set up first. A coroutine then asks the backend, stores a successful reply in
 * GameDatabase or falls back to the stored copy, and either fills the screen through show or shows
 * an error and closes. Tapping a media item opens it in BigImgPopup, and a video also starts its
 * download.
 */
package com.hy.gb.pelsania.game.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.GameApi
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hy.gb.pelsania.R
import com.hy.gb.pelsania.api.model.GameInfo
import com.hy.gb.pelsania.base.BaseActivity
import com.hy.gb.pelsania.database.game.GameDatabase
import com.hy.gb.pelsania.game.startup.GameStartupActivity
import com.hy.gb.pelsania.main.popup.BigImgPopup
import com.hy.gb.pelsania.utils.ToastUtils
import databinding.ActivityGameDetailBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** A game's detail from the backend (or the stored copy): pictures, videos and a start button. */
class GameDetailActivity : BaseActivity<ActivityGameDetailBinding>() {
    private var gameInfo: GameInfo? = null

    private val adapter = object : BaseQuickAdapter<GameDetailItem, BaseViewHolder>(R.layout.item_game_detail) {
        override fun convert(holder: BaseViewHolder, item: GameDetailItem) {
            Glide.with(holder.itemView).load(item.url).into(holder.getView<ImageView>(R.id.iv_cover))
            // The play marker shows on video items only.
            holder.setGone(R.id.tv_play, !item.isVideo)
        }
    }

    override fun createBinding() = ActivityGameDetailBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.tvBack.setOnClickListener { finish() }
        binding.recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        binding.recyclerView.adapter = adapter
        adapter.setOnItemClickListener { _, _, position -> openItem(adapter.getItem(position)) }
        // Does nothing until show has set gameInfo.
        binding.btnStart.setOnClickListener { gameInfo?.let { GameStartupActivity.open(this, it.toAppInfo()) } }
        val pkg = intent.getStringExtra(KEY_PKG_NAME)
        // Without a package name nothing can be loaded, so the screen closes at once.
        if (pkg.isNullOrEmpty()) {
            finish()
            return
        }
        lifecycleScope.launch {
            val result = GameApi.getGameDetail(this@GameDetailActivity, pkg)
            // Reply data is kept only when the call succeeded.
            val remote = result.data?.data?.takeIf { result.success }
            val info = withContext(Dispatchers.IO) {
                val db = GameDatabase.getInstance()
                // Example: if the backend fails for a game saved on an earlier visit, the stored
                // copy is shown. With no copy either, info is null.
                remote?.also { db.saveGameDetail(it) } ?: db.getGameDetail(pkg)
            }
            if (info != null) show(info) else {
                // The backend's error text is preferred over the generic message.
                ToastUtils.show(this@GameDetailActivity, result.error ?: getString(R.string.game_detail_failed))
                finish()
            }
        }
    }

    private fun show(info: GameInfo) {
        gameInfo = info
        binding.tvName.text = info.name
        Glide.with(this).load(info.iconUrl).placeholder(R.mipmap.ic_launcher).into(binding.ivIcon)
        binding.scoreView.setScore(info.score)
        binding.tvDesc.text = info.description
        // Videos come first, then pictures, each in backend order.
        adapter.setList(info.videos.orEmpty().map { GameDetailItem(it.coverUrl, it.videoUrl, true) } +
                info.pictures.orEmpty().map { GameDetailItem(it, null, false) })
    }

    private fun openItem(item: GameDetailItem) {
        // A video item with no video url returns here, so no popup opens for it.
        if (item.isVideo) GameDetailHelper.download(this, item.videoUrl ?: return)
        BigImgPopup.show(this, item)
    }

    companion object {
        private const val KEY_PKG_NAME = "pkg_name"

        fun start(activity: Activity, pkgName: String?) {
            activity.startActivity(Intent(activity, GameDetailActivity::class.java).putExtra(KEY_PKG_NAME, pkgName))
        }
    }
}
