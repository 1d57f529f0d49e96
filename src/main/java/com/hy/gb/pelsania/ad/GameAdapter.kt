/*
 * Turns a flat list into rows for a three-column game grid, fed one page at a time from a
 * PagedList. setData starts over. nextPage turns the next gamesPerPage items into game rows, adds
 * an ad row whenever the running game count reaches adRowsPerPage times three, and ends with a
 * load-more row while items remain. Binding that load-more row calls loadMore, which swaps it for
 * the next page.
 */
package com.hy.gb.pelsania.ad

import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hy.gb.pelsania.R
import com.hy.gb.pelsania.api.model.GameInfo
import com.hy.gb.pelsania.main.PagedList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** One row of a game list: a game cell (type 0, payload the game), an ad row (1) or the load-more row (3). */
class GameRow<T>(val type: Int, val payload: T? = null)

private const val TYPE_GAME = 0
private const val TYPE_AD = 1
private const val TYPE_LOAD_MORE = 3

/**
 * Shows a list page by page: [gamesPerPage] games a page, three a row, an ad row after every
 * [adRowsPerPage] rows of games and a load-more row, which loads the next page when shown.
 */
open class GameAdapter<T>(
    private val gamesPerPage: Int,
    private val adRowsPerPage: Int,
    private val fragment: Fragment,
    private val scope: CoroutineScope
) : BaseQuickAdapter<GameRow<T>, BaseViewHolder>(R.layout.item_game_cell) {
    private var pagedList: PagedList<T>? = null
    /**
     * Counts games since the last ad row and carries across pages, so ad spacing stays even at
     * page boundaries.
     */
    private var gamesSinceAd = 0
    /**
     * Set while a loadMore launch is pending, so rebinding the load-more row does not add a second
     * page.
     */
    private var loading = false

    /**
     * Also true before setData, when no list exists.
     */
    val isLoadedAll: Boolean
        get() = pagedList?.hasNext != true

    fun setData(list: List<T>) {
        pagedList = PagedList(list)
        gamesSinceAd = 0
        setList(nextPage())
    }

    /**
     * Counts ad rows above pos, with pos clamped to 0..size.
     */
    fun adRowsBefore(pos: Int): Int = data.subList(0, pos.coerceIn(0, data.size)).count { it.type == TYPE_AD }

    private fun nextPage(): List<GameRow<T>> {
        val paged = pagedList ?: return emptyList()
        val rows = ArrayList<GameRow<T>>()
        paged.loadNext(gamesPerPage).forEach {
            rows.add(GameRow(TYPE_GAME, it))
            // Example: adRowsPerPage 2 puts an ad after every 6th game, so a 12-game page gives 6
            // games, an ad, 6 games and another ad. A value of 0 or less means no ad rows.
            if (adRowsPerPage > 0 && ++gamesSinceAd == adRowsPerPage * 3) {
                rows.add(GameRow(TYPE_AD))
                gamesSinceAd = 0
            }
        }
        // The load-more row appears only while the PagedList reports more items.
        if (paged.hasNext) rows.add(GameRow(TYPE_LOAD_MORE))
        return rows
    }

    private fun loadMore() {
        if (loading) return
        loading = true
        // Posted: the adapter may not change while the RecyclerView binds.
        scope.launch(Dispatchers.Main) {
            val last = data.size - 1
            // The last row must still be the load-more row. Otherwise the page was already added
            // or setData replaced the list, and nothing changes.
            if (last >= 0 && data[last].type == TYPE_LOAD_MORE) {
                removeAt(last)
                addData(nextPage())
            }
            loading = false
        }
    }

    override fun getDefItemViewType(position: Int) = data[position].type

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        createBaseViewHolder(
            parent, when (viewType) {
                TYPE_AD -> R.layout.item_game_info_ad
                TYPE_LOAD_MORE -> R.layout.item_load_more
                else -> R.layout.item_game_cell
            }
        )

    override fun convert(holder: BaseViewHolder, item: GameRow<T>) {
        when (item.type) {
            TYPE_AD -> AdManager.showNativeAd(
                AdManager.AdPlacement.NATIVE_BIG_SIZE, fragment.requireActivity(),
                holder.getView(R.id.ad_container), AdPlacements.getAdPlacement(), AdListener()
            )
            TYPE_LOAD_MORE -> loadMore()
            else -> (item.payload as? GameInfo)?.let {
                holder.setText(R.id.tv_name, it.name)
                Glide.with(fragment).load(it.iconUrl).placeholder(R.mipmap.ic_launcher)
                    .into(holder.getView<ImageView>(R.id.iv_icon))
            }
        }
    }
}
