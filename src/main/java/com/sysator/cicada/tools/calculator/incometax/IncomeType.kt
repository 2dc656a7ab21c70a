/*
 * Holds an income category as an id and a display name, and lets it pass through an Android Parcel
 * between components.
 */
package com.sysator.cicada.tools.calculator.incometax

import android.os.Parcel
import android.os.Parcelable

data class IncomeType(val id : String , val name : String) : Parcelable {
    companion object CREATOR : Parcelable.Creator<IncomeType> {
        override fun createFromParcel(parcel: Parcel): IncomeType {
            // Reads id before name, the same order writeToParcel writes them.
            return IncomeType(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<IncomeType?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
    }
}
