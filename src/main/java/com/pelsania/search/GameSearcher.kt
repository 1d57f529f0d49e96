package com.pelsania.search

import android.text.TextUtils
import com.hy.gb.pelsania.api.model.GameWebSearch
import com.hy.gb.pelsania.utils.Logger
import ff.e
import hf.m_2

object GameSearcher {

     const val SEARCH_URL= "http://s.danji100.com/pc/?cid=azyx&k="

     const val GAME_BASE_URL = "http://www.danji100.com/game/"

    const val MAX_RESULTS = 10

    // 获取游戏详情
    fun fetchGameDetail(gameURL: String, gameName: String): GameWebSearch? {
        val response: m_2 = e.L (gameURL).get()
        val downloadElements = response.A1("ul_Address")

        // 获取文件大小
        var fileSize = "未知"
        val metaElements = response.E1("meta")
        for (meta in metaElements) {
            if ("og:soft:file_size" == meta.j("property")) {
                fileSize = meta.j("content")
                break
            }
        }

        // 查找下载链接
        for (downloadLink in downloadElements) {
            val scriptElements = downloadLink.E1("script")
            for (script in scriptElements) {
                val scriptData = script.toString()
                val matchResult = Regex("Address:\"(.*?)\"").find(scriptData)
                if (matchResult != null) {
                    val groups = matchResult.groupValues
                    if (groups.size > 1) {
                        val downloadURL = groups[1]
                        if (!TextUtils.isEmpty(downloadURL) && !downloadURL.startsWith("https://apps.apple.com")) {
                            return GameWebSearch(
                                downloadURL,
                                gameName,
                                gameURL,
                                fileSize,
                                "网络"
                            )
                        }
                    }
                }
            }
        }

        return null
    }

    // 搜索游戏
    fun searchGames(query: String?): List<GameWebSearch>? {
        if (query == null || query.isEmpty()) {
            Logger.e("输入为空")
            return null
        }

        val url = SEARCH_URL+query
        val results = mutableListOf<GameWebSearch>()

        val response: m_2 = e.L( url).get()
        val gameLinks = response.A2("a[href]")

        var count = 0
        for (gameLink in gameLinks) {
            if (count >= MAX_RESULTS) {
                break
            }

            val gameURL = gameLink.j("href")
            val gameName = gameLink.O2()

            // 进入详情页
            if (!gameURL.contains(GAME_BASE_URL)) continue
            if (!gameName.contains("安卓")) continue // 过滤非安卓游戏

            val gameDetail = fetchGameDetail(gameURL, gameName)
            if (gameDetail != null) {
                results.add(gameDetail)
                count++
            }
        }

        return results
    }
}
