/*
 * Describes a shared calendar by id and name, together with the users it is shared to under the
 * JSON key "to_user"; parcelling writes id, name, the user count and each ToUserBean, and the
 * CREATOR reads them back in that order.
 */
package com.sysator.cicada.todo.calendar

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ShareCalendarInfo(
    val id:String = "",
    val name:String = "",
    @SerializedName("to_user")
    val toUser:ArrayList<ToUserBean> = arrayListOf()
    ): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeInt(toUser.size)
        toUser.forEach {
            it.writeToParcel(parcel, 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<ShareCalendarInfo> {
        override fun createFromParcel(parcel: Parcel): ShareCalendarInfo {
            val id = parcel.readString()
            val name = parcel.readString()
            val toUser = arrayListOf<ToUserBean>()
            // The stored count sets how many ToUserBean records are read, so a count of 0 yields
            // an empty list; id and name are asserted non-null before the result is built.
            var size = parcel.readInt()
            while (size!=0){
                toUser.add(ToUserBean.CREATOR.createFromParcel(parcel))
                size--
            }
            return ShareCalendarInfo(id!!,name!!,toUser)
        }

        override fun newArray(size: Int): Array<ShareCalendarInfo?> = arrayOfNulls(size)
    }
}
