/*
 * Holds one feedback record that Gson fills from JSON keys matching each field name; it is
 * Serializable, and only description may be null.
 */
package com.sysator.cicada.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class FeedbackRecordVO(
    @SerializedName("applyId")
    val applyId: String,
    @SerializedName("content")
    val content: String,
    @SerializedName("createTime")
    val createTime: String,
    @SerializedName("feedbackDate")
    val feedbackDate: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("description")
    val description: String?,
    @SerializedName("source")
    val source: Int
) : Serializable
