/*
 * A policy entry from api/policy/list, given as a url or inline content.
 */
package com.hy.gb.pelsania.api.model

data class GamePolicy(
    val type: Int = 0,
    val version: String = "",
    val needTips: Int = 0,
    val url: String? = null,
    val content: String? = null,
    val tipsContent: String? = null
)
