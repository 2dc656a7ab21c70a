package com.sysator.cicada.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * **@Description: 申报记录**
 */
data class ApplyRecord(
    /**
     * 申请时间
     */
    @SerializedName("applyTime")
    val applyTime: String,
    /**
     * 申报人id
     */
    @SerializedName("userId")
    val userId: String,
    /**
     * 申请人姓名
     */
    @SerializedName("userName")
    val userName: String
) : Serializable
