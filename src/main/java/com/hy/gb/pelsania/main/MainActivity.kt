/*
 * Builds the main screen's tag bar from the categories MainViewModel loads, and swaps fragments in
 * one container as tags are picked. The tags are the category names, then one video tag, then one
 * tag per MinePages.PageType. categoryCount marks where the categories end, so a tag index maps
 * back to its fragment. Fragments are found by their tag text and are hidden, not removed, when
 * another is shown, and the fragment shown last gets key and back events first.
 */
package com.hy.gb.pelsania.main

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.hy.gb.pelsania.R
import com.hy.gb.pelsania.base.BaseActivity
import com.hy.gb.pelsania.main.popup.SettingsExitPopup
import com.hy.gb.pelsania.mine.GameManageFragment
import com.hy.gb.pelsania.mine.MinePages
import com.hy.gb.pelsania.settings.SettingsActivity
import com.hy.gb.pelsania.video.VideoFragment
import com.hy.gb.pelsania.views.TagLayout
import databinding.ActivityMainBinding

/** The main screen: a tag per category, the video tag and the mine pages, each showing its fragment. */
class MainActivity : BaseActivity<ActivityMainBinding>() {
    /**
     * MainViewModel has a no-argument constructor, so the plain NewInstanceFactory can build it.
     */
    private val viewModel: MainViewModel by viewModels { ViewModelProvider.NewInstanceFactory() }
    /**
     * This is both the count of category tags and the index of the video tag: with 3 categories,
     * positions 0 to 2 are categories, 3 is video and 4 to 6 are the mine pages.
     */
    private var categoryCount = 0
    private var tags: List<String> = emptyList()
    private var current: Fragment? = null

    override fun createBinding() = ActivityMainBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.settingsButton.setOnClickListener { startActivity(Intent(this, SettingsActivity::class.java)) }
        binding.tabLayout.tabListener = object : TagLayout.OnTagSelectedListener {
            override fun onTagSelected(position: Int) = showTab(position)
        }
        // Each emission rebuilds the whole tag list, so categoryCount and tags always change
        // together.
        viewModel.categories.observe(this) { list ->
            categoryCount = list.size
            tags = list.map { it.cateName } + getString(R.string.main_video) +
                    MinePages.PageType.values().map { getString(it.title) }
            binding.tabLayout.setTags(tags)
        }
        viewModel.loadCategories(this)
    }

    /**
     * With 3 categories, position 5 gives 5 - 3 - 1 = 1, the second PageType, MY_COLLECTION.
     */
    private fun newFragment(position: Int): Fragment = when {
        position < categoryCount -> MainFragmentList.newInstance(tags[position])
        position == categoryCount -> VideoFragment()
        else -> MinePages.newFragment(MinePages.PageType.values()[position - categoryCount - 1])
    }

    private fun showTab(position: Int) {
        // A position with no tag, such as any position before the categories arrive, does nothing.
        val name = tags.getOrNull(position) ?: return
        val fm = supportFragmentManager
        // An existing fragment is looked up by its tag text first, so reselecting a tag shows the
        // same instance; tags with equal text share one fragment.
        val fragment = fm.findFragmentByTag(name) ?: newFragment(position)
        fm.beginTransaction().apply {
            fm.fragments.forEach { if (it !== fragment) hide(it) }
            if (fragment.isAdded) show(fragment) else add(R.id.fragment_container, fragment, name)
        }.commitNow()
        current = fragment
        lifecycleScope.launchWhenResumed { (fragment as? BaseKeyActivity<*>)?.setupViews() }
    }

    override fun onResume() {
        super.onResume()
        // Other screens add or remove games: the mine pages load again when they resume.
        supportFragmentManager.fragments.forEach { if (it is GameManageFragment) it.loaded = false }
    }

    /**
     * The current fragment may consume the key; otherwise the default handling runs.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean =
        (current as? BaseKeyActivity<*>)?.handleKeyEvent(keyCode, event) == true || super.onKeyDown(keyCode, event)

    override fun onBackPressed() {
        if ((current as? BaseKeyActivity<*>)?.interceptBackPressed() == true) return
        SettingsExitPopup.show(this, SettingsExitPopup.ExitType.NORMAL) { finish() }
    }
}
