// Stand-in for the SandHook Xposed-compat hooking framework: only its context holder (the application sets it).
package com.swift.sandhook.xposedcompat

import android.content.Context

object XposedCompat {
    lateinit var context: Context
}
