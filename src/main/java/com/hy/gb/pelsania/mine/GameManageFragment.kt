/*
 * Shows a list of apps as a four-column grid, with full-width rows for an "add game" entry and a
 * native ad. Subclasses supply typeId and fetchGames, and may override canAddApp; onResume keeps
 * calling fetchGames until it returns true, and subclasses pass their results to setAppList, which
 * builds the adapter items. initAdapter runs in onViewCreated and must run before setAppList or
 * countAdsBefore, because both read the lateinit adapter. The span lookup, the item decoration and
 * the ad-close handler all read or change the same adapter.items list, so row types and positions
 * must stay in step across them.
 */
package com.hy.gb.pelsania.mine

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.hy.gb.pelsania.R
import com.hy.gb.pelsania.ad.AdListener
import com.hy.gb.pelsania.ad.AdManager
import com.hy.gb.pelsania.ad.AdPlacements
import com.hy.gb.pelsania.base.BaseBindingActivity
import com.hy.gb.pelsania.database.game.GameDatabase
import com.hy.gb.pelsania.game.detail.GameDetailActivity
import com.hy.gb.pelsania.game.model.AppInfo
import com.hy.gb.pelsania.game.startup.GameStartupActivity
import com.hy.gb.pelsania.mine.model.AppInfoLite
import com.hy.gb.pelsania.utils.DimenUtils
import com.hy.gb.pelsania.va.AppResources

import databinding.FragmentGameManageBinding

import com.hy.cnad.AdInfo

