/*
 * Holds one lawyer's profile card as parsed by Gson, with each property bound to its JSON key
 * through SerializedName. It implements Serializable so a card can travel through Java
 * serialization. The properties typed Any take Gson's generic mapping, so for example a numeric
 * createTime arrives as a Double and a JSON object arrives as a map.
 */
package com.sysator.cicada.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every constructor parameter is required and none has a default, so Gson fills the object without
 * running this constructor. A key missing from the JSON can therefore leave a property declared
 * non-null holding null.
 */
data class LawyerCardVO(
    @SerializedName("address") val address: String,
    @SerializedName("albums") val albums: List<Any>,
    @SerializedName("createTime") val createTime: Any,
    @SerializedName("domain") val domain: String,
    @SerializedName("education") val education: Int,
    @SerializedName("email") val email: Any,
    @SerializedName("followCount") val followCount: Any,
    @SerializedName("headImage") val headImage: Any,
    @SerializedName("id") val id: String,
    @SerializedName("intro") val intro: String,
    @SerializedName("lawFirm") val lawFirm: String,
    @SerializedName("lawyerAward") val lawyerAward: List<Any>,
    @SerializedName("lawyerName") val lawyerName: String,
    @SerializedName("lawyerPhone") val lawyerPhone: String,
    @SerializedName("licenseNo") val licenseNo: Any,
    @SerializedName("pinYin") val pinYin: String,
    @SerializedName("position") val position: String,
    @SerializedName("qrCode") val qrCode: String,
    @SerializedName("socialTitle") val socialTitle: List<Any>,
    @SerializedName("userId") val userId: String,
    @SerializedName("wechatId") val wechatId: Any,
    @SerializedName("workYear") val workYear: Int
) : Serializable
