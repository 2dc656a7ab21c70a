/*
 * Carries the records list that Gson reads from "record_infos", and lets the bean travel in a
 * Parcel. The count is written first and then each record in list order; createFromParcel reads
 * them back in that same order.
 */
package com.sysator.cicada.tools.customer

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CustomerDetailBean(
        @SerializedName("record_infos")
        val recordInfos: ArrayList<RecordInfo> = ArrayList()
) : OCustomer(), Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(recordInfos.size)
        recordInfos.forEach {
            it.writeToParcel(parcel, 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<CustomerDetailBean> {
        override fun createFromParcel(parcel: Parcel): CustomerDetailBean {
            val size = parcel.readInt()
            val result = ArrayList<RecordInfo>(size)
            // 1..size runs exactly size times and is empty when size is 0, which yields a bean
            // with an empty list.
            for (i in 1..size) {
                result.add(RecordInfo.CREATOR.createFromParcel(parcel))
            }
            return CustomerDetailBean(result)
        }

        override fun newArray(size: Int): Array<CustomerDetailBean?> {
            return arrayOfNulls(size)
        }
    }
}
