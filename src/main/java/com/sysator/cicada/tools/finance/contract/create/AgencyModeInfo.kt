/*
 * Wraps an agency-mode id in a Parcelable value. The display name is derived from the id each time
 * an instance is built, so only the id is written to a parcel and the name is recomputed when it
 * is read back.
 */
package com.sysator.cicada.tools.finance.contract.create

import android.os.Parcel
import android.os.Parcelable

/**
 *  Desc-  代理方式
 */
data class AgencyModeInfo(
    val id: String = ""
) : Parcelable {
    companion object {
        // 全风险代理
        const val MODE_FILL: String = "1"

        // 半风险代理
        const val MODE_HALF: String = "2"

        @JvmField
        val CREATOR: Parcelable.Creator<AgencyModeInfo> = object : Parcelable.Creator<AgencyModeInfo> {
            override fun createFromParcel(parcel: Parcel): AgencyModeInfo {
                // The !! relies on writeToParcel having written the non-null id.
                return AgencyModeInfo(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<AgencyModeInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    // 代理方式名称
    val name: String? = when (id) {
        // Only ids "1" and "2" map to a name; any other id gives null.
        MODE_FILL -> "全风险代理"
        MODE_HALF -> "半风险代理"
        else -> null
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
    }
}
