/*
 * Holds one case-source application as Gson reads it from JSON: the applicant's status, time and
 * reason, plus the case's province, city and district names and codes. Being Serializable, it can
 * be passed whole between components.
 */
package com.sysator.cicada.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * As a data class, equality and hashCode use all fourteen properties.
 */
data class MyCaseSourceVO(
    @SerializedName("applyStatus")
    val applyStatus: Int, // 申请状态
    @SerializedName("applyTime")
    val applyTime: String, // 申请时间
    @SerializedName("caseSourceId")
    val caseSourceId: String,
    @SerializedName("caseSummary")
    val caseSummary: String,
    @SerializedName("city")
    val city: String,
    @SerializedName("cityCode")
    val cityCode: String,
    @SerializedName("district")
    val district: String,
    @SerializedName("districtCode")
    val districtCode: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("province")
    val province: String,
    @SerializedName("provinceCode")
    val provinceCode: String,
    @SerializedName("reasonId")
    val reasonId: String, // 申请原因id
    @SerializedName("reasonName")
    val reasonName: String, // 申请原因名称
    @SerializedName("releaseId")
    val releaseId: String
) : Serializable
