/*
 * Holds metadata for an installable app (package, name, icon and APK URLs, description, version,
 * size) and lets it pass between Android components as a Parcelable. writeToParcel writes the
 * eight fields in a fixed order, and CREATOR reads them back in that same order into the
 * constructor, so both lists must change together.
 */
package com.hy.gb.pelsania.game.model

import android.os.Parcel
import android.os.Parcelable

data class AppInfo(
    var packageName: String? = null,
    var iconUrl: String? = null,
    var appName: String? = null,
    var description: String? = null,
    var apkUrl: String? = null,
    var versionCode: Int = 0,
    var versionName: String? = null,
    var apkSize: Long = 0
) : Parcelable {

    /**
     *  内容中没有需要特殊处理的对象（如文件描述符）
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "AppInfo(packageName=$packageName, iconUrl=$iconUrl, appName=$appName, description=$description, apkUrl=$apkUrl, versionCode=$versionCode, versionName=$versionName, apkSize=$apkSize)"
    }

    // 把类数据传递到包中
    override fun writeToParcel(out: Parcel, flags: Int) {
        // Null strings are written as null and come back as null from readString, so nullable
        // fields survive the round trip.
        out.writeString(packageName)
        out.writeString(iconUrl)
        out.writeString(appName)
        out.writeString(description)
        out.writeString(apkUrl)
        // The readInt in createFromParcel must sit at this same position; reordering either side
        // shifts every later field.
        out.writeInt(versionCode)
        out.writeString(versionName)
        out.writeLong(apkSize)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AppInfo> {
            // 按写入顺序从包中读取类数据
            override fun createFromParcel(parcel: Parcel): AppInfo {
                return AppInfo(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readLong()
                )
            }

            override fun newArray(size: Int): Array<AppInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
