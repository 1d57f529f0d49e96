/*
 * A named category from api/game/categories with its list of games.
 */
package com.hy.gb.pelsania.api.model

data class GameCategory(val cateName: String = "", val gameList: List<GameInfo> = emptyList())
