/*
 * Shows the settings screen as one RecyclerView list with a row per SettingItemType, and routes
 * row taps to popups, other activities or in-place actions. SettingsAdapter chooses a row's
 * provider from the type's ordinal, and each nested provider renders the row from the item's
 * untyped value. The rows are built once the activity is resumed. After that, SettingsViewModel's
 * loadingState and updateInfo replace the AUTH and CHECK_UPDATE rows by type. The click handler
 * casts the same values as the providers, so each row's value type (Boolean, String, AppUpdateInfo
 * or none) must agree in both places.
 */
package com.hy.gb.pelsania.settings

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withStateAtLeast
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hy.gb.pelsania.R
import com.hy.gb.pelsania.ad.AdManager
import com.hy.gb.pelsania.ad.AdPlacements
import com.hy.gb.pelsania.utils.ProxyUtils
import com.hy.gb.pelsania.api.model.AppUpdateInfo
import com.hy.gb.pelsania.ascribe.AscribeManager
import com.hy.gb.pelsania.authentication.AuthenticationPop
import com.hy.gb.pelsania.base.BaseActivity
import com.hy.gb.pelsania.base.WebViewActivity
import com.hy.gb.pelsania.main.popup.SettingClosePwdPopup
import com.hy.gb.pelsania.policy.PolicyManager
import com.hy.gb.pelsania.settings.about.AboutActivity
import com.hy.gb.pelsania.settings.hide.HideModeGuideActivity
import com.hy.gb.pelsania.update.UpdateManager
import com.hy.gb.pelsania.update.UpdatePop
import com.hy.gb.pelsania.utils.Logger
import com.hy.gb.pelsania.utils.StatusBarUtils
import com.hy.gb.pelsania.utils.ToastUtils
import databinding.ActivitySettingsBinding
import kotlinx.coroutines.launch
import model.SettingItem
import model.SettingItemType

class SettingsActivity : BaseActivity<ActivitySettingsBinding>() {
    /**
     * Scoped to this activity through the viewModels delegate, so the same instance outlives
     * configuration changes.
     */
    private val viewModel by viewModels<SettingsViewModel>()

    /**
     * Assigned in init() before the observers or the click listener can read it.
     */
    private lateinit var settingsAdapter: BaseProviderMultiAdapter<SettingItem>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    override fun createBinding(): ActivitySettingsBinding {
        return ActivitySettingsBinding.inflate(layoutInflater)
    }

