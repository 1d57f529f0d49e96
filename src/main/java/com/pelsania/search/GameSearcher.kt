/*
 * Scrapes a web search page for a query and follows matching game links. It loads each game's
 * detail page to read a download address and file size, which become GameWebSearch results.
 * searchGames drives the loop and calls fetchGameDetail once for each link that passes its
 * filters. Each Jsoup get blocks on network I/O, and any exception it raises passes to the caller.
 */
package com.pelsania.search

import android.text.TextUtils
import com.hy.gb.pelsania.api.model.GameWebSearch
import com.hy.gb.pelsania.utils.Logger
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import java.net.URLEncoder

object GameSearcher {

     /**
      * The URL-encoded query is added to the end of this string.
      */
     var SEARCH_URL= "https://s.danji100.com/pc/?cid=azyx&k="

     var GAME_BASE_URL = "https://www.danji100.com/game/"

    /**
     * Limits successful details, not links visited; links with no usable address do not count.
     */
    const val MAX_RESULTS = 10

    // 获取游戏详情
    fun fetchGameDetail(gameURL: String, gameName: String): GameWebSearch? {
        val response: Document = Jsoup.connect(gameURL).get()
        val downloadElements = response.getElementsByClass("ul_Address")

        // 获取文件大小
        var fileSize = "未知"
        val metaElements = response.getElementsByTag("meta")
        for (meta in metaElements) {
            if ("og:soft:file_size" == meta.attr("property")) {
                fileSize = meta.attr("content")
                break
            }
        }

        // 查找下载链接
        for (downloadLink in downloadElements) {
            val scriptElements = downloadLink.getElementsByTag("script")
            for (script in scriptElements) {
                val scriptData = script.toString()
                // The lazy group takes the first quoted value after Address: in each script.
                val matchResult = Regex("Address:\"(.*?)\"").find(scriptData)
                if (matchResult != null) {
                    val groups = matchResult.groupValues
                    if (groups.size > 1) {
                        val downloadURL = groups[1]
                        // Skips empty addresses and addresses that start with the excluded store
                        // prefix.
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

        // Null when no script in any address block gives a usable link.
        return null
    }

    // 搜索游戏
    fun searchGames(query: String?): List<GameWebSearch>? {
        // A null or empty query returns null, not an empty list.
        if (query == null || query.isEmpty()) {
            Logger.e("输入为空")
            return null
        }

        val url = SEARCH_URL+URLEncoder.encode(query, "UTF-8")
        val results = mutableListOf<GameWebSearch>()

        val response: Document = Jsoup.connect(url).get()
        val gameLinks = response.select("a[href]")

        var count = 0
        for (gameLink in gameLinks) {
            if (count >= MAX_RESULTS) {
                break
            }

            val gameURL = gameLink.attr("href")
            val gameName = gameLink.text()

            // 进入详情页
            if (!gameURL.contains(GAME_BASE_URL)) continue
            // Only link texts containing the Android marker are kept.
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
