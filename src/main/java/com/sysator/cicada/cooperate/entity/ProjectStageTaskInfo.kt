/*
 * Holds one task of a project stage, including its dates, people, check items, attachments and
 * comments, and derives display values from them. The numeric codes in taskStatus and taskLevel
 * drive the completion check, the priority checks, the priority label and the priority color.
 * isOutOfDate and getTaskStartEndTime both read the same date and time strings, each with its own
 * patterns. The class moves between components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel must read and write the fields in exactly the same order, each field in
 * the same encoding.
 */
package com.sysator.cicada.cooperate.entity

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat

import com.sysator.cicada.CicadaApp
import com.sysator.cicada.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Only checkComplelNum, checkTotalNum and taskId have no default, so every caller must supply
 * them. taskId is the only non-null String.
 */
data class ProjectStageTaskInfo(
    var checkComplelNum: Int,
    var checkTotalNum: Int,
    var endDate: String? = null,
    var endTime: String? = null,
    var executorList: ArrayList<TaskUser>? = null,
    var notice: Int? = null,
    var startDate: String? = null,
    var startTime: String? = null,
    var stageName: String? = null,
    var projectName: String? = null,
    var projectId: String? = null,
    var taskAttachmentList: ArrayList<OptionFile>? = null,
    var taskCheckList: ArrayList<TaskCheckItem>? = null,
    var taskCommentList: ArrayList<TaskComment>? = null,
    var taskDesc: String? = null,
    val taskFollow: Int? = null,
    var taskId: String,
    var taskLevel: Int? = null,
    var taskName: String? = null,
    var taskOrder: Int? = null,
    var taskStatus: Int? = null,
    var user: TaskUser? = null,
) : Parcelable {

    /**
     * Each derived value is both a property and a function. The getter's JVM name is changed
     * because the default getter name would clash with the function of the same signature.
     */
    val isComplete: Boolean @JvmName("isCompleteProp") get() = isComplete()
    fun isComplete(): Boolean {
        // Only status 1 counts as complete; 0, any other code and null do not.
        return taskStatus == 1
    }

    val isImportantTask: Boolean @JvmName("isImportantTaskProp") get() = isImportantTask()
    fun isImportantTask(): Boolean {
        // Level 2 here and level 3 below match the codes that getTaskPriorityName and
        // getTaskPriorityColor treat as their second and third tiers.
        return taskLevel == 2
    }

    val isEmergentTask: Boolean @JvmName("isEmergentTaskProp") get() = isEmergentTask()
    fun isEmergentTask(): Boolean {
        return taskLevel == 3
    }

    val isOutOfDate: Boolean @JvmName("isOutOfDateProp") get() = isOutOfDate()
    fun isOutOfDate(): Boolean {
        // A task with neither an end date nor an end time is never overdue.
        if (endTime.isNullOrEmpty() && endDate.isNullOrEmpty()) {
            return false
        }

        // With no end time the deadline is midnight at the end of the end date, so a date-only
        // task is not overdue during that day.
        val dateAndTimeStr = "$endDate ${endTime ?: "00:00"}"
        // DateFormat.parse(String) needs only a matching prefix, so an end time that also carries
        // seconds is read down to the minute.
        val dateAndTimeFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

        // The extra day applies only when endTime is null. An end date D with no time gives a
        // deadline of 00:00 on D+1, while D with a time gives that exact minute on D.
        val endDateAndTime = dateAndTimeFormatter.parse(dateAndTimeStr)?.let {
            if (endTime == null) {
                Calendar.getInstance().apply { time = it; add(Calendar.DAY_OF_MONTH, 1) }.time
            } else {
                it
            }
        }
        val nowDate = Date()
        // A null parse result counts as not overdue. Otherwise the deadline must lie strictly
        // before the current moment.
        return endDateAndTime?.before(nowDate) ?: false
    }

    val taskStartEndTime: String @JvmName("taskStartEndTimeProp") get() = getTaskStartEndTime()
    /**
     * Builds "start to end" in MM.dd or MM.dd HH:mm form. Input dates are read as yyyy-MM-dd and
     * times as HH:mm:ss, and the seconds are dropped on output.
     */
    fun getTaskStartEndTime(): String {
        val dateFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val timeFormatter = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        val dateTime1 = SimpleDateFormat("MM.dd", Locale.getDefault())
        val timeTime2 = SimpleDateFormat("HH:mm", Locale.getDefault())
        val timeBuilder = StringBuilder()
        // The start time is shown only when a start date is present. The same rule applies to the
        // end time below.
        if (!startDate.isNullOrEmpty()) {
            val date = dateFormatter.parse(startDate!!)
            timeBuilder.append(dateTime1.format(date ?: Date()))
            if (!startTime.isNullOrEmpty()) {
                timeBuilder.append(" ")
                val time = timeFormatter.parse(startTime!!)
                timeBuilder.append(timeTime2.format(time ?: Date()))
            }
        }
        if (!endDate.isNullOrEmpty()) {
            // The separator is added only after a start part was written. With only an end date,
            // the result is just the end part, and with neither date it is an empty string.
            if (timeBuilder.isNotEmpty()) {
                timeBuilder.append(" 至 ")
            }
            val date = dateFormatter.parse(endDate!!)
            timeBuilder.append(dateTime1.format(date ?: Date()))
            if (!endTime.isNullOrEmpty()) {
                timeBuilder.append(" ")
                val time = timeFormatter.parse(endTime!!)
                timeBuilder.append(timeTime2.format(time ?: Date()))
            }
        }
        return timeBuilder.toString()
    }

    fun hasChargePerson():Boolean{
        return user != null
    }

    fun reverseComplete() {
        // Because a null status is not complete, toggling a task with no status sets it to 1.
        taskStatus = if (isComplete()) {
            0
        } else {
            1
        }
    }

    val taskPriorityName: String @JvmName("taskPriorityNameProp") get() = getTaskPriorityName()
    fun getTaskPriorityName(): String {
        // Any level other than 1, 2 or 3, including null, gets an empty label.
        return when (taskLevel) {
            1 -> "普通"
            2 -> "重要"
            3 -> "紧急"
            else -> ""
        }
    }

    val taskPriorityColor: Int @JvmName("taskPriorityColorProp") get() = getTaskPriorityColor()
    fun getTaskPriorityColor(): Int {
        // Unknown or null levels fall back to the same color as level 1.
        @ColorRes val color = when (taskLevel) {
            1 -> R.color.cooperate_color_fachan_blue
            2 -> R.color.cooperate_color_warning
            3 -> R.color.cooperate_color_serious
            else -> R.color.cooperate_color_fachan_blue
        }
        // The color is resolved through the application context and its theme, not through any
        // activity theme.
        val context = CicadaApp.getMyApplicationContext()
        return ResourcesCompat.getColor(context.resources, color, context.theme)
    }

    override fun describeContents(): Int {
        // Returns 0, so no special contents such as file descriptors are reported.
        return 0
    }

    /**
     * Nullable values are written as a 1/0 presence flag followed by the value only when the flag
     * is 1. Nullable lists also write their size before their elements.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(checkComplelNum)
        parcel.writeInt(checkTotalNum)
        parcel.writeString(endDate)
        parcel.writeString(endTime)
        // Each element writes itself in sequence, so createFromParcel reads exactly size elements
        // with the matching CREATOR. An empty list writes flag 1 and size 0 and reads back as an
        // empty list, not null.
        if (executorList != null) {
            parcel.writeInt(1)
            parcel.writeInt(executorList!!.size)
            for (executor in executorList!!) {
                executor.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        // For example, notice 5 is written as 1 then 5, while a null notice is written as a single
        // 0 and no value follows.
        if (notice != null) {
            parcel.writeInt(1)
            parcel.writeInt(notice!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(startDate)
        parcel.writeString(startTime)
        parcel.writeString(stageName)
        parcel.writeString(projectName)
        parcel.writeString(projectId)
        if (taskAttachmentList != null) {
            parcel.writeInt(1)
            parcel.writeInt(taskAttachmentList!!.size)
            for (attachment in taskAttachmentList!!) {
                attachment.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        if (taskCheckList != null) {
            parcel.writeInt(1)
            parcel.writeInt(taskCheckList!!.size)
            for (attachment in taskCheckList!!) {
                attachment.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        if (taskCommentList != null) {
            parcel.writeInt(1)
            parcel.writeInt(taskCommentList!!.size)
            for (attachment in taskCommentList!!) {
                attachment.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(taskDesc)
        if (taskFollow != null) {
            parcel.writeInt(1)
            parcel.writeInt(taskFollow)
        } else {
            parcel.writeInt(0)
        }
        // Written as a plain string with no flag, because taskId is non-null.
        parcel.writeString(taskId)
        if (taskLevel != null) {
            parcel.writeInt(1)
            parcel.writeInt(taskLevel!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(taskName)
        if (taskOrder != null) {
            parcel.writeInt(1)
            parcel.writeInt(taskOrder!!)
        } else {
            parcel.writeInt(0)
        }
        if (taskStatus != null) {
            parcel.writeInt(1)
            parcel.writeInt(taskStatus!!)
        } else {
            parcel.writeInt(0)
        }

        // Unlike the lists, the user has no size field: the flag is followed directly by one
        // serialized TaskUser.
        if (user != null) {
            parcel.writeInt(1)
            user!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<ProjectStageTaskInfo> {
        override fun createFromParcel(parcel: Parcel): ProjectStageTaskInfo {
            // Constructor arguments are evaluated in source order, so the named arguments here
            // must stay in the same order as the writes in writeToParcel. taskId is read with a
            // non-null assertion, which matches how it is always written.
            return ProjectStageTaskInfo(
                checkComplelNum = parcel.readInt(),
                checkTotalNum = parcel.readInt(),
                endDate = parcel.readString(),
                endTime = parcel.readString(),
                executorList = if (parcel.readInt() != 0) {
                    // The size is read only after a non-zero flag, mirroring the write side. A 0
                    // flag consumes nothing more, and the list becomes null.
                    val size = parcel.readInt()
                    val list = ArrayList<TaskUser>(size)
                    repeat(size) {
                        list.add(TaskUser.CREATOR.createFromParcel(parcel))
                    }
                    list
                } else {
                    null
                },
                notice = if (parcel.readInt() != 0) parcel.readInt() else null,
                startDate = parcel.readString(),
                startTime = parcel.readString(),
                stageName = parcel.readString(),
                projectName = parcel.readString(),
                projectId = parcel.readString(),
                taskAttachmentList = if (parcel.readInt() != 0) {
                    val size = parcel.readInt()
                    val list = ArrayList<OptionFile>(size)
                    repeat(size) {
                        list.add(OptionFile.CREATOR.createFromParcel(parcel))
                    }
                    list
                } else {
                    null
                },
                taskCheckList = if (parcel.readInt() != 0) {
                    val size = parcel.readInt()
                    val list = ArrayList<TaskCheckItem>(size)
                    repeat(size) {
                        list.add(TaskCheckItem.CREATOR.createFromParcel(parcel))
                    }
                    list
                } else {
                    null
                },
                taskCommentList = if (parcel.readInt() != 0) {
                    val size = parcel.readInt()
                    val list = ArrayList<TaskComment>(size)
                    repeat(size) {
                        list.add(TaskComment.CREATOR.createFromParcel(parcel))
                    }
                    list
                } else {
                    null
                },
                taskDesc = parcel.readString(),
                taskFollow = if (parcel.readInt() != 0) parcel.readInt() else null,
                taskId = parcel.readString()!!,
                taskLevel = if (parcel.readInt() != 0) parcel.readInt() else null,
                taskName = parcel.readString(),
                taskOrder = if (parcel.readInt() != 0) parcel.readInt() else null,
                taskStatus = if (parcel.readInt() != 0) parcel.readInt() else null,
                user = if (parcel.readInt() != 0) TaskUser.CREATOR.createFromParcel(parcel) else null
            )
        }

        /**
         * Returns an array of nulls of the requested length for the framework to fill.
         */
        override fun newArray(size: Int): Array<ProjectStageTaskInfo?> {
            return arrayOfNulls(size)
        }
    }
}