    private fun init() {
        // Lets content draw under the status bar and asks for dark status bar icons, which the
        // white status bar colour set next needs to stay readable.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.statusBarColor = Color.WHITE
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.backButton.setOnClickListener { finish() }
        binding.recyclerView.addItemDecoration(
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        )
        settingsAdapter = SettingsAdapter()
        binding.recyclerView.adapter = settingsAdapter
        // withStateAtLeast suspends until the lifecycle reaches RESUMED, so the rows are built
        // only then. If the scope is cancelled first, initItems never runs.
        lifecycleScope.launch { lifecycle.withStateAtLeast(Lifecycle.State.RESUMED) { initItems() } }
        // Observers can fire before initItems has filled the list. Those early values find no row
        // and are dropped by updateItem, and initItems then reads updateInfo.value directly to
        // cover them.
        observeViewModel()
        // position indexes settingsAdapter.data, and view is the tapped row, which the APP_VERSION
        // branch passes on.
        settingsAdapter.setOnItemClickListener { _, view, position ->
            val item = settingsAdapter.data[position]
            // Assigned only for ABOUT, LOG_OFF and LOCK with hide mode off. Every other branch
            // returns early, so startActivity below only ever sees an assigned intent.
            val intent: Intent
            when (item.type) {
                SettingItemType.AUTH -> {
                    // The value is a Boolean. Only a false value opens the authentication popup,
                    // so tapping a verified row does nothing.
                    if (!(item.value as Boolean)) {
                        AuthenticationPop.show(this)
                    }
                    return@setOnItemClickListener
                }

                SettingItemType.CONTACT_US -> {
                    // A failed cast or a failed launch, such as ActivityNotFoundException when no
                    // app handles the intent, is only printed and the tap is ignored.
                    try {
                        val email = item.value as String
                        val emailIntent = EmailIntentHelper.buildEmailIntent(email)
                        startActivity(emailIntent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return@setOnItemClickListener
                }

                SettingItemType.ABOUT -> {
                    intent = Intent(this, AboutActivity::class.java)
                }

                SettingItemType.CHECK_UPDATE -> {
                    // The value stays null until the view model delivers update info. Until then
                    // the tap is ignored, and even with info the popup needs both hasUpdate and
                    // UpdateManager.canShow().
                    val value = item.value as AppUpdateInfo? ?: return@setOnItemClickListener
                    if (value.hasUpdate && UpdateManager.canShow()) {
                        UpdatePop.show(this, value)
                    }
                    return@setOnItemClickListener
                }

                SettingItemType.LOG_OFF -> {
                    intent = Intent(this, LogOffActivity::class.java)
                }

                SettingItemType.LOCK -> {
                    // Comparing with true treats a null hideModeState the same as off, which opens
                    // the guide screen.
                    if (StatusBarUtils.hideModeState.value == true) {
                        SettingClosePwdPopup.show(this, null) {}
                        return@setOnItemClickListener
                    } else {
                        intent = Intent(this, HideModeGuideActivity::class.java)
                    }
                }

                SettingItemType.PRIVACY -> {
                    // A null url, for example a policy that has not loaded, makes the tap a no-op.
                    val url = PolicyManager.privacyPolicy.get()?.url
                    if (url != null) {
                        WebViewActivity.start(this, url)
                    }
                    return@setOnItemClickListener
                }

                SettingItemType.APP_VERSION -> {
                    (settingsAdapter as SettingsAdapter).appVersionItem.onVersionClick(view)
                    return@setOnItemClickListener
                }

                else -> return@setOnItemClickListener
            }
            startActivity(intent)
        }
    }

    private fun initItems() {
        // This order is the display order, and setNewData replaces whatever rows were there.
        settingsAdapter.setNewData(
            mutableListOf<SettingItem>().apply {
                add(SettingItem(SettingItemType.AUTH, viewModel.isCached()))
                add(SettingItem(SettingItemType.CONTACT_US, viewModel.getSupportEmail()))
                add(SettingItem(SettingItemType.LOCK))
                add(SettingItem(SettingItemType.ABOUT))
                add(SettingItem(SettingItemType.CHECK_UPDATE, viewModel.updateInfo.value))
                add(SettingItem(SettingItemType.APP_VERSION, viewModel.getVersionName(this@SettingsActivity)))
                // NUMBER, LOCK, ABOUT, PRIVACY, LOG_OFF and AD rows carry no value, and their
                // providers never read it.
                add(SettingItem(SettingItemType.NUMBER))
                add(SettingItem(SettingItemType.PRIVACY))
                add(SettingItem(SettingItemType.LOG_OFF))
                add(SettingItem(SettingItemType.AD))
            }
        )
    }

    private fun observeViewModel() {
        viewModel.loadingState.observe(this) { loading ->
            updateItem(SettingItem(SettingItemType.AUTH, loading))
        }
        viewModel.updateInfo.observe(this) { info ->
            updateItem(SettingItem(SettingItemType.CHECK_UPDATE, info))
        }
    }

    private fun updateItem(item: SettingItem) {
        // The loop keeps overwriting pos, so the last row of that type wins. With the list from
        // initItems, an AUTH update resolves to 0 and a CHECK_UPDATE update to 4. On an empty list
        // pos stays -1 and nothing changes.
        var pos = -1
        settingsAdapter.data.forEach {
            if (item.type == it.type) {
                pos = settingsAdapter.data.indexOf(it)
            }
        }
        if (pos >= 0) {
            settingsAdapter.setData(pos, item)
        }
    }

    private class SettingsAdapter : BaseProviderMultiAdapter<SettingItem>() {
        /**
         * Kept as a field, not created inline, so the click handler can reach its onVersionClick.
         */
        val appVersionItem = AppVersionItem()

        init {
            addItemProvider(AuthItem())
            addItemProvider(ContactUsItem())
            addItemProvider(LockItem())
            addItemProvider(AboutItem())
            addItemProvider(CheckUpdateItem())
            addItemProvider(appVersionItem)
            addItemProvider(NumberItem())
            addItemProvider(PrivacyItem())
            addItemProvider(LogOffItem())
            addItemProvider(AdItem())
        }

        /**
         * The row's enum ordinal is the view type, which picks the provider built for that
         * SettingItemType.
         */
        override fun getItemType(data: List<SettingItem>, position: Int): Int {
            return data[position].type.ordinal
        }
    }

    private class AuthItem : SettingsItemProvider(SettingItemType.AUTH) {

        override fun bindItem(holder: SettingsItemHolder, item: Any?) {
            holder.setNameRes(R.string.settings_authentication)
            holder.setTip(
                if (item as Boolean) {
                    R.string.settings_verified
                } else {
                    R.string.settings_unverified
                }
            )
            holder.setTipColor(R.color.settings_unverified)
            holder.setIconVisible(true)
        }
    }

    private class CheckUpdateItem : SettingsItemProvider(SettingItemType.CHECK_UPDATE) {

        override fun bindItem(holder: SettingsItemHolder, item: Any?) {
            holder.setNameRes(R.string.settings_update)
            holder.setTip(
                if (item != null && (item as AppUpdateInfo).hasUpdate) {
                    R.string.settings_need_update
                } else {
                    R.string.up_to_date
                }
            )
            holder.setTipColor(R.color.settings_need_update)
            holder.setIconVisible(true)
        }
    }

    private class ContactUsItem : SettingsItemProvider(SettingItemType.CONTACT_US) {

        override fun bindItem(holder: SettingsItemHolder, item: Any?) {
            holder.setNameRes(R.string.settings_relation)
            // The tip text is the support email supplied by initItems, and the click handler
            // reuses it.
            holder.setTip(item as String)
            holder.setTipColor(R.color.settings_email)
            holder.setIconVisible(false)
        }
    }

    private class LockItem : SettingsItemProvider(SettingItemType.LOCK) {

        override fun bindItem(holder: SettingsItemHolder, item: Any?) {
            holder.setNameRes(R.string.settings_lock)
            holder.setIconVisible(true)
        }
    }

    private class AboutItem : SettingsItemProvider(SettingItemType.ABOUT) {

        override fun bindItem(holder: SettingsItemHolder, item: Any?) {
            holder.setNameRes(R.string.settings_about)
            holder.setTip(null)
            holder.setIconVisible(true)
        }
    }

    private class AppVersionItem : SettingsItemProvider(SettingItemType.APP_VERSION) {

        override fun bindItem(holder: SettingsItemHolder, item: Any?) {
            holder.setNameRes(R.string.settings_versions)
            // The tip is the version name string from viewModel.getVersionName.
            holder.setTip(item as String)
            holder.setTipColor(R.color.settings_versions_number)
            holder.setIconVisible(false)
        }

        fun onVersionClick(v: View) {
            // The toast is posted to the view's message queue and runs after the current click
            // finishes. The AscribeManager flag below is set right away, on every tap.
            v.post {
                ToastUtils.show(context, "")
            }
            AscribeManager.setEnabled(true)
        }
    }

    private class NumberItem : SettingsItemProvider(SettingItemType.NUMBER) {

        override fun bindItem(holder: SettingsItemHolder, item: Any?) {
            holder.setNameRes(R.string.settings_number)
            holder.setTip(R.string.settings_number_tips)
            holder.setTipColor(R.color.settings_versions_number)
            holder.setIconVisible(false)
        }
    }

    private class PrivacyItem : SettingsItemProvider(SettingItemType.PRIVACY) {

        override fun bindItem(holder: SettingsItemHolder, item: Any?) {
            holder.setNameRes(R.string.settings_privacy)
            holder.setTip(null)
            holder.setIconVisible(true)
        }
    }

    private class LogOffItem : SettingsItemProvider(SettingItemType.LOG_OFF) {
        /**
         * Uses its own layout in place of the shared row layout.
         */
        override val layoutId = R.layout.item_settings_log_off

        override fun bindItem(holder: SettingsItemHolder, item: Any?) {
            // 直接使用 xml 文件里的属性
        }
    }

    class AdItem : SettingsItemProvider(SettingItemType.AD) {
        override val layoutId = R.layout.item_game_info_ad

        override fun bindItem(holder: SettingsItemHolder, item: Any?) {}

        /**
         * Each time RecyclerView binds this row, an ad is requested into its ad_container. The
         * cast assumes the provider's context is an Activity.
         */
        override fun convert(helper: BaseViewHolder, item: SettingItem) {
            AdManager.showAd(
                placement = AdManager.AdPlacement.NATIVE_BIG_SIZE,
                activity = context as Activity,
                parent = helper.getView<ViewGroup>(R.id.ad_container),
                placementId = AdPlacements.placements,
                listener = ProxyUtils.newProxy(null) { method, args ->
                    Logger.d("${method.name}(${args?.contentToString()})")
                },
            )
        }
    }
}
