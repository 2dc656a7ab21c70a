/*
 * Describes one conflict entry from JSON and makes it Parcelable so it can be passed to the detail
 * screen. The write and read methods mirror each other field by field: the name, a flagged
 * optional list of type strings, the date, then a counted list of ProjectInfo items, each encoded
 * by ProjectInfo's own Parcelable code.
 */
package com.sysator.cicada.lawcase.create.conflict

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * 利冲管理列表
 */
class ConflictDetailInfo(
    /**
     * 被告名称
     */
    @SerializedName("pro_main_part_name")
    val hostName: String? = null,
    /**
     * 利冲类型
     */
    @SerializedName("conflict_info")
    val conflictType: ArrayList<String>? = null,
    /**
     * 首次录入时间
     */
    @SerializedName("first_add_time")
    val addDate: String? = null,
    /**
     * 具体的项目信息
     */
    @SerializedName("project_info")
    val projects: ArrayList<ProjectInfo> = ArrayList()
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(hostName)
        // A leading 1 marks a present list and is followed by its size and strings, while a 0
        // alone stands for null. An empty list therefore comes back as an empty list, and a null
        // list comes back as null.
        if (conflictType != null) {
            parcel.writeInt(1)
            parcel.writeInt(conflictType.size)
            conflictType.forEach {
                parcel.writeString(it)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(addDate)
        // projects is non-null, so it has no presence flag; its size comes before the items so
        // createFromParcel knows how many to read.
        parcel.writeInt(projects.size)
        projects.forEach {
            it.writeToParcel(parcel, 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<ConflictDetailInfo> {
        override fun createFromParcel(source: Parcel): ConflictDetailInfo {
            val hostName = source.readString()
            val conflictType: ArrayList<String>? = if (source.readInt() != 0) {
                val typeCount = source.readInt()
                ArrayList<String>(typeCount).apply {
                    for (i in typeCount - 1 downTo 0) {
                        // Null elements are read back as empty strings, so a list written as ["a",
                        // null] is read as ["a", ""].
                        add(source.readString()
                                ?: "")
                    }
                }
            } else {
                null
            }
            val addDate = source.readString()
            val projectCount = source.readInt()
            val projects = ArrayList<ProjectInfo>(projectCount).apply {
                for (i in projectCount - 1 downTo 0) {
                    add(ProjectInfo.CREATOR.createFromParcel(source))
                }
            }
            return ConflictDetailInfo(hostName, conflictType, addDate, projects)
        }

        override fun newArray(size: Int): Array<ConflictDetailInfo?> = arrayOfNulls(size)

    }
}
