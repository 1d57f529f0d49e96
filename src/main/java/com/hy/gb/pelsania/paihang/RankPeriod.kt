/*
 * Lists the two ranking periods, each paired with the lowercase string held in typeName.
 */
package com.hy.gb.pelsania.paihang

enum class RankPeriod(val typeName: String) {
    WEEK("week"),      // 周排行
    YEAR("year")       // 年排行
}
