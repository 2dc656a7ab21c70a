package com.sysator.cicada.time

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * 工时用到的最简任务信息类
 */
@Parcelize
data class TimeSimpleTaskInfo(
        @SerializedName("task_id") val taskId: String, // 任务ID
        @SerializedName("task_name") val taskName: String // 任务名称
) : Parcelable
