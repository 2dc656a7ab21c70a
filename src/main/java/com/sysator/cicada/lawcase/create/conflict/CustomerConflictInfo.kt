/*
 * Holds one customer's conflict entry parsed by Gson from search_name, source_role and
 * conflict_info, and carries it between components as a Parcelable. The writer and the Creator
 * share a fixed field order, and nested ConflictDetailInfo entries are written and read by their
 * own Parcelable code in the same pass.
 */
package com.sysator.cicada.lawcase.create.conflict

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class CustomerConflictInfo(
        @SerializedName("search_name") val keyword: String? = null,
        @SerializedName("source_role") val role: ArrayList<String>? = null,
        @SerializedName("conflict_info") val conflictDetailInfo: ArrayList<ConflictDetailInfo> = ArrayList()
) : Parcelable {
    /**
     * Joins roles with "、", e.g. ["A","B"] becomes "A、B"; a null or empty list gives "".
     */
    fun getAllRoles(): String {
        val sb = StringBuilder()
        role?.forEach {
            sb.append(it).append("、")
        }
        if (sb.isNotBlank())
            // The separator is one character, so removing the last character drops only the
            // trailing "、".
            sb.deleteRange(sb.length - 1, sb.length)
        return sb.toString()
    }

    override fun describeContents() = 0

    /**
     * Layout: keyword, then 1 plus count plus strings when role exists or a single 0 when it is
     * null, then the detail count and each detail.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(keyword)
        if (role != null) {
            parcel.writeInt(1)
            parcel.writeInt(role.size)
            for (s in role) {
                parcel.writeString(s)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(conflictDetailInfo.size)
        for (bean in conflictDetailInfo) {
            bean.writeToParcel(parcel, 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }

    class Creator : Parcelable.Creator<CustomerConflictInfo> {
        override fun createFromParcel(parcel: Parcel): CustomerConflictInfo {
            val keyword = parcel.readString()
            var role: ArrayList<String>? = null
            // The 0/1 flag keeps a null role list distinct from an empty one after the round trip.
            if (parcel.readInt() != 0) {
                val k = parcel.readInt()
                role = ArrayList<String>(k)
                for (i in 0 until k)
                    role.add(parcel.readString())
            }
            val detialSize = parcel.readInt()
            val conflictDetailInfo = ArrayList<ConflictDetailInfo>(detialSize)
            for (i in 0 until detialSize)
                // Each detail reads its own fields from the shared parcel, so entries must be read
                // in the order they were written.
                conflictDetailInfo.add(ConflictDetailInfo.CREATOR.createFromParcel(parcel))
            return CustomerConflictInfo(keyword, role, conflictDetailInfo)
        }

        override fun newArray(size: Int): Array<CustomerConflictInfo?> {
            return arrayOfNulls(size)
        }
    }
}
