/*
 * Holds one case record read by Gson, with several JSON keys mapped to other names through
 * SerializedName. getTags turns the optional zt_ fields into display labels, existRelatedDoc reads
 * the nested assessment flag, and readState is the only mutable field.
 */
package com.sysator.cicada.tools.bigdata

import com.google.gson.annotations.SerializedName

// 案件信息
class CaseInfo(
        val id: String,
        val uuid: String,
        val title: String,
        val content: String,
        val label: Array<String>,
        val type: String,
        @SerializedName("case_textlen")
        val length: String,
        @SerializedName("add")
        val address: String,
        private val assessibility: Assessibility,
        @SerializedName("num")
        val number: String,
        // 裁判时间
        val date: String,
        @SerializedName("ctype")
        val summary: String,
        val presname: String,

        // 涉案金额
        private val zt_money: String?,
        // 刑期（月）
        private val zt_yqtx: String?,
        // 有无立功
        private val zt_ligong: String?,
        // 有无自首
        private val zt_zishou: String?,
        // 有无坦白
        private val zt_tanbai: String?,

        // false,未阅读,true,已阅读
        var readState: Boolean = false
) {

    /**
     * Adds a tag only for fields that are present and non-empty, so a case with none of them gives
     * an empty list.
     */
    fun getTags(): ArrayList<String> {
        val tags = arrayListOf<String>()
        if (!zt_money.isNullOrEmpty()&& zt_money!= "0") {
            // Divides by 10000 to show 万, e.g. "25000" gives 2.5万; text that is not a number makes
            // toFloat throw.
            tags.add("涉案金额：${zt_money.toFloat()/10000}万")
        }
        if (!zt_yqtx.isNullOrEmpty()) {
            // Splits months into years and remaining months, e.g. "30" gives 2年6月 and "24" gives
            // 2年; a non-integer value throws.
            val months = zt_yqtx.toInt()%12
            tags.add("刑期：${zt_yqtx.toInt()/12}年" + if (months != 0) "${months}月" else "")
        }
        if (!zt_ligong.isNullOrEmpty()) {
            // Only "1" counts as yes; any other non-empty value gives the negative label.
            tags.add(if (zt_ligong == "1") "有立功" else "无立功")
        }
        if (!zt_zishou.isNullOrEmpty()) {
            tags.add(if (zt_zishou == "1") "有自首" else "无自首")
        }
        if (!zt_tanbai.isNullOrEmpty()) {
            tags.add(if (zt_tanbai == "1") "有坦白" else "无坦白")
        }
        return tags
    }

    /**
     * Any nonzero flag counts as a related document.
     */
    fun existRelatedDoc() = assessibility.relatedDoc != 0
}
