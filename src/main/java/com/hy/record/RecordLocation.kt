/*
 * Names the SharedPreferences files that Record writes; APK is its only location.
 */
package com.hy.record

enum class RecordLocation { APK }
