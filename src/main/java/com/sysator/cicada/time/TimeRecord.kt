/*
 * Holds one time entry with its dates, text, owner, and links to a project, stage, task and
 * category, filled from JSON through the Gson names. writeToParcel flattens an entry into a
 * Parcel, and Creator.createFromParcel reads it back in the same order, with each nested object
 * preceded by a 1 or 0 presence flag. map2ResponseTaskBean converts an entry into a
 * ResponseTaskBean and marks whether the current session user owns it.
 */
package com.sysator.cicada.time

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.MemberBean

data class TimeRecord(
    var id: String? = null,
    @SerializedName("work_hour")
    var workHour: Long = 0,
    @SerializedName("work_date")
    var recordDate: String? = null,
    @SerializedName("description")
    var description: String? = null,
    @SerializedName("begin_time")
    var beginTime: String? = null,
    @SerializedName("end_time")
    var endTime: String? = null,
    @SerializedName("user_info")
    var userInfo: MemberBean? = null,
    @SerializedName("project_info")
    var projectInfo: TimeSimpleProjectInfo? = null,
    @SerializedName("stage_info")
    var stageInfo: TimeSimpleStageInfo? = null,
    @SerializedName("task_info")
    var taskInfo: TimeSimpleTaskInfo? = null,
    @SerializedName("category_info")
    var categoryInfo: TimeSimpleCategoryInfo? = null,
    @SerializedName("create_time")
    var createTime: String? = null
) : Parcelable {

    /**
     * The write order here must match the read order in createFromParcel, so adding or moving a
     * write without the matching read shifts every later value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeLong(workHour)
        parcel.writeString(recordDate)
        parcel.writeString(description)
        parcel.writeString(beginTime)
        parcel.writeString(endTime)
        // A local copy lets the null check smart-cast, which a var property does not allow; the 1
        // or 0 written next tells the reader whether a MemberBean follows.
        val userInfo = this.userInfo
        if (userInfo != null) {
            parcel.writeInt(1)
            userInfo.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        val projectInfo = this.projectInfo
        if (projectInfo != null) {
            parcel.writeInt(1)
            projectInfo.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        val stageInfo = this.stageInfo
        if (stageInfo != null) {
            parcel.writeInt(1)
            stageInfo.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        val taskInfo = this.taskInfo
        if (taskInfo != null) {
            parcel.writeInt(1)
            taskInfo.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        val categoryInfo = this.categoryInfo
        if (categoryInfo != null) {
            parcel.writeInt(1)
            categoryInfo.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // createTime comes after all five flag slots and must stay last on the read side as well.
        parcel.writeString(createTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Null ids, times, dates and the category name become empty strings, while description and the
     * project, task and stage names stay nullable. isOwner compares the owner id with
     * SessionProvider.get().userId, so a missing userInfo gives false unless that user id is also
     * null.
     */
    fun map2ResponseTaskBean(): ResponseTaskBean = ResponseTaskBean(
        timingId = this.id ?: "",
        isOwner = this.userInfo?.id == SessionProvider.get().userId,
        userName = this.userInfo?.username ?: "",
        description = this.description,
        projectName = this.projectInfo?.projectName,
        taskName = this.taskInfo?.taskName,
        stageName = this.stageInfo?.stageName,
        beginTime = this.beginTime ?: "",
        endTime = this.endTime ?: "",
        workHour = this.workHour,
        categoryName = this.categoryInfo?.categoryName ?: "",
        projectId = this.projectInfo?.projectId ?: "",
        stageId = this.stageInfo?.stageId ?: "",
        taskId = this.taskInfo?.taskId ?: "",
        categoryId = this.categoryInfo?.categoryId ?: "",
        createDate = this.recordDate ?: "",
        createTime = this.createTime ?: ""
    )

    class Creator : Parcelable.Creator<TimeRecord> {
        override fun createFromParcel(parcel: Parcel): TimeRecord {
            // Kotlin evaluates constructor arguments from left to right, so the reads happen in
            // write order, and each flag int is read before the code decides whether to build the
            // nested object.
            return TimeRecord(
                parcel.readString(),
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0)
                    MemberBean.CREATOR.createFromParcel(parcel) as MemberBean
                else null,
                if (parcel.readInt() != 0)
                    creatorOf<TimeSimpleProjectInfo>().createFromParcel(parcel) as TimeSimpleProjectInfo
                else null,
                if (parcel.readInt() != 0)
                    creatorOf<TimeSimpleStageInfo>().createFromParcel(parcel) as TimeSimpleStageInfo
                else null,
                if (parcel.readInt() != 0)
                    creatorOf<TimeSimpleTaskInfo>().createFromParcel(parcel) as TimeSimpleTaskInfo
                else null,
                if (parcel.readInt() != 0)
                    creatorOf<TimeSimpleCategoryInfo>().createFromParcel(parcel) as TimeSimpleCategoryInfo
                else null,
                parcel.readString()
            )
        }

        // Parcelable.Creator requires this method for typed arrays; every slot starts as null.
        override fun newArray(size: Int): Array<TimeRecord?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }
}

/** The CREATOR that @Parcelize generates, which Kotlin source cannot name. */
private inline fun <reified T : Parcelable> creatorOf() = T::class.java.getField("CREATOR").get(null) as Parcelable.Creator<*>
