/*
 * Shows a four-column grid of the user's games, collections or likes, chosen by an integer intent
 * extra, and lets the user select items and remove them. onCreate calls init, which reads the page
 * type, wires the buttons, builds an adapter whose binder shows a checkbox per item, then starts
 * loading through the view model and observes the matching list. Selection lives in selectedList.
 * The binder reads it to set each checkbox, and item clicks, the select-all toggle and the delete
 * coroutine all change it. Every new list delivered by the view model clears the selection.
 */
package com.hy.gb.pelsania.mine

import adapter.AppItem
import com.hy.gb.pelsania.mine.AppItemBinder
import adapter.AppListAdapter
import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.hy.gb.pelsania.R
import com.hy.gb.pelsania.base.BaseActivity
import com.hy.gb.pelsania.event.EventReporter
import com.hy.gb.pelsania.mine.MinePages.PageType
import com.hy.gb.pelsania.mine.model.AppInfoLite
import com.hy.gb.pelsania.utils.LoadingUtils
import com.hy.gb.pelsania.va.GameStore
import databinding.ActivityGameManageBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GameManageActivity : BaseActivity<ActivityGameManageBinding>() {

    companion object {
        /**
         * Key for the intent extra holding the ordinal of a PageType; when absent, the page falls
         * back to MY_GAME.
         */
        const val TYPE_ID = "type_id"
    }

    private val viewModel: GameManageViewModel by viewModels()
    private lateinit var pageType: PageType
    private lateinit var adapter: AppListAdapter
    /**
     * Items picked for removal, matched by equality through contains and remove; emptied whenever
     * a fresh list is submitted.
     */
    private val selectedList = arrayListOf<AppInfoLite>()
    private var isDeleting = false

    override fun createBinding(): ActivityGameManageBinding {
        return ActivityGameManageBinding.inflate(layoutInflater)
    }

    /**
     * A null or empty list shows the empty view, and the selection is cleared before submitting so
     * picks from older data do not carry over.
     */
    private fun updateList(list: List<AppItem>?) {
        setEmptyState(list == null || list.isEmpty())
        selectedList.clear()
        adapter.submitList(list)
    }

    private fun init() {
        val typeId = intent.getIntExtra(TYPE_ID, PageType.MY_GAME.ordinal)
        // The extra is used directly as an index into PageType.values(), so it must be a valid
        // ordinal, for example 0 for the first constant.
        pageType = PageType.values()[typeId]
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.selectAllButton.setOnClickListener { toggleSelectAll() }
        binding.toggleAllButton.setOnClickListener { toggleSelectAll() }
        binding.deleteButton.setOnClickListener { deleteGame(pageType) }
        // The binder is registered with view type 0, the same value initData passes when wrapping
        // each item in AppItem.
        adapter = AppListAdapter().addBinder(object :
            AppItemBinder<AppInfoLite>(R.layout.item_app_lite, 0) {
            override fun bindViewHolder(holder: RecyclerView.ViewHolder, pos: Int, item: AppInfoLite?) {
                item?.let {
                    val iconView: ImageView = holder.itemView.findViewById(R.id.iv_icon)
                    val nameTV: TextView = holder.itemView.findViewById(R.id.tv_name)
                    val checkBox: CheckBox = holder.itemView.findViewById(R.id.checkbox)

                    checkBox.visibility = View.VISIBLE
                    // The checked state is recomputed from selectedList on every bind, which is
                    // why notifyDataSetChanged after select-all refreshes every box.
                    checkBox.isChecked = selectedList.contains(it)

                    // A remote icon URL takes priority and loads through Glide with the launcher
                    // icon as placeholder; otherwise an in-memory drawable is used, and failing
                    // that the icon is loaded on an IO coroutine tied to this activity's
                    // lifecycle.
                    if (TextUtils.isEmpty(it.iconUrl)) {
                        if (it.icon != null) {
                            iconView.setImageDrawable(it.icon)
                        } else {
                            lifecycleScope.launch(Dispatchers.IO) {
                                it.loadIcon(this@GameManageActivity, iconView)
                            }
                        }
                    } else {
                        Glide.with(iconView)
                            .load(it.iconUrl)
                            .placeholder(R.mipmap.ic_launcher)
                            .into(iconView)
                    }

                    // The name follows the same rule: use it if present, else load it off the main
                    // thread.
                    if (it.name != null) {
                        nameTV.text = it.name
                    } else {
                        lifecycleScope.launch(Dispatchers.IO) {
                            it.loadName(this@GameManageActivity, nameTV)
                        }
                    }

                    // The tap flips the box by hand and then updates selectedList; pos is the
                    // position captured at bind time.
                    holder.itemView.setOnClickListener { _ ->
                        checkBox.isChecked = !checkBox.isChecked
                        onItemClick(pos, it)
                    }
                    // Consume long clicks so they do nothing
                    holder.itemView.setOnLongClickListener { true }
                }
            }
        })
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = GridLayoutManager(this, 4)
        binding.recyclerView.addItemDecoration(SpacingDecoration())

        initData(pageType)
    }

    private fun initData(pageType: PageType) {
        when (pageType) {
            PageType.MY_GAME -> {
                viewModel.loadMyGames(this)
                viewModel.myGames.observe(this) {
                    updateList(it.map { info -> AppItem(0, info) })
                }
            }

            PageType.MY_COLLECTION -> {
                viewModel.loadMyCollections()
                viewModel.myCollections.observe(this) {
                    updateList(it.map { info -> AppItem(0, info) })
                }
            }

            PageType.MY_LIKE -> {
                viewModel.loadMyLikes()
                viewModel.myLikes.observe(this) {
                    updateList(it.map { info -> AppItem(0, info) })
                }
            }
        }
    }

    /**
     * 全选与取消全选
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun toggleSelectAll() {
        // The new state comes from the header checkbox, not from selectedList, so after the user
        // selects every item by hand, the next toggle clears all.
        val isSelectAll = !binding.selectAllCheck.isChecked
        binding.selectAllCheck.isChecked = isSelectAll
        selectedList.clear()
        if (isSelectAll) {
            // 全选
            selectedList.addAll(adapter.items.map { it.data as AppInfoLite })
            binding.deleteButton.setBackgroundResource(R.drawable.common_btn_bg_44)
        } else {
            binding.deleteButton.setBackgroundResource(R.drawable.del_unselected_game)
        }
        adapter.notifyDataSetChanged()
    }

    private fun onItemClick(pos: Int, app: AppInfoLite) {
        if (selectedList.contains(app)) {
            selectedList.remove(app)
        } else {
            selectedList.add(app)
        }
        // The header checkbox mirrors whether everything is selected, e.g. 3 of 4 selected leaves
        // it unchecked.
        binding.selectAllCheck.isChecked = selectedList.size == adapter.items.size
        if (selectedList.size == 0) {
            binding.deleteButton.setBackgroundResource(R.drawable.del_unselected_game)
        } else {
            binding.deleteButton.setBackgroundResource(R.drawable.common_btn_bg_44)
        }
    }

    private fun deleteGame(pageType: PageType) {
        // With nothing selected no loading dialog is shown and nothing is called.
        if (selectedList.isEmpty()) return
        // Runs on the main thread; each removal is sent to IO one at a time, and the adapter is
        // updated back on main after each one.
        lifecycleScope.launch {
            LoadingUtils.show(this@GameManageActivity)
            val deleteList = arrayListOf<AppInfoLite>()
            selectedList.forEach {
                val success = withContext(Dispatchers.IO) {
                    when (pageType) {
                        // Only game deletion can report failure; collection and like removals are
                        // reported and then counted as successful.
                        PageType.MY_GAME -> GameStore.deleteGame(it.pkgName)
                        PageType.MY_COLLECTION -> {
                            EventReporter.removeCollection(it.pkgName, 1)
                            true
                        }
                        PageType.MY_LIKE -> {
                            EventReporter.removeLike(it.pkgName, 1)
                            true
                        }
                    }
                }
                if (success) {
                    isDeleting = true
                    deleteList.add(it)
                    // The position is looked up again for each item because earlier removals shift
                    // the indices.
                    adapter.removeItem(findPosition(it))
                }
            }
            LoadingUtils.dismiss()
            binding.deleteButton.setBackgroundResource(R.drawable.del_unselected_game)
            // Only removed items leave the selection, so games whose deletion failed stay
            // selected.
            selectedList.removeAll(deleteList.toSet())
            // Removing the last item routes through updateList(null) to show the empty view.
            if (adapter.items.size == 0) {
                updateList(null)
            }
        }
    }

    private fun findPosition(item: AppInfoLite): Int{
        // Matches on the wrapped data by equality; returns -1 when no item matches.
        return adapter.items.indexOfFirst { it.data == item }
    }

    private fun setEmptyState(isEmpty: Boolean) {
        binding.emptyState.emptyView.visibility = if (isEmpty) View.VISIBLE else View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }
}
