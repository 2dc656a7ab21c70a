/*
 * Holds one to-do task as Gson reads it, with each field bound to its JSON key by SerializedName,
 * and is Serializable so it can be passed whole. Two methods derive display values from the raw
 * date and time strings. overdueDay compares endDate plus endTime with the current clock and gives
 * a whole-day overdue count. getTodoTime builds a start-to-end label with slashes in the dates and
 * seconds dropped from the times.
 */
package com.sysator.cicada.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date

data class TaskVO(
        /**
         * 创建时间
         */
        @SerializedName("ctime")
        val ctime: String,
        /**
         * 结束日期
         */
        @SerializedName("endDate")
        val endDate: String?,
        /**
         * 结束时分秒
         */
        @SerializedName("endTime")
        val endTime: String?,
        /**
         * 最后修改时间
         */
        @SerializedName("mtime")
        val mtime: String,
        /**
         * 项目id
         */
        @SerializedName("projectId")
        val projectId: String,

        /**
         * 项目名称
         */
        @SerializedName("projectName")
        val projectName: String,

        /**
         * 简称，短名称
         */
        @SerializedName("projectSn")
        val projectSn: String,

        /**
         * 项目类型id
         */
        @SerializedName("projectType")
        val projectType: String,

        /**
         * 类型名称
         */
        @SerializedName("projectTypeName")
        val projectTypeName: String,

        /**
         * 阶段id
         */
        @SerializedName("stageId")
        val stageId: String,

        /**
         * 开始日期
         */
        @SerializedName("startDate")
        val startDate: String?,

        /**
         * 开始时分秒
         */
        @SerializedName("startTime")
        val startTime: String?,

        /**
         * 节点待办id
         */
        @SerializedName("taskId")
        val taskId: String,

        /**
         * 任务重要等级
         */
        @SerializedName("taskLevel")
        val taskLevel: Int,

        /**
         * 节点待办名称
         */
        @SerializedName("taskName")
        val taskName: String,

        /**
         * 待办状态
         */
        @SerializedName("taskStatus")
        var taskStatus: Int,

        /**
         * 是否逾期
         */
        @SerializedName("overdue")
        var overdue: Int? = 0,

        /**
         * 完成时间 时分秒
         */
        @SerializedName("finishTime")
        var finishTime: String? = ""


) : Serializable {
    /**
     * 逾期天数，未逾期返回 -1，无结束日期返回 null
     */
    fun overdueDay(): Long? {
        // A null or empty endDate means there is no deadline, so the result is null rather than a
        // number.
        if (endDate.isNullOrEmpty())
            return null
        // The pattern must match the joined string built below; text that does not fit makes parse
        // throw ParseException. The default time zone applies.
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = Date()
        val time = date.time

        // A missing endTime falls back to 23:59:59, so a date-only deadline lasts to the end of
        // that day.
        val parse = formatter.parse("$endDate ${endTime ?: "23:59:59"}")

        // Milliseconds elapsed since the deadline, turned into seconds; the value is positive only
        // once the deadline has passed.
        val content = (time - parse.time) / 1000

        // Being at or before the deadline gives -1; otherwise days are truncated, so 36 hours late
        // is 129600 s, which gives 1, and 10 hours late gives 0.
        return if (content <= 0) {
            -1L
        } else
            content / 60 / 60 / 24
    }

    /**
     * 获取待办时间显示
     */
    fun getTodoTime(): String {
        val sb = StringBuilder()
        // Dates arrive with dashes and are shown with slashes.
        startDate?.let { sb.append("${it.replace("-", "/")}") }
        // The space is added only when a date comes before the time.
        if (startTime != null) {
            if (startDate != null) {
                sb.append(" ")
            }
            // Cutting at the last colon drops the seconds, so 09:30:00 shows as 09:30; a time with
            // no colon makes substring throw.
            sb.append("${startTime.substring(0, startTime.lastIndexOf(":"))}")
        }
        // The separator needs a start part before it and an end date after it.
        if (sb.isNotEmpty() && !endDate.isNullOrEmpty()) {
            sb.append(" - ")
        }
        // The end part is written only when endDate is non-empty, so an endTime without an end
        // date is never shown.
        if (!(endDate.isNullOrEmpty())) {
            sb.append("${endDate!!.replace("-", "/")}")
            if (!(endTime.isNullOrEmpty())) {
                sb.append(" ")
                // Seconds are dropped here the same way as for the start time.
                sb.append("${endTime!!.substring(0, endTime.lastIndexOf(":"))}")
            }
        }
        // The result is empty when there is no start date, no start time and no end date.
        return sb.toString()
    }
}
