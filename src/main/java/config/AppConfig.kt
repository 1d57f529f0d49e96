/*
 * Exposes the authentication level through both its stored Record and a LiveData seeded from that
 * Record when the object first loads, so Record.init must run before first use.
 */
package config

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.hy.record.Record
import com.hy.record.RecordLocation

/** The real-name authentication level and the privacy consent, persisted in Records. */
object AppConfig {
    private val levelRecord = Record(RecordLocation.APK, "real_name_level", Boolean::class.java)
    private val agreedRecord = Record(RecordLocation.APK, "privacy_agreed", Boolean::class.java)
    private val loadingState = MutableLiveData(levelRecord.get() == true)

    val authPassed: Boolean get() = loadingState.value == true

    val isCached: Boolean get() = levelRecord.get() == true

    fun setLevel(passed: Boolean) {
        levelRecord.set(passed)
        // From a background thread, postValue delivers later, so authPassed can briefly return the
        // old value while isCached already returns the new one.
        if (Looper.myLooper() == Looper.getMainLooper()) loadingState.value = passed else loadingState.postValue(passed)
    }

    fun createLoadingState(): MutableLiveData<Boolean> = loadingState

    fun setAgreed(agreed: Boolean) = agreedRecord.set(agreed)
}
