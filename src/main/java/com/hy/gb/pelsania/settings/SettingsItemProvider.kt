/*
 * Base class for row providers in the settings list, all sharing the item_settings layout; each
 * subclass binds one SettingItemType and receives only the item's value.
 */
package com.hy.gb.pelsania.settings

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hy.gb.pelsania.R
import model.SettingItem
import model.SettingItemType

/**
 * 设置页面条目提供者
 * @property type SettingItemType
 */
abstract class SettingsItemProvider(val type: SettingItemType) :
    BaseItemProvider<SettingItem>() {
    /**
     * The enum ordinal is the view type, so each SettingItemType needs its own provider.
     */
    override val itemViewType: Int
        get() = type.ordinal

    override val layoutId: Int
        get() = R.layout.item_settings

    override fun convert(helper: BaseViewHolder, item: SettingItem) {
        bindItem(SettingsItemHolder(helper), item.value)
    }

    abstract fun bindItem(holder: SettingsItemHolder, value: Any?)
}
