/*
 * Holds one conflicting host's roles, customer name and related projects parsed by Gson, and
 * carries them as a Parcelable. Unlike CustomerConflictInfo, the role list comes first in the
 * parcel, before hostName. The Creator must read fields in exactly the order writeToParcel writes
 * them, with each ProjectInfo handled by its own Parcelable code.
 */
package com.sysator.cicada.lawcase.create.conflict

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ProjectConflictInfo(
        @SerializedName("source_role") val role: ArrayList<String>? = null,
        @SerializedName("customer_name") val hostName: String? = null,
        @SerializedName("conflict_info") val projects: ArrayList<ProjectInfo> = ArrayList()
) : Parcelable {
    /**
     * Joins roles with "、", e.g. ["A","B","C"] gives "A、B、C"; a null or empty list gives "".
     */
    fun getAllRoles(): String {
        val sb = StringBuilder()
        role?.forEach {
            sb.append(it).append("、")
        }
        if (sb.isNotBlank())
            // Only the trailing single-character separator is removed.
            sb.deleteRange(sb.length - 1, sb.length)
        return sb.toString()
    }

    override fun describeContents() = 0

    /**
     * A leading 1 or 0 marks whether role is present; the count and strings follow only for 1.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (role != null) {
            parcel.writeInt(1)
            parcel.writeInt(role.size)
            for (s in role) {
                parcel.writeString(s)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(hostName)
        parcel.writeInt(projects.size)
        for (bean in projects) {
            bean.writeToParcel(parcel, 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }

    class Creator : Parcelable.Creator<ProjectConflictInfo> {
        override fun createFromParcel(parcel: Parcel): ProjectConflictInfo {
            var role: ArrayList<String>? = null
            // Reads the presence flag first, mirroring the writer, so a null list stays null.
            if (parcel.readInt() != 0) {
                val k = parcel.readInt()
                role = ArrayList<String>(k)
                for (i in 0 until k)
                    role.add(parcel.readString())
            }
            val hostName = parcel.readString()
            val projectSize = parcel.readInt()
            val projects = ArrayList<ProjectInfo>(projectSize)
            for (i in 0 until projectSize)
                // Each ProjectInfo consumes its own fields in sequence from the same parcel.
                projects.add(ProjectInfo.CREATOR.createFromParcel(parcel))
            return ProjectConflictInfo(role, hostName, projects)
        }

        override fun newArray(size: Int): Array<ProjectConflictInfo?> {
            return arrayOfNulls(size)
        }
    }
}
