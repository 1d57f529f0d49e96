/*
 * Pairs a SettingItemType with an optional value that defaults to null.
 */
package model

data class SettingItem(val type: SettingItemType, val value: Any? = null)
