/*
 * Holds one project's permissions as code to (write, read) pairs plus a mutable status, and
 * parcels them as the entry count followed by each key and pair, which Creator reads back in that
 * order.
 */
package com.sysator.cicada.base.permission

import android.os.Parcel
import android.os.Parcelable
import java.util.HashMap
import java.util.LinkedHashMap

/**
 *@ClassName:ProjectPermission
 *@Description:记录项目权限
 */
open class ProjectPermission(val permissions: Map<String, Pair<Boolean, Boolean>> = HashMap()) :
    Parcelable {
    /**
     * This is not written to the parcel, so an instance rebuilt by Creator starts at 1 again.
     */
    var status: Int = 1

    fun hasWritePermission(code: String): Boolean {
        val pair = permissions[code]
        return pair != null && pair.first
    }

    fun hasReadPermission(code: String): Boolean {
        val pair = permissions[code]
        return pair != null && pair.second
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(permissions.size)
        for ((key, value) in permissions) {
            parcel.writeString(key)
            // Kotlin Pair is Serializable, so it is written whole and cast back on read.
            parcel.writeSerializable(value)
        }
    }

    class Creator : Parcelable.Creator<ProjectPermission> {
        override fun createFromParcel(parcel: Parcel): ProjectPermission {
            var size = parcel.readInt()
            // LinkedHashMap keeps the parcel's order; a count of 2 reads two key and pair entries.
            val map = LinkedHashMap<String, Pair<Boolean, Boolean>>(size)
            while (size != 0) {
                map[parcel.readString()!!] = parcel.readSerializable() as Pair<Boolean, Boolean>
                size--
            }
            return ProjectPermission(map)
        }

        override fun newArray(size: Int): Array<ProjectPermission?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProjectPermission> = Creator()
    }
}
