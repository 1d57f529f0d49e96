/*
 * Builds the fragments of the mine tab, one per PageType, all sharing the loading and display
 * logic of Page. Each Page observes its own LiveData from a GameManageViewModel and starts a load
 * when GameManageFragment asks it to fetch.
 */
package com.hy.gb.pelsania.mine

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import com.hy.gb.pelsania.R
import com.hy.gb.pelsania.mine.model.AppInfoLite

/** The pages of the mine tab: one GameManageFragment per page type. */
object MinePages {
    /**
     * title is a string resource id. MainActivity reads values() by index, so reordering the
     * entries changes which page each tag opens.
     */
    enum class PageType(val title: Int) {
        MY_GAME(R.string.mine_my_game), MY_COLLECTION(R.string.mine_my_collection), MY_LIKE(R.string.mine_my_like)
    }

    fun newFragment(type: PageType): GameManageFragment = when (type) {
        PageType.MY_GAME -> MyGameFragment()
        PageType.MY_COLLECTION -> MyCollectionFragment()
        PageType.MY_LIKE -> MyLikeFragment()
    }

    abstract class Page(private val type: PageType) : GameManageFragment() {
        /**
         * viewModels() here is scoped to the fragment, so every page has its own
         * GameManageViewModel.
         */
        protected val viewModel: GameManageViewModel by viewModels()
        override val typeId: Int get() = type.ordinal

        protected abstract fun games(): LiveData<List<AppInfoLite>>

        protected abstract fun load()

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            games().observe(viewLifecycleOwner) { setAppList(it) }
        }

        /**
         * Always returns true right after starting the load; the results arrive later through the
         * observer set in onViewCreated.
         */
        override fun fetchGames(): Boolean {
            load()
            return true
        }
    }

    class MyGameFragment : Page(PageType.MY_GAME) {
        override fun canAddApp() = true
        override fun games() = viewModel.myGames
        override fun load() = viewModel.loadMyGames(requireContext())
    }

    class MyCollectionFragment : Page(PageType.MY_COLLECTION) {
        override fun games() = viewModel.myCollections
        override fun load() = viewModel.loadMyCollections()
    }

    class MyLikeFragment : Page(PageType.MY_LIKE) {
        override fun games() = viewModel.myLikes
        override fun load() = viewModel.loadMyLikes()
    }
}
