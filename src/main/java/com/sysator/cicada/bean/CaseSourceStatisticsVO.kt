package com.sysator.cicada.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 标案数据统计
 */
data class CaseSourceStatisticsVO(

    /**
     * 新增招标信息
     */
    @SerializedName("addedCaseSource")
    val addedCaseSource: Int,

    /**
     * 有效招标信息
     */
    @SerializedName("effectiveCaseSource")
    val effectiveCaseSource: Int
) : Serializable
