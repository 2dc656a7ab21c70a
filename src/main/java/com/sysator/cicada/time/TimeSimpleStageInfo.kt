package com.sysator.cicada.time

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * 工时用到的环节信息类
 */
@Parcelize
data class TimeSimpleStageInfo(
        @SerializedName("stage_id") val stageId: String, // 环节ID
        @SerializedName("stage_name") val stageName: String // 环节名称
) : Parcelable
