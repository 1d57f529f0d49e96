/*
 * Caches GameInfo objects as JSON in a single SQLite table keyed by package name, so the detail
 * screen can show a game when the backend call fails. One lazily created instance, built from
 * App.instance, is shared.
 */
package com.hy.gb.pelsania.database.game

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.hy.gb.pelsania.App
import com.hy.gb.pelsania.api.model.GameInfo
import com.hy.gb.pelsania.utils.JsonUtils

/** Stored game details, by package name. */
class GameDatabase private constructor(context: Context) : SQLiteOpenHelper(context, "game.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE game_detail (pkg TEXT PRIMARY KEY, json TEXT NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun getGameDetail(pkg: String?): GameInfo? {
        if (pkg.isNullOrEmpty()) return null
        // A null or empty name returns null before any query. Otherwise the json of the first
        // matching row is parsed.
        readableDatabase.rawQuery("SELECT json FROM game_detail WHERE pkg = ?", arrayOf(pkg)).use {
            return if (it.moveToFirst()) JsonUtils.fromJson<GameInfo>(it.getString(0), GameInfo::class.java) else null
        }
    }

    fun saveGameDetail(info: GameInfo) {
        val values = ContentValues().apply {
            put("pkg", info.pkgName)
            put("json", JsonUtils.toJson(info))
        }
        // CONFLICT_REPLACE overwrites the row for the same package, so saving again updates it
        // instead of failing on the primary key.
        writableDatabase.insertWithOnConflict("game_detail", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun clearAll() {
        writableDatabase.delete("game_detail", null, null)
    }

    companion object {
        @Volatile
        private var instance: GameDatabase? = null

        /**
         * The volatile field and a second check inside synchronized mean concurrent first callers
         * create only one helper.
         */
        fun getInstance(): GameDatabase = instance ?: synchronized(this) {
            instance ?: GameDatabase(App.instance).also { instance = it }
        }
    }
}
