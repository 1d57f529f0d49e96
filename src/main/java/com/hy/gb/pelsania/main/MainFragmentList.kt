/*
 * Shows one category's games in a three-column grid through a GameAdapter, with type 1 and type 3
 * items spanning the full row. The category name comes from the arguments set by newInstance, and
 * the data comes from the categories LiveData of a MainViewModel shared with the host activity.
 * For any category other than 热门, setupViews observes categories once and hands the adapter a copy
 * of the matching game list. For 热门, every onResume rebuilds the list: loadHotGames results come
 * first, followed by the category's other games. onViewCreated calls setupRecyclerView, which sets
 * up spacing, span sizes, refreshing of type 1 items after scrolling, and opening the detail
 * screen on click.
 */
package com.hy.gb.pelsania.main

import android.app.Activity
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hy.gb.pelsania.ad.AdConfig
import com.hy.gb.pelsania.ad.GameAdapter
import com.hy.gb.pelsania.api.model.GameInfo
import com.hy.gb.pelsania.game.detail.GameDetailActivity
import com.hy.gb.pelsania.utils.DimenUtils
import databinding.MainListBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 列表页
 */
class MainFragmentList : BaseKeyActivity<MainListBinding>() {
    companion object {
        const val ARG_CATEGORY = "key_category"
        const val SPAN_COUNT = 3

        /**
         * The category is stored under ARG_CATEGORY; getCategory reads it with !!, so an instance
         * created without this argument throws as soon as the category is read.
         */
        fun newInstance(category: String): MainFragmentList {
            val fragment = MainFragmentList()
            val bundle = Bundle()
            bundle.putString(ARG_CATEGORY, category)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun createBinding() = MainListBinding.inflate(layoutInflater)

    /**
     * Keeps the observer from being registered more than once per instance, even if setupViews
     * runs again.
     */
    private var dataRequested = false
    private val viewModel: MainViewModel by activityViewModels { ViewModelProvider.NewInstanceFactory() }

    private lateinit var adapter: GameAdapter<GameInfo>

    private fun getCategory() = arguments?.getString(ARG_CATEGORY)!!

    override fun setupViews() {
        // 热门 is skipped here because refreshHotList fills that list.
        if (isAdded && getCategory() != "热门" && !dataRequested) {
            dataRequested = true
            viewModel.categories.observe(viewLifecycleOwner) {
                // If no category has this name, or its gameList is null, the adapter keeps its
                // current data; otherwise it gets a new ArrayList rather than the view model's own
                // list.
                it.firstOrNull { c -> c.cateName == getCategory() }?.gameList?.apply {
                    adapter.setData(copyGameList(this))
                }

            }
        }
    }

    /**
     * position indexes adapter.data; a click does nothing when the item's payload or pkgName is
     * null.
     */
    private fun onItemClick(position: Int) {
        adapter.data[position].payload
            ?.pkgName
            ?.let {
                GameDetailActivity.start(context as Activity, it)
            }
    }

    private fun setupRecyclerView() {
        val yunKongInfo = AdConfig.yunKongInfo.value
        // Falls back to 6 and 18 when the remote config or its fields are absent.
        val adRowsPerPage = yunKongInfo?.gameAdConfig?.adShowRow ?: 6
        val gamesPerPage = yunKongInfo?.gameAdConfig?.pageCapacity ?: 18
        adapter = object : GameAdapter<GameInfo>(
            gamesPerPage,
            adRowsPerPage,
            this@MainFragmentList,
            lifecycleScope
        ) {}
        binding.recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val pos = parent.getChildAdapterPosition(view)
                val v18Px = DimenUtils.dp(18f)
                val vSpan = DimenUtils.dp(20f)
                //最后一个条目
                if (pos == adapter.data.size - 1 && adapter.isLoadedAll) {
                    outRect.left = 0
                    outRect.right = 0
                    outRect.top = v18Px
                    outRect.bottom = 0
                    return
                }
                //删除先前加载的广告条目的偏移量：
                //即表格cell位置偏移量
                val adRows = adapter.adRowsBefore(pos)
                val offset = pos - adRows
                val column = offset % SPAN_COUNT
                //先看广告行
                if (pos >= 0) {//有view对象
                    if (adapter.data[pos].type == 1) {
                        outRect.left = 0
                        outRect.right = 0
                    } else {
                        // This splits vSpan evenly across the grid; with vSpan 60 px, column 0
                        // gets 0/40, column 1 gets 20/20 and column 2 gets 40/0, so every cell has
                        // 40 px of side inset in total.
                        outRect.left = vSpan * column / SPAN_COUNT
                        outRect.right = vSpan - vSpan * (column + 1) / SPAN_COUNT
                    }
                } else{
                    outRect.left = vSpan * column / SPAN_COUNT
                    outRect.right = vSpan - vSpan * (column + 1) / SPAN_COUNT
                }
                //非第一行
                if (pos >= SPAN_COUNT) {
                    outRect.top = v18Px
                }
                val row = offset / SPAN_COUNT
                //适配广告行：最后一行
                if (row == (parent.adapter!!.itemCount - 1 - adRows) / SPAN_COUNT) {
                    //设置加载更多之后的偏移
                    if (!adapter.isLoadedAll) {
                        outRect.bottom = DimenUtils.dp(60f)
                    }

                }
            }
        })
        val layoutManager = GridLayoutManager(context, SPAN_COUNT)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(pos: Int): Int {
                // Type 1 and type 3 items take the whole row; every other item takes one of the
                // three columns.
                return if (adapter.data[pos].type in arrayOf(3, 1))
                    SPAN_COUNT
                else
                    1
            }
        }

        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = adapter
        // These locals are captured by the listener and keep their values between scroll
        // callbacks.
        var lastFirstVisible = -1
        var lastLastVisible = -1
        var isFirstScroll = true
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // On each idle stop, type 1 items that are fully visible and were not inside
                    // the range recorded at the previous stop are rebound; the first stop only
                    // records the range.
                    val first = layoutManager.findFirstCompletelyVisibleItemPosition()
                    val last = layoutManager.findLastCompletelyVisibleItemPosition()
                    for (pos in first..last) {
                        if (adapter.data[pos].type == 1) {
                            //上次停止时已可见的广告条目不再刷新
                            if (lastFirstVisible >= 0 && pos in lastFirstVisible..lastLastVisible) {
                                continue
                            }
                            if (!isFirstScroll) {
                                adapter.notifyItemChanged(pos)
                            }
                        }
                    }
                    // The next stop is compared against this partly-visible range.
                    lastFirstVisible = layoutManager.findFirstVisibleItemPosition()
                    lastLastVisible = layoutManager.findLastVisibleItemPosition()
                    isFirstScroll = false
                }
            }
        })
        adapter.setOnItemClickListener { _, _, position ->
            onItemClick(position)
        }
    }

    /**
     * 刷新热门列表数据，重新布置顺序
     */
    private fun refreshHotList() {
        // Nothing happens if categories has not loaded yet or does not contain this category.
        val categories = viewModel.categories.value ?: return
        val index = categories.indexOfFirst { it.cateName == getCategory() }
        if (index < 0) {
            return
        }
        if (getCategory() == "热门") {

            lifecycleScope.launch(Dispatchers.Default) {
                val newList = ArrayList<GameInfo>()
                // A null result is treated as an empty list.
                val list = viewModel.loadHotGames(requireContext()) ?: ArrayList()
                newList.addAll(list)
                val pkgList = list.map {
                    it.pkgName
                }
                // Duplicates are dropped by pkgName; for example, hot [A,B] and category [B,C,A,D]
                // give [A,B,C,D].
                categories[index].gameList?.forEach {
                    if (!pkgList.contains(it.pkgName))
                        newList.add(it)
                }
                // The adapter is only updated on the main thread.
                withContext(Dispatchers.Main) {
                    adapter.setData(newList)
                }
            }
        }
    }

    private fun copyGameList(dataList: List<GameInfo>?): MutableList<GameInfo> {
        val list = ArrayList<GameInfo>()
        // Null or empty input gives a new empty list.
        if (dataList.isNullOrEmpty()) {
            return list
        }
        list.addAll(dataList)
        return list
    }


    override fun onResume() {
        super.onResume()
        // The 热门 order is rebuilt on every resume, so it reflects the latest loadHotGames result.
        if (getCategory() == "热门") {
            refreshHotList()
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after the view exists, because setupRecyclerView uses binding.recyclerView.
        setupRecyclerView()
    }

}
