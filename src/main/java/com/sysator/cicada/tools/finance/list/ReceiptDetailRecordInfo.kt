/*
 * Holds one user's entry on a receipt (user id, name, avatar image and color, creation time, text
 * content), read from JSON by Gson and passed between Android components as a Parcelable. member()
 * turns it into a MemberBean with fallback values. writeToParcel and CREATOR.createFromParcel must
 * handle the same fields in the same order.
 */
package com.sysator.cicada.tools.finance.list

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.sysator.cicada.bean.MemberBean

data class ReceiptDetailRecordInfo(

    @SerializedName("user_id")
    val userId: String? = null,
    @SerializedName("create_time")
    val createTime: String? = null,
    @SerializedName("user_name")
    val userName: String? = null,
    @SerializedName("user_head_image")
    val userHeadImage: String? = null,
    @SerializedName("user_head_color")
    val userHeadColor: Int? = null,
    val content: String? = null
) : Parcelable {
    fun member(): MemberBean {
        // A null userId becomes an empty string and a missing head color becomes 3, while userName
        // and userHeadImage pass through even when null.
        return MemberBean(userId ?: "", userName, userHeadImage, userHeadColor = userHeadColor ?: 3)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(createTime)
        parcel.writeString(userName)
        parcel.writeString(userHeadImage)
        // Presence flag followed by the value, or a single 0 when absent
        if (userHeadColor != null) {
            parcel.writeInt(1)
            parcel.writeInt(userHeadColor)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(content)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReceiptDetailRecordInfo> {
        override fun createFromParcel(parcel: Parcel): ReceiptDetailRecordInfo {
            // Reads in the order writeToParcel wrote: four strings, then the flag int, then the
            // color int only when the flag is nonzero, then content. For example, a null color
            // writes a single 0, so the next read is content. Changing the order on one side
            // misreads every later field.
            return ReceiptDetailRecordInfo(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ReceiptDetailRecordInfo?> {
            return arrayOfNulls(size)
        }
    }
}
