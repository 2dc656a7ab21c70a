/*
 * Holds an invoice receipt row, mapped from JSON field names by Gson and passed between Android
 * components as a Parcelable. writeToParcel and createFromParcel must handle the same fields in
 * the same order. The nullable checked flag is written as a presence int followed by its value.
 */
package com.sysator.cicada.tools.finance.invoice

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class AssociatedReceiptsBean(
    val id: String, // id
    @SerializedName("pay_name")
    val payName: String? = null, // 收件方，付款方
    @SerializedName("income_money")
    val incomeMoney: String? = null, // 收入金额
    var checked: Boolean? = null
):Parcelable {
    companion object CREATOR : Parcelable.Creator<AssociatedReceiptsBean> {
        override fun createFromParcel(parcel: Parcel): AssociatedReceiptsBean {
            return AssociatedReceiptsBean(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt()!=0) parcel.readInt()!=0 else null
            )
        }

        override fun newArray(size: Int): Array<AssociatedReceiptsBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(payName)
        parcel.writeString(incomeMoney)
        // presence flag, followed by the value only when present
        if(checked!=null){
            parcel.writeInt(1)
            parcel.writeInt(if (checked!!) 1 else 0 )
        }else{
            parcel.writeInt(0)
        }
    }
}
