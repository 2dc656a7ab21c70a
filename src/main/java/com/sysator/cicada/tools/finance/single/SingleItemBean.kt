/*
 * Holds one selectable item with an id, a display name and a disabled flag. Gson fills it from
 * JSON, and it travels between Android components as a Parcelable. Its name is what it hands to
 * NewSideBar as its Indexable key.
 */
package com.sysator.cicada.tools.finance.single

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.sysator.cicada.view.NewSideBar

/**
 * Gson reads the name from option_name, or from name when that key is present instead; the default
 * of true for isDisable applies to calls made from Kotlin.
 */
data class SingleItemBean(val id: String,
                          @SerializedName(value = "option_name", alternate = ["name"]) val name: String,
                          @SerializedName("is_disable") val isDisable: Boolean = true) : Parcelable, NewSideBar.Indexable<String> {

    override fun getIndexable(): String {
        return name
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes id, then name, then the flag as 1 or 0; CREATOR reads them back in this same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeInt(if (isDisable) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SingleItemBean> = object : Parcelable.Creator<SingleItemBean> {
            override fun createFromParcel(source: Parcel) = SingleItemBean(
                    source.readString(),
                    source.readString(),
                    source.readInt() != 0)

            override fun newArray(size: Int) = arrayOfNulls<SingleItemBean?>(size)
        }
    }
}
