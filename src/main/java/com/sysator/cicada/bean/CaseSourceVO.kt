/*
 * Holds one case-source record read from JSON: Gson fills each property from the key in its
 * @SerializedName, which here always matches the property name, and Serializable lets the whole
 * object pass through Java serialization.
 */
package com.sysator.cicada.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Status, applyStatus, customerType and sex stay raw integers with no meaning attached here, and
 * subjectAmount stays a String, so no numeric parsing or rounding happens; equals, hashCode and
 * copy() cover every constructor property.
 */
data class CaseSourceVO(
    @SerializedName("applyStatus")
    val applyStatus: Int,
    @SerializedName("businessScopeId")
    val businessScopeId: String,
    @SerializedName("businessScopeName")
    val businessScopeName: String,
    @SerializedName("caseSummary")
    val caseSummary: String,
    @SerializedName("city")
    val city: String,
    @SerializedName("cityCode")
    val cityCode: String,
    @SerializedName("createTime")
    val createTime: String,
    @SerializedName("customerType")
    val customerType: Int,
    @SerializedName("district")
    val district: String,
    @SerializedName("districtCode")
    val districtCode: String,
    @SerializedName("enterpriseName")
    val enterpriseName: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("isNew")
    val isNew: Boolean,
    @SerializedName("name")
    val name: String,
    @SerializedName("province")
    val province: String,
    @SerializedName("provinceCode")
    val provinceCode: String,
    @SerializedName("reasonId")
    val reasonId: String,
    @SerializedName("reasonName")
    val reasonName: String,
    @SerializedName("releaseId")
    val releaseId: String,
    @SerializedName("sex")
    val sex: Int,
    @SerializedName("specialDemand")
    val specialDemand: String,
    @SerializedName("status")
    val status: Int,
    @SerializedName("subjectAmount")
    val subjectAmount: String,
    @SerializedName("subjectMatter")
    val subjectMatter: String,
    @SerializedName("surname")
    val surname: String
) : Serializable
