/*
 * Starts the application: it stores itself in instance before anything else, which GameDatabase
 * relies on. Then it initializes Record, gives XposedCompat the context and initializes VaCore
 * with a VaAppCallback.
 */
package com.hy.gb.pelsania

import android.app.Application
import com.hy.gb.pelsania.va.VaAppCallback
import com.hy.record.Record
import com.swift.sandhook.xposedcompat.XposedCompat
import engine.VaCore

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
        Record.init(this)
        XposedCompat.context = this
        VaCore.getInstance().init(this, VaAppCallback(this))
    }

    companion object {
        lateinit var instance: App
    }
}
