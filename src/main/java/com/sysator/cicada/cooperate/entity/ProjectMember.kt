/*
 * Describes one project member with a nullable avatar, name, phone, role and user id, and makes it
 * Parcelable. Strings pass through writeString/readString, which carry null. The nullable Int role
 * uses a 0/1 presence marker, so the private constructor must read the fields in exactly the order
 * writeToParcel writes them.
 */
package com.sysator.cicada.cooperate.entity

import android.os.Parcel
import android.os.Parcelable

data class ProjectMember(var headImage: String?, var name: String?, var phone: String?,
                         var roleType: Int?, val userId: String?)
    : Parcelable{

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.headImage)
        dest.writeString(this.name)
        dest.writeString(this.phone)
        // a present roleType is written as the marker 1 followed by the value
        dest.writeInt(
            if(null != this.roleType) {
                // This inner writeInt runs while the outer call's argument is evaluated, so the
                // marker comes before the value. For example, roleType 2 writes 1 then 2.
                dest.writeInt(1)
                this.roleType!!
            } else 0
        )
        dest.writeString(this.userId)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ProjectMember>{
            override fun newArray(size: Int): Array<ProjectMember?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(parcel: Parcel): ProjectMember {
                return ProjectMember(parcel)
            }

        }
    }

    /**
     * The value is read only after a non-zero marker, so the final readString stays aligned with
     * userId.
     */
    private constructor(dest: Parcel) :
    this(dest.readString(), dest.readString(), dest.readString(), if(0 != dest.readInt()) dest.readInt() else null, dest.readString())
}
