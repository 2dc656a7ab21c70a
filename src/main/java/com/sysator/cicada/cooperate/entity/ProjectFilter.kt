/*
 * Holds the query settings for a project list and carries them through an Android Parcel.
 * writeToParcel writes each field in constructor order, and CREATOR.createFromParcel reads them
 * back in that same order, so the two must change together. Each nullable number gets a leading
 * 1/0 presence int, while strings rely on Parcel's own null handling.
 */
package com.sysator.cicada.cooperate.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose

data class ProjectFilter(
    var cooperate: Int? = null,
    var current: Int = 1,
    var follow: Int = 2,
    var groupId: String? = null,
    var level: Int? = null,
    var projectStatus: Int? = null,
    var projectType: Long? = null,
    var searchValue: String? = null,
    var size: Int = 12,
    var sort: Int = 1,
    var updateTime: Int? = null,
    var userId: Long? = null,
    var myProject: Int? = null,//查看我的项目
    @Expose(serialize = false) var initLoad: Boolean = true,
    var startL: String? = "",//开始预算金额
    var endL: String? = "",//结束预算金额
    var startR: String? = "",//开始收益金额
    var endR: String? = "",//结束收益金额
) : Parcelable {
    companion object {
        const val STATUS_PRE_CREATE = 1
        const val STATUS_CREATE_APPLY = 2
        const val STATUS_RUNNING = 3
        const val STATUS_FILE_APPLY = 4
        const val STATUS_FILED = 5
        const val STATUS_DEPRECATED_APPLY = 6
        const val STATUS_DEPRECATED = 7
        const val STATUS_STOP_APPLY = 8
        const val STATUS_STOP = 9
        const val STATUS_ACTIVE_APPLY = 10
        /**
         * JvmField exposes CREATOR as a real static field, which is where the Parcelable machinery
         * looks for it.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<ProjectFilter> {
            // The arguments are positional and must mirror writeToParcel. For each flagged number,
            // the flag is read first and the value only when the flag is nonzero, so a null field
            // uses up just one int.
            override fun createFromParcel(parcel: Parcel) = ProjectFilter(
                if (0 == parcel.readInt()) null else parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                if (0 == parcel.readInt()) null else parcel.readInt(),
                if (0 == parcel.readInt()) null else parcel.readInt(),
                if (0 == parcel.readInt()) null else parcel.readLong(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                if (0 == parcel.readInt()) null else parcel.readInt(),
                if (0 == parcel.readInt()) null else parcel.readLong(),
                if (0 == parcel.readInt()) null else parcel.readInt(),
                0 != parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
            )

            override fun newArray(size: Int): Array<ProjectFilter?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * For example, cooperate = 5 writes 1 then 5, and cooperate = null writes only 0, which
     * matches the reader's single flag read. A new field must be added here and in
     * createFromParcel at the same position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        cooperate?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeInt(current)
        parcel.writeInt(follow)
        parcel.writeString(groupId)
        level?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        projectStatus?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        projectType?.let {
            parcel.writeInt(1)
            // projectType is a Long, so its value is written with writeLong and the reader uses
            // readLong after the flag.
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(searchValue)
        parcel.writeInt(size)
        parcel.writeInt(sort)
        updateTime?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        userId?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)

        myProject?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)

        // The Boolean is stored as 1 or 0, and the reader treats any nonzero int as true.
        parcel.writeInt(if (initLoad) 1 else 0)
        parcel.writeString(startL)
        parcel.writeString(endL)
        parcel.writeString(startR)
        parcel.writeString(endR)
    }
}
