/*
 * Holds one approval process read from JSON through the Gson serialized names, and passes it
 * between Android components as a Parcelable. writeToParcel and createFromParcel must use the same
 * field order: id, name, valid, member count, then each member.
 */
package com.sysator.cicada.tools.approval.process

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.sysator.cicada.bean.MemberBean

class ApprovalProcessBean(val id: String = "", @SerializedName(value = "process_name") val name: String = "",
                          @SerializedName(value = "is_valid") val valid: Int = 0, @SerializedName(value = "users") val members: ArrayList<MemberBean> = arrayListOf()) : Parcelable {
    companion object CREATOR : Parcelable.Creator<ApprovalProcessBean> {
        override fun createFromParcel(parcel: Parcel): ApprovalProcessBean {
            val id = parcel.readString()
            val name = parcel.readString()
            val valid = parcel.readInt()
            // The member count is written just before the members, so it tells the loop how many
            // MemberBean entries to read; any change of order on one side misreads every later
            // field.
            val size = parcel.readInt()
            val members = ArrayList<MemberBean>(size)
            (0 until size).mapTo(members) { MemberBean.CREATOR.createFromParcel(parcel) }
            return ApprovalProcessBean(id, name, valid, members)
        }

        override fun newArray(size: Int): Array<ApprovalProcessBean?> = Array(size) { null }
    }

    fun isValid(): Boolean {
        // Only exactly 1 counts as valid; the default 0 or any other number does not.
        return valid == 1
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeInt(valid)
        val size = members.size
        parcel.writeInt(size)
        for (bean in members) {
            bean.writeToParcel(parcel, 0)
        }
    }
}
