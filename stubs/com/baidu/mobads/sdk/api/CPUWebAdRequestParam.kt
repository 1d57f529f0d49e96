// Stand-in for the Baidu content-feed SDK's request parameters (held only; no feed is served here).
package com.baidu.mobads.sdk.api

class CPUWebAdRequestParam(val fontSize: CpuLpFontSize?, val darkMode: Boolean, val customUserId: String?) {
    class Builder {
        private var fontSize: CpuLpFontSize? = null
        private var darkMode = false
        private var customUserId: String? = null
        fun setLpFontSize(size: CpuLpFontSize) = apply { fontSize = size }
        fun setLpDarkMode(dark: Boolean) = apply { darkMode = dark }
        fun setCustomUserId(id: String?) = apply { customUserId = id }
        fun build() = CPUWebAdRequestParam(fontSize, darkMode, customUserId)
    }
}

enum class CpuLpFontSize { REGULAR }
