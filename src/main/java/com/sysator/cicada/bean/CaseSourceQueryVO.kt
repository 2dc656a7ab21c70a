package com.sysator.cicada.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 标案查询参数
 */
data class CaseSourceQueryVO(

    /**
     * 业务范围
     */
    @SerializedName("businessScope")
    var businessScope: List<String>? = null,

    /**
     * 市code
     */
    @SerializedName("cityCode")
    var cityCode: List<String> = mutableListOf(),

    /**
     * 当前页
     */
    @SerializedName("current")
    var current: Int = 1,

    /**
     * 区县code
     */
    @SerializedName("districtCode")
    var districtCode: MutableList<String> = mutableListOf(),

    /**
     * 省code
     */
    @SerializedName("provinceCode")
    var provinceCode: List<String> = mutableListOf(),

    /**
     * 每页数据数量
     */
    @SerializedName("size")
    var size: Int? = null
) : Serializable
