/*
 * Holds a single time entry: owner, project, task, stage, category, times and hours. Gson maps it
 * from JSON, and it can be passed as a Parcelable. writeToParcel writes seventeen values in
 * declaration order, and Creator reads them back in that same order. Adding or reordering a value
 * on only one side shifts every later read. ResponseDayBean writes and reads these records inline,
 * so any change here also changes its parcel layout.
 */
package com.sysator.cicada.time

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * The four fields description, projectName, taskName and stageName are nullable and have no
 * SerializedName, so Gson matches them by their own names.
 */
class ResponseTaskBean(
        @SerializedName("id")
        var timingId: String = "",

        @SerializedName("is_owner")
        var isOwner: Boolean = false,

        @SerializedName("user_name")
        var userName: String = "",

        var description: String? = "",

        var projectName: String? = "",

        var taskName: String? = "",

        var stageName: String? = "",

        @SerializedName("begin_time")
        var beginTime: String = "",

        @SerializedName("end_time")
        var endTime: String = "",

        @SerializedName("work_hour")
        var workHour: Long = 0,

        @SerializedName("category_name")
        var categoryName: String = "",

        @SerializedName("project_id")
        var projectId: String = "",

        @SerializedName("stage_id")
        var stageId: String = "",

        @SerializedName("task_id")
        var taskId: String = "",

        @SerializedName("category_id")
        var categoryId: String = "",

        @SerializedName("work_date")
        var createDate: String = "",

        @SerializedName("create_time")
        var createTime: String = ""
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.let {
            it.writeString(timingId)
            // The boolean is stored as 1 or 0, and the reader treats any non-zero value as true.
            it.writeInt(if (isOwner) 1 else 0)
            it.writeString(userName)
            it.writeString(description)
            it.writeString(projectName)
            it.writeString(taskName)
            it.writeString(stageName)
            it.writeString(beginTime)
            it.writeString(endTime)
            // workHour is written as a long, the only 64-bit value in the record.
            it.writeLong(workHour)
            it.writeString(categoryName)
            it.writeString(projectId)
            it.writeString(stageId)
            it.writeString(taskId)
            it.writeString(categoryId)
            // createDate holds the JSON work_date value. The create_time value goes into
            // createTime.
            it.writeString(createDate)
            it.writeString(createTime)
        }
    }

    class Creator : Parcelable.Creator<ResponseTaskBean> {
        override fun createFromParcel(input: Parcel): ResponseTaskBean {
            // Named arguments tie each read to its field, but Kotlin still runs the reads in the
            // order the arguments are written. That order must match the write order.
            return ResponseTaskBean(
                    timingId = input.readString(),
                    isOwner = input.readInt() != 0,
                    userName = input.readString(),
                    description = input.readString(),
                    projectName = input.readString(),
                    taskName = input.readString(),
                    stageName = input.readString(),
                    beginTime = input.readString(),
                    endTime = input.readString(),
                    workHour = input.readLong(),
                    categoryName = input.readString(),
                    projectId = input.readString(),
                    stageId = input.readString(),
                    taskId = input.readString(),
                    categoryId = input.readString(),
                    createDate = input.readString(),
                    createTime = input.readString()
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<ResponseTaskBean>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResponseTaskBean> = Creator()
    }
}
