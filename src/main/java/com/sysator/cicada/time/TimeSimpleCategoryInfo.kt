package com.sysator.cicada.time

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * 工时用到的简单分类信息类
 */
@Parcelize
data class TimeSimpleCategoryInfo(
        @SerializedName("category_id") val categoryId: String, // 工时分类ID
        @SerializedName("category_name") val categoryName: String // 工时分类名
) : Parcelable
