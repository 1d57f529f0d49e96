/*
 * Stores typed values as JSON strings in per-location SharedPreferences. The file name is
 * "record_" plus the lowercased location, so APK maps to record_apk. init must run first, because
 * prefs reads the lateinit context.
 */
package com.hy.record

import android.content.Context
import android.content.SharedPreferences
import com.hy.gb.pelsania.utils.JsonUtils

/** A value persisted as JSON in the SharedPreferences of its location; null removes it. */
class Record<T>(private val location: RecordLocation, private val key: String, private val clazz: Class<T>) {

    /**
     * An absent key returns null without any parsing.
     */
    fun get(): T? = prefs(location).getString(key, null)?.let { JsonUtils.fromJson<T>(it, clazz) }

    fun set(value: T?) = write(location, key, value)

    companion object {
        private lateinit var context: Context

        fun init(context: Context) {
            this.context = context.applicationContext
        }

        fun put(key: String, value: Any?) = write(RecordLocation.APK, key, value)

        private fun prefs(location: RecordLocation): SharedPreferences =
            context.getSharedPreferences("record_" + location.name.lowercase(), Context.MODE_PRIVATE)

        private fun write(location: RecordLocation, key: String, value: Any?) {
            val editor = prefs(location).edit()
            // apply() updates the in-memory prefs at once and writes to disk later.
            if (value == null) editor.remove(key) else editor.putString(key, JsonUtils.toJson(value))
            editor.apply()
        }
    }
}
