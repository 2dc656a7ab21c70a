/*
 * Holds a project group's id, name, sort value and icon, can be passed through an Android Parcel,
 * and can be indexed by name on NewSideBar. writeToParcel and the private Parcel constructor,
 * which CREATOR calls, must handle the four fields in the same order: id, name, sort, icon.
 */
package com.sysator.cicada.cooperate.entity

import android.os.Parcel
import android.os.Parcelable

import com.sysator.cicada.view.NewSideBar

data class ProjectGroupInfo(val groupId: String, val groupName: String,
                            val groupSort : Int = 0, val icon: String = ""):
    Parcelable, NewSideBar.Indexable<String> {

    /**
     * Supplies groupName as the key that the side bar's Indexable interface asks for.
     */
    override fun getIndexable(): String {
        return groupName
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<ProjectGroupInfo> {
            override fun createFromParcel(parcel: Parcel): ProjectGroupInfo {
                return ProjectGroupInfo(parcel)
            }

            override fun newArray(size: Int): Array<ProjectGroupInfo?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * Reads the fields back in write order. The `!!` holds for parcels written by writeToParcel,
     * because every string field is non-null.
     */
    private constructor(parcel: Parcel) :
    this(parcel.readString()!!, parcel.readString()!!, parcel.readInt(), parcel.readString()!!)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.groupId)
        dest.writeString(this.groupName)
        dest.writeInt(this.groupSort)
        dest.writeString(this.icon)
    }

}
