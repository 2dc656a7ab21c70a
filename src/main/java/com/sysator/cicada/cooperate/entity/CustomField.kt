/*
 * Holds a name and value string pair that can travel through an Android Parcel. writeToParcel
 * writes name then value, and Creator reads them back in the same order, so the two must change
 * together.
 */
package com.sysator.cicada.cooperate.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * 自定义字段
 */
data class CustomField(
        /** 字段名称 */
        var name:String = "",
        /** 字段值 */
        var value:String = ""
):Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(name)
            writeString(value)
        }
    }

    class Creator :Parcelable.Creator<CustomField>{
        override fun createFromParcel(source: Parcel): CustomField {
                // The non-null assertions hold for parcels made by writeToParcel, since both
                // fields are non-null Strings.
                val name = source.readString()!!
                val value = source.readString()!!
            return CustomField(name,value)
        }

        override fun newArray(size: Int): Array<out CustomField?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        /** Callers that call the field's name its key. */
        operator fun invoke(key: String, value: String): CustomField = CustomField(key, value)

        @JvmField
        val CREATOR: Parcelable.Creator<CustomField> = Creator()
    }
}
