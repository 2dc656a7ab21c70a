/*
 * Holds one share recipient's SMS flag, phone, user name and user id, mapped to snake_case JSON
 * keys and parcelled in declaration order.
 */
package com.sysator.cicada.todo.calendar

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ToUserBean(
    @SerializedName("is_sms")
    val isSms:Boolean,
    val phone:String,
    @SerializedName("user_name")
    val userName:String,
    @SerializedName("user_id")
    val userId:String):Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The flag is stored as an int, 1 for true and 0 for false, and createFromParcel treats
        // any nonzero value as true.
        parcel.writeInt(if (isSms) 1 else 0)
        parcel.writeString(phone)
        parcel.writeString(userName)
        parcel.writeString(userId)
    }

    companion object CREATOR : Parcelable.Creator<ToUserBean> {
        override fun createFromParcel(parcel: Parcel): ToUserBean  = ToUserBean(parcel.readInt()!=0,parcel.readString()!!,parcel.readString()!!,parcel.readString()!!)
        override fun newArray(size: Int): Array<ToUserBean?> = arrayOfNulls(size)
    }
}
