/*
 * Fetches the policy list from the server, saves each policy in a persisted Record, posts it to
 * the matching LiveData, and then reports through PolicyListener whether the agreement tips must
 * be shown. checkPolicy builds a combined version string from the user guide, agreement and
 * privacy versions. It compares that string with the saved agreed version, and also compares an
 * MD5 of the installed APK file with the saved one. hasUpdate means the tips are needed. isUpdate
 * separates a change to policies the user already agreed to from a first showing.
 */
package com.hy.gb.pelsania.policy

import android.content.Context
import androidx.lifecycle.MutableLiveData
import api.GameApi
import com.hy.gb.pelsania.api.model.GamePolicy
import com.hy.gb.pelsania.utils.FileUtils
import com.hy.gb.pelsania.utils.Logger
import com.hy.record.Record
import com.hy.record.RecordLocation
import java.io.File

object PolicyManager {

    /**
     * Holds a combined version in the same userGuide-agreement-privacy form that checkPolicy
     * builds; checkPolicy only reads it.
     */
    val agreePolicyVersion = Record<String>(RecordLocation.APK, "agree_policy_version", String::class.java)
    val privacyPolicy = Record<GamePolicy>(RecordLocation.APK, "privacy", GamePolicy::class.java)
    val privacyLiveData = MutableLiveData<GamePolicy>()
    val agreementPolicy = Record<GamePolicy>(RecordLocation.APK, "agreement", GamePolicy::class.java)
    val agreementLiveData = MutableLiveData<GamePolicy>()
    val userGuidePolicy = Record<GamePolicy>(RecordLocation.APK, "user_guide", GamePolicy::class.java)
    val userGuideLiveData = MutableLiveData<GamePolicy>()
    val logOffTipsPolicy = Record<GamePolicy>(RecordLocation.APK, "log_off_tips", GamePolicy::class.java)
    val logOffTipsLiveData = MutableLiveData<GamePolicy>()
    /**
     * Holds the MD5 of the APK last seen by checkPolicy; when it differs from the current one, the
     * tips are forced.
     */
    private val apkMd5 = Record<String>(RecordLocation.APK, "apk_md5", String::class.java)

    interface PolicyListener {
        // hasUpdate is true when tips must be shown, isUpdate is true when they follow a version
        // change rather than a first showing, and version is the combined string compared against
        // agreePolicyVersion.
        fun onResult(hasUpdate: Boolean, isUpdate: Boolean, version: String? = null)
        fun onError(error: String?)
    }
    suspend fun checkPolicy(
        context: Context,
        listener: PolicyListener? = null
    ) {
        val result = GameApi.getPolicyList(context)
        val data = result.data?.data

        // A failed request or an empty list stores nothing and only forwards result.error.
        if (result.success && !data.isNullOrEmpty()) {
            var hasUpdate = false
            var isUpdate = false

            // Each version defaults to "0", so a missing type still gives three parts; for
            // example, a list with only privacy version 2 yields "0-0-2".
            var userGuideVersion = "0"
            var agreementVersion = "0"
            var privacyVersion = "0"

            data.forEach { policy ->
                when (policy.type) {
                    1 -> {
                        val localPolicy = privacyPolicy.get()
                        // A stored null counts as different, but a changed version only sets
                        // hasUpdate when needTips is 1. The Record is overwritten just after, so a
                        // later call no longer sees the change here.
                        if (localPolicy?.version != policy.version && policy.needTips == 1) {
                            hasUpdate = true
                        }
                        privacyVersion = policy.version
                        privacyPolicy.set(policy)
                        privacyLiveData.postValue(policy)
                    }

                    2 -> {
                        val localPolicy = agreementPolicy.get()
                        if (localPolicy?.version != policy.version && policy.needTips == 1) {
                            hasUpdate = true
                        }
                        agreementVersion = policy.version
                        agreementPolicy.set(policy)
                        agreementLiveData.postValue(policy)
                    }

                    3 -> {
                        val localPolicy = userGuidePolicy.get()
                        if (localPolicy?.version != policy.version && policy.needTips == 1) {
                            hasUpdate = true
                        }
                        userGuideVersion = policy.version
                        userGuidePolicy.set(policy)
                        userGuideLiveData.postValue(policy)
                    }

                    // The log-off policy is stored and posted but never affects the flags; types
                    // other than 1 to 4 are ignored.
                    4 -> {
                        logOffTipsPolicy.set(policy)
                        logOffTipsLiveData.postValue(policy)
                    }
                }
            }


            // For example, user guide 3, agreement 2 and privacy 1 give "3-2-1".
            val version = "$userGuideVersion-$agreementVersion-$privacyVersion"
            val localVersion = agreePolicyVersion.get()
            // With no agreed version saved, tips show as a first showing. An equal version leaves
            // the flags that the loop set.
            if (localVersion == null) {
                hasUpdate = true
                isUpdate = false
            } else if (localVersion != version) {
                hasUpdate = true
                isUpdate = true
            }

            // On a first run the saved MD5 is null, so the mismatch forces the tips. Any exception
            // while hashing is printed and leaves the flags as they are.
            try {
                val apkMd5String =
                    FileUtils.getFileMd5(File(context.applicationInfo.publicSourceDir))
                if (apkMd5.get() != apkMd5String) {
                    // A changed APK shows the tips again, not as an update
                    isUpdate = false
                    try {
                        hasUpdate = true
                        apkMd5.set(apkMd5String)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            Logger.d("version = $version, record version = ${agreePolicyVersion.get()}, need = $hasUpdate, isUpdate = $isUpdate")

            listener?.onResult(hasUpdate, isUpdate, version)
        } else {
            listener?.onError(result.error)
        }
    }

}
