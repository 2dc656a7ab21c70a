package com.sysator.cicada.time

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * 工时用到的最简项目信息类
 */
@Parcelize
data class TimeSimpleProjectInfo(
        @SerializedName("project_id") val projectId: String, // 项目ID
        @SerializedName("project_name") val projectName: String // 项目名称
) : Parcelable
