/*
 * Holds a regulation's basic information, filled by Gson through the @SerializedName keys, and
 * turns the non-blank fields into labelled text lines that ContentAdapter shows as the rows of its
 * basic-info group.
 */
package com.sysator.cicada.tools.bigdata.legal.content

import com.google.gson.annotations.SerializedName

/**
 * 法规基本信息
 */
class Attribute(val title: String?, @SerializedName("law_no") val number: String?, // 文号
                @SerializedName("publish_office") val releaseAuthority: String?, // 发布机构（发布机关）
                @SerializedName("public_date") val releaseTime: String?, // 发布时间
                @SerializedName("effect_date") val effectTime: String?, // 实施时间
                @SerializedName("xljb") val effectLevel: String?, // 效力等级
                @SerializedName("sxx") val timeLines: String?, // 时效性
                @SerializedName("region") val area: String?) { // 地域范围

    /**
     * Assigned the freshly built list each time attributeArr is read.
     */
    private var cachedAttributeArr: ArrayList<String>? = null

    /**
     * 每项基本信息做key-value拼接
     */
    val attributeArr: ArrayList<String>
        get() {
            // Rebuilt on every read: fields are checked in a fixed order and each null or blank
            // one is dropped, so positions shift; with only effectLevel and area set, the list has
            // two lines, effect level then region.
            val tmpArr = ArrayList(listOf(effectLevel, timeLines, releaseTime, effectTime, number, releaseAuthority, area).mapIndexed { index, condition ->
                if (condition.isNullOrBlank()) null else when (index) {
                    0 -> "效力级别    $effectLevel"
                    1 -> "时效性        $timeLines"
                    2 -> "发布日期    $releaseTime"
                    3 -> "实施时间    $effectTime"
                    4 -> "发文字号    $number"
                    5 -> "发布机关    $releaseAuthority"
                    else -> "地域范围    $area"
                }
            }.filterNotNull())
            this.cachedAttributeArr = tmpArr
            return tmpArr
        }
}
