/*
 * Wraps one shared Gson that writes null fields and leaves characters such as < and & unescaped.
 */
package com.hy.gb.pelsania.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.lang.reflect.Type

object JsonUtils {

    private val gson: Gson = GsonBuilder()
        .serializeNulls()
        .disableHtmlEscaping()
        .create()

    fun <T> fromJson(json: String?, typeOfT: Type?): T {
        return gson.fromJson(json, typeOfT)
    }

    fun toJson(obj: Any?): String? {
        return gson.toJson(obj)
    }

}
