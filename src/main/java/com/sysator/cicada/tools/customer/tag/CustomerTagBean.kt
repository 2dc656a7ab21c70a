/*
 * Holds one customer tag as an id and a display name. Gson can read it from several JSON key
 * spellings, and it can be passed through an Android Parcel. Tags are matched by id alone.
 */
package com.sysator.cicada.tools.customer.tag

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CustomerTagBean(
    @SerializedName(value = "id", alternate = ["label_id"], )
    val id: String? = null,
    @SerializedName(value = "name", alternate = ["label_name", "option_name"], )
    val name: String? = null
) : Parcelable {
    /**
     * Name is never compared, so tags with the same id are equal even if their names differ, and
     * two null ids are equal too.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as CustomerTagBean
        if (id != other.id) return false
        return true
    }

    override fun hashCode(): Int {
        // Kotlin's nullable hashCode gives 0 for a null id, which keeps it consistent with equals.
        return id.hashCode()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Id is written before name, and createFromParcel must read them back in that same order.
        parcel.writeString(id)
        parcel.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<CustomerTagBean> {
        override fun createFromParcel(parcel: Parcel): CustomerTagBean {
            return CustomerTagBean(
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<CustomerTagBean?> {
            return arrayOfNulls(size)
        }
    }
}
