/*
 * Group record that Gson fills from JSON and that Android passes between components as a
 * Parcelable. writeToParcel and the nested Creator must keep the same field order. equals and
 * hashCode depend on id alone.
 */
package com.sysator.cicada.lawcase.group.select

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * 案件群组样式
 *
 * @property name 群组名称
 * @property id 群组ID
 * @property description 群组描述
 */

data class GroupBean(
    @SerializedName(value = "label_id", alternate = ["id"])
    val id: String? = null,
    @SerializedName("label_name")
    val name: String? = null,
    val description: String? = null,
    @SerializedName("label_type")
    val labelType: Int? = null,
    @SerializedName("project_id")
    var projectIds: Array<String>? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(description)
        // A nullable Int is written as a presence flag, then the value only if it is present. For
        // example, labelType 3 writes 1 then 3, and null writes only 0. createFromParcel checks
        // that flag before its second readInt.
        labelType?.let {
            parcel.writeInt(1)
        } ?: let {
            parcel.writeInt(0)
        }
        labelType?.let {
            parcel.writeInt(it)
        }
        parcel.writeStringArray(projectIds)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as GroupBean
        // Only id is compared, so two beans with the same id but different names are equal. Two
        // beans whose id is null are also equal.
        return id == other.id
    }

    // Must agree with equals, which compares only the id
    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun toString(): String {
        // contentToString prints the array's elements; the array itself would print only an
        // identity-based string.
        return "GroupBean(id=$id, name=$name, description=$description, labelType=$labelType, projectIds=${projectIds?.contentToString()})"
    }

    class Creator : Parcelable.Creator<GroupBean> {
        override fun createFromParcel(parcel: Parcel): GroupBean {
            // Reads back in the exact order writeToParcel wrote: id, name, description, the flag,
            // then the optional labelType, then the project ids.
            return GroupBean(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0)
                    parcel.readInt()
                else
                    null,
                parcel.createStringArray()
            )
        }
        override fun newArray(size: Int): Array<GroupBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GroupBean> = Creator()
    }

}
