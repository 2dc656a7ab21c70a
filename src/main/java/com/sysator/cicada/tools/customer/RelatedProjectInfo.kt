/*
 * Carries two lists of PermissionPro entries, which Gson fills from the with_permission_pro and
 * without_permission_pro keys, and moves them through an Android Parcel. writeToParcel writes each
 * list as its size followed by its items, and the private Parcel constructor, reached through
 * CREATOR, reads them back in the same order.
 */
package com.sysator.cicada.tools.customer

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 *关联项目
 */
data class RelatedProjectInfo(
    @SerializedName("with_permission_pro")
    val withPermissionPro: ArrayList<PermissionPro> = arrayListOf(),
    @SerializedName("without_permission_pro")
    val withoutPermissionPro: ArrayList<PermissionPro> = arrayListOf()
) : Parcelable {
    /**
     * Each list is read as a count and then that many PermissionPro records, so this order must
     * match writeToParcel exactly; a count of zero or less leaves the list empty.
     */
    private constructor(parcel: Parcel) : this(
        ArrayList<PermissionPro>().apply { parcel.readInt().takeIf { it > 0 }?.run { run { for (i in 0 until this) { add(PermissionPro.CREATOR.createFromParcel(parcel)) } } } },
        ArrayList<PermissionPro>().apply { parcel.readInt().takeIf { it > 0 }?.run { run { for (i in 0 until this) { add(PermissionPro.CREATOR.createFromParcel(parcel)) } } } }
    ){
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(withPermissionPro.size)
        for (data in withPermissionPro) { data.writeToParcel(parcel, 0) }
        parcel.writeInt(withoutPermissionPro.size)
        for (data in withoutPermissionPro) { data.writeToParcel(parcel, 0) }
    }

    override fun describeContents(): Int { return 0 }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RelatedProjectInfo> {
            override fun createFromParcel(parcel: Parcel): RelatedProjectInfo { return RelatedProjectInfo(parcel) }

            override fun newArray(size: Int): Array<RelatedProjectInfo?> { return arrayOfNulls(size) }
        }
    }
}
