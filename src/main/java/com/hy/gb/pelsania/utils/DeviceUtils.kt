/*
 * Supplies device and install identifiers and caches each in a Record stored under
 * RecordLocation.APK. The OAID arrives through the MdidSdkHelper callback, which persists any
 * accepted value, while requestOAID waits on a latch up to the given timeout and posts the outcome
 * to a LiveData. getDeviceId2 creates an id once, taking the cached OAID or else an MD5 of random
 * data, and reuses it afterwards. The active channel is fetched once from GameRepository and read
 * back with a fallback to ChannelUtils.
 */
package com.hy.gb.pelsania.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import androidx.lifecycle.MutableLiveData
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IdSupplier
import com.hy.gb.pelsania.utils.channel.ChannelUtils
import com.hy.record.Record
import com.hy.record.RecordLocation
import com.swift.sandhook.xposedcompat.XposedCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import repository.GameRepository
import java.math.BigInteger
import java.security.MessageDigest
import java.util.Random
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

object DeviceUtils {
    private val oaidRecord = Record(RecordLocation.APK, "oaid", String::class.java)
    private val deviceIdRecord = Record(RecordLocation.APK, "device_id", String::class.java)

    private val activeChannelRecord = Record(RecordLocation.APK, "active_channel", String::class.java)
    /**
     * Receives every requestOAID result, null included, through postValue, so observers get it on
     * the main thread.
     */
    private val oaidLiveData = MutableLiveData<String?>()

    suspend fun requestActiveChannel(context: Context) {
        // Any stored value, even an empty string, counts as done, so only a null record triggers a
        // fetch.
        if (getActiveChannelRecord().get() != null) return
        val response = GameRepository.fetchActiveChannel(context)
        // A failed request stores null so that the channel is requested again later
        var channel: String? = null
        if (response.success) {
            channel = response.data?.data?.channel
            Logger.d("active channel = $channel")
            // A successful response without a channel is stored as an empty string, which stops
            // later fetches while getActiveChannel still falls back for it.
            if (channel == null) channel = ""
        }
        getActiveChannelRecord().set(channel)
    }

    suspend fun requestOAID(context: Context, timeout: Long = 0): String? {
        return requestOAIDInternal(context, timeout).also {
            oaidLiveData.postValue(it)
        }
    }

    private suspend fun requestOAIDInternal(context: Context, timeout: Long = 0): String? {
        val cachedOaid = oaidRecord.get()
        // An empty cached value is treated like no value and the SDK is asked again.
        if (!cachedOaid.isNullOrEmpty()) {
            return cachedOaid
        }
        return try {
            var oaid: String? = null
            val countDownLatch = CountDownLatch(1)
            MdidSdkHelper.InitSdk(context, true) { _, idSupplier ->
                onOaidSupplied(oaid, idSupplier).also { ret ->
                    oaid = ret
                }
                // Counted down on every supply, after the result is stored, so the waiting caller
                // is released even when no usable id arrives.
                countDownLatch.countDown()
            }
            // With the default timeout of 0 the await returns at once, so the result is only what
            // the callback stored before this point; a timeout of 3000 waits up to three seconds
            // for the first supply.
            withContext(Dispatchers.IO) {
                countDownLatch.await(timeout, TimeUnit.MILLISECONDS)
            }
            return oaid
        } catch (e: Exception) {
            // SDK or await failures are logged and give null, which requestOAID still posts.
            Logger.printError(e)
            null
        }
    }

    @SuppressLint("HardwareIds", "MissingPermission")
    fun getImei(): String? {
        var deviceId: String? = null
        // The id is read only below Android Q; on Q and later, or if the lookup throws, the result
        // is null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            try {
                val manager = XposedCompat.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                deviceId = manager.deviceId
            } catch (_: Exception) {}
        }
        return deviceId
    }

    private fun onOaidSupplied(
        oaid: String?,
        idSupplier: IdSupplier?
    ): String? {
        var curOaid = oaid
        val supplyOAID = idSupplier?.oaid
        Logger.d("sdk获取到的oaid为：$supplyOAID")
        // Any other value, null included, replaces the result and is persisted; a value equal to
        // this fixed string leaves both the record and the passed-in result unchanged.
        if ("00000000-0000-0000-0000-000000000000" != supplyOAID) {
            curOaid = supplyOAID
            oaidRecord.set(supplyOAID)
        }
        return curOaid
    }

    /**
     * 生成随机ID
     */
    private fun generateRandomId(): String {
        // 生成随机UUID和随机数的组合
        val uuid = UUID.randomUUID()
        val randomNumber = Random().nextLong()

        // 组合UUID和随机数并进行哈希处理
        val input = "$uuid|$randomNumber"
        return md5(input)
    }

    fun getActiveChannelRecord() : Record<String> {return activeChannelRecord}

    fun getActiveChannel(context: Context) :String{
        val activeChannel: String? = getActiveChannelRecord().get()
        // Both null and empty fall back to ChannelUtils.
        if (activeChannel.isNullOrEmpty()) {
            return ChannelUtils.getChannel(context)
        }
        return activeChannel
    }

    fun getDeviceId2(): String {
        val deviceId: String? = deviceIdRecord.get()
        // Once written, this id is returned on every later call, so it stays the same even if an
        // OAID is cached later.
        if (!deviceId.isNullOrEmpty()) {
            return deviceId
        }
        // Prefer the cached OAID, fall back to a random id
        var newId = getCachedOaid()
        if (newId.isNullOrEmpty()) {
            newId = generateRandomId()
        }
        deviceIdRecord.set(newId)
        return newId
    }

    fun getCachedOaid(): String? = oaidRecord.get()
    fun getOaidLiveData(): MutableLiveData<String?> = oaidLiveData

    private fun md5(input: String): String {
        val md = MessageDigest.getInstance("MD5")
        md.update(input.toByteArray())
        val bytes = md.digest()
        // The digest is read as a positive number and written in base 16 without padding, so a
        // digest starting with a zero byte gives fewer than 32 characters.
        return BigInteger(1, bytes).toString(16)
    }
}
