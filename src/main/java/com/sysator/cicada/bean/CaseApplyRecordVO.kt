package com.sysator.cicada.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Case申请记录VO对象
 */
data class CaseApplyRecordVO(
    /**
     * 申请总数
     */
    @SerializedName(value = "applyTotal")
    val applyTotal: Int,
    /**
     * 申请记录列表
     */
    @SerializedName("list")
    val list: List<ApplyRecord>,
    /**
     * 总数
     */
    @SerializedName("total")
    val total: Int
): Serializable
