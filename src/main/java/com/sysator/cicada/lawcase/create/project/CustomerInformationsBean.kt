/*
 * Carries a project's existing customer ids and new customer detail beans, mapped to JSON by Gson
 * and passed between Android components as a Parcelable. writeToParcel writes the id list, then
 * the bean count, then each bean; createFromParcel reads them back in that same order, so both
 * methods must change together.
 */
package com.sysator.cicada.lawcase.create.project

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CustomerInformationsBean(
    @SerializedName("exist_customer_ids")
    val existCustomerIds: ArrayList<String> = arrayListOf(),
    @SerializedName("new_customer_list")
    val newCustomerList: ArrayList<CustomerInfoDetailsBean> = arrayListOf()
) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(this.existCustomerIds)
        // Elements are written directly after the size, without per-item null markers
        parcel.writeInt(this.newCustomerList.size)
        for (bean in this.newCustomerList) {
            bean.writeToParcel(parcel, 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<CustomerInformationsBean> {
        override fun createFromParcel(parcel: Parcel): CustomerInformationsBean {
            val existCustomerIds = arrayListOf<String>()
            // readStringList fills the empty list in place, keeping the order that writeStringList
            // stored.
            parcel.readStringList(existCustomerIds)
            var count = parcel.readInt()
            val newCustomerList = ArrayList<CustomerInfoDetailsBean>(count)
            // One bean is read per pass, so a stored count of 2 reads exactly two beans.
            while (count != 0) {
                newCustomerList.add(CustomerInfoDetailsBean.CREATOR.createFromParcel(parcel) as CustomerInfoDetailsBean)
                count--
            }
            return CustomerInformationsBean(existCustomerIds, newCustomerList)
        }

        override fun newArray(size: Int): Array<CustomerInformationsBean?> {
            return arrayOfNulls(size)
        }

    }
}