import multitype.AdapterItem
import multitype.ItemDelegate
import multitype.MultiTypeAdapter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class GameManageFragment : BaseBindingActivity<FragmentGameManageBinding>() {

    /**
     * Holds the last result of fetchGames; while it is false, each onResume tries loading again.
     */
    var loaded = false

    /**
     * The ordinals are used as adapter view types and as the type stored in each AdapterItem, so
     * every check compares against ordinal.
     */
    enum class ItemType {
        APP, ADD_APP, AD
    }

    protected abstract val typeId: Int

    protected fun setEmptyViewVisible(visible: Boolean) {
        binding.empty.emptyView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    // Number of ad items from the start of the list up to and including the given position.
    protected fun countAdsBefore(position: Int): Int {
        // Negative positions, such as RecyclerView.NO_POSITION, count as zero. The position must
        // be below items.size, because the loop indexes items directly; for example, eight apps,
        // an ad, then one more app, with position 9, gives 1.
        if (position < 0) return 0

        var count = 0
        for (i in 0..position) {
            if (adapter.items[i].type == ItemType.AD.ordinal) {
                count++
            }
        }

        return count
    }

    /**
     * Assigned in initAdapter; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: MultiTypeAdapter
    private fun initAdapter() {
        val builder = MultiTypeAdapter()
        val delegates = arrayOf(
            object : ItemDelegate<AppInfoLite>(R.layout.item_app_lite, ItemType.APP.ordinal) {
                override fun onBind(holder: RecyclerView.ViewHolder, position: Int, item: AppInfoLite?) {
                    val v = holder.itemView
                    if (item != null) {
                        val iconView = v.findViewById<ImageView>(R.id.iv_icon)
                        val nameView = v.findViewById<TextView>(R.id.tv_name)

                        // Icon source order: a non-empty iconUrl is loaded through Glide;
                        // otherwise a stored drawable is used; otherwise the icon is read from the
                        // installed package on the IO dispatcher and set on Main.
                        if (TextUtils.isEmpty(item.iconUrl)) {
                            val iconDrawable = item.icon
                            if (iconDrawable != null) {
                                iconView.setImageDrawable(iconDrawable)
                            }else{
                                lifecycleScope.launch(Dispatchers.IO) {
                                    val icon = AppResources.getAppIcon(requireContext(), item.pkgName)
                                    withContext(Dispatchers.Main) {
                                        iconView.setImageDrawable(icon)
                                    }
                                }
                            }
                        } else {
                            Glide.with(iconView)
                                .load(item.iconUrl)
                                .placeholder(R.mipmap.ic_launcher)
                                .into(iconView)
                        }

                        // A null name is filled the same way, by reading the package label off the
                        // main thread.
                        val appName = item.name
                        if (appName != null) {
                            nameView.text = appName
                        }else{
                            lifecycleScope.launch(Dispatchers.IO) {
                                val label = AppResources.getAppLabel(requireContext(), item.pkgName)
                                withContext(Dispatchers.Main) {
                                    nameView.text = label
                                }
                            }
                        }

                        // The database lookup runs inside a coroutine. A package with no stored
                        // game detail opens the startup screen, and one with a detail opens the
                        // detail screen.
                        v.setOnClickListener {
                            lifecycleScope.launch {
                                val gameDetail = GameDatabase.getInstance().getGameDetail(item.pkgName)
                                if (gameDetail == null){
                                    GameStartupActivity.open(requireActivity(), AppInfo(packageName = item.pkgName))
                                }else{
                                    GameDetailActivity.start(requireActivity(), item.pkgName)
                                }
                            }
                        }
                        // Returning true consumes the long press, so no click follows it.
                        v.setOnLongClickListener {
                            openGameManage()
                            true
                        }
                    }
                }
            },
            object : ItemDelegate<Any>(R.layout.item_add_local_game, ItemType.ADD_APP.ordinal) {
                override fun onBind(holder: RecyclerView.ViewHolder, position: Int, item: Any?) {
                    val v = holder.itemView
                    v.setOnClickListener {
                        openAddGame()
                    }
                }
            },
            object : ItemDelegate<Any>(R.layout.layout_ad_container, ItemType.AD.ordinal) {
                override fun onBind(holder: RecyclerView.ViewHolder, position: Int, item: Any?) {
                    val v = holder.itemView
                    val container = v.findViewById<ViewGroup>(R.id.ad_container)
                    // The context is cast because showNativeAd takes an Activity.
                    val activity = context as Activity

                    AdManager.showNativeAd(AdManager.AdPlacement.NATIVE_BIG_SIZE,activity,container, AdPlacements.getAdPlacement(),object: AdListener(){
                        override fun onAdClosed(adInfo: AdInfo?) {
                            super.onAdClosed(adInfo)
                            // The row's current position, since rows may have moved since binding.
                            val current = holder.bindingAdapterPosition
                            // Removing the row from adapter.items also updates what the span
                            // lookup and decoration see, since they index the same list.
                            adapter.items.removeAt(current)
                            adapter.notifyItemRemoved(current)
                        }
                    })
                }
            }
        )

        adapter = builder.build(*delegates)

        binding.recyclerView.adapter = adapter

        // Apps take one of four spans each, while ADD_APP and AD rows take all four, so they fill
        // a whole row.
        val gridLayoutManager = GridLayoutManager(requireContext(), 4)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val itemViewType = adapter.items[position].type
                return if (itemViewType in listOf(
                        ItemType.ADD_APP.ordinal,
                        ItemType.AD.ordinal
                    )
                ) {
                    4
                } else {
                    1
                }
            }
        }

        binding.recyclerView.layoutManager = gridLayoutManager

        binding.recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {

            private val topOffset = DimenUtils.dp(26f)
            private val horizontalSpacing = DimenUtils.dp(25f)
            // Must match the span count of 4 given to the GridLayoutManager.
            private val columnCount = 4

            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val position = parent.getChildAdapterPosition(view)

                // Views being removed can report NO_POSITION; they get no offsets.
                if (position < 0) {
                    return
                }

                val top: Int
                val itemViewType = adapter.items[position].type
                if (itemViewType == ItemType.ADD_APP.ordinal) {
                    top = DimenUtils.dp(14f)
                } else if (itemViewType == ItemType.AD.ordinal) {
                    top = DimenUtils.dp(16f)
                } else {
                    // Position among app items only, ignoring the full-width ad rows.
                    val realPosition: Int = position - countAdsBefore(position)
                    // ADD_APP is only appended after every app in setAppList, so only ads need
                    // subtracting. For example, position 9 with one ad before it gives
                    // realPosition 8, which is column 0.
                    val column = realPosition % columnCount

                    // Spread the spacing evenly across the columns of the grid.
                    val le = (horizontalSpacing * column) / columnCount
                    val re = horizontalSpacing * (1 + column) / columnCount

                    outRect.left = le
                    outRect.right = horizontalSpacing - re
                    top =  topOffset
                }
                outRect.top = top

                // Extra space of three times topOffset below the last item.
                if (position == adapter.items.size - 1) {
                    outRect.bottom = topOffset * 3
                }
            }
        })
    }

    override fun createBinding(): FragmentGameManageBinding {
        return FragmentGameManageBinding.inflate(layoutInflater)
    }

    override fun onResume() {
        super.onResume()
        if (!loaded) {
            // A false result leaves loaded unset, so the next resume calls fetchGames again.
            loaded = fetchGames()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initAdapter()
    }

    /**
     * Returning true stops onResume from calling this again.
     */
    protected abstract fun fetchGames(): Boolean

    private fun openAddGame() {
        startActivity(Intent(requireContext(), AddGameActivity::class.java))
    }

    private fun openGameManage() {
        startActivity(Intent(requireContext(), GameManageActivity::class.java).apply {
            // The subclass's typeId is passed under the "type_id" extra.
            putExtra("type_id", typeId)
        })
    }

    /**
     * Subclasses return true to get the full-width "add game" row appended after the apps.
     */
    protected open fun canAddApp(): Boolean {
        return false
    }

    /**
     * With 10 apps and canAddApp true, this gives eight apps, AD, two apps, then ADD_APP. With 3
     * apps and no add row, it gives three apps, then AD. With null or no apps and no add row, the
     * list is empty.
     */
    protected fun setAppList(data: List<AppInfoLite>?) {
        val list =
            data?.map { AdapterItem(ItemType.APP.ordinal, it) }?.toMutableList() ?: mutableListOf()

        var hasAd = false

        // The ad is inserted after the eighth app, which is after two full rows of four.
        if (list.size >= 8) {
            list.add(8, AdapterItem(ItemType.AD.ordinal))
            hasAd = true
        }

        if (canAddApp()) {
            list.add(AdapterItem(ItemType.ADD_APP.ordinal))
        }

        // Otherwise a single ad goes at the end. The non-empty check keeps an empty result free of
        // ads, so an empty list stays empty.
        if (list.isNotEmpty() && !hasAd) {
            list.add(AdapterItem(ItemType.AD.ordinal))
        }

        // The empty view shows only when there are no rows at all; an add-game row alone, which
        // brings an ad with it, hides it.
        setEmptyViewVisible(list.isEmpty())
        adapter.setItems(list)
    }
}
