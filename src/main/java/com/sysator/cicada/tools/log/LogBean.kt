/*
 * One fetched work log: its text, its per-project records and optional comments.
 */
package com.sysator.cicada.tools.log

import com.google.gson.annotations.SerializedName

data class LogBean(
    val id: String = "",
    var content: String = "",
    @SerializedName("work_records") val workRecord: ArrayList<DailyLog> = ArrayList(),
    @SerializedName("comment_info") var comment: CommentInfo? = null,
    @SerializedName("is_summaries") var mergeWorkLog: Int = 0
)
