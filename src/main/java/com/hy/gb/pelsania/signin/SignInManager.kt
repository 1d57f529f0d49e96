package com.hy.gb.pelsania.signin

import com.hy.record.Record
import com.hy.record.RecordLocation

/** Holds the stored sign-in data (no sign-in service runs here). */
object SignInManager {
    private val signInRecord = Record(RecordLocation.APK, "sign_in", String::class.java)

    fun clear() = signInRecord.set(null)
}
