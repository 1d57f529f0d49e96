/*
 * Persists one Boolean through Record; isAgreed treats an unset value as false.
 */
package com.hy.gb.pelsania.ascribe

import com.hy.record.Record
import com.hy.record.RecordLocation

object AscribeManager {
    private val enabledRecord = Record(RecordLocation.APK, "ascribe_enabled", Boolean::class.java)

    fun isAgreed(): Boolean = enabledRecord.get() == true

    fun setEnabled(enabled: Boolean) = enabledRecord.set(enabled)
}
