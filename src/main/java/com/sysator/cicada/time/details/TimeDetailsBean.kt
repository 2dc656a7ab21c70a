/*
 * A Gson-mapped record of one time entry whose computed accessors reshape raw strings for display
 * and requests. time converts between the seconds in workHour and an H:M:S string through
 * TimeTransformationUtils, beginTime and endTime read back dot-separated and trimmed, and
 * formatData and formatRequestTime derive two date forms from data.
 */
package com.sysator.cicada.time.details

import com.google.gson.annotations.SerializedName
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.utils.TimeTransformationUtils

data class TimeDetailsBean(
    @SerializedName("id")
    var timingId: String = "",
    @SerializedName("work_hour")
    var workHour: Long = 0,
    @SerializedName("date_time")
    var data: String = "",
    var description: String? = "",
    @SerializedName("project_id")
    var projectId: String = "",
    @SerializedName("project_name")
    var projectName: String = "",
    @SerializedName("stage_id")
    var stageId: String = "",
    @SerializedName("stage_name")
    var stageName: String = "",
    @SerializedName("task_id")
    var taskId: String = "",
    @SerializedName("task_name")
    var taskName: String = "",
    @SerializedName("category_id")
    var categoryId: String = "",
    @SerializedName("category_name")
    var categoryName: String = "",
    @SerializedName("user_info")
    val userInfo: MemberBean? = null
) {
    var time: String
        set(value) {
            // A string that hmsToSecond turns into null leaves workHour at 0.
            workHour = TimeTransformationUtils.hmsToSecond(value)?.toLong() ?: 0
        }
        get() {
            val time = TimeTransformationUtils.secondToHMS(workHour.toString())
            // Falls back to "00:00:00" when secondToHMS gives null.
            return time ?: "00:00:00"
        }

    @SerializedName("begin_time")
    var beginTime: String = ""
        get() {
            // Dashes become dots and anything past 16 characters is cut, so a yyyy-MM-dd HH:mm:ss
            // value reads as yyyy.MM.dd HH:mm.
            return if (field.length > 16) {
                field.replace("-", ".").substring(0, 16)
            } else field.replace("-", ".")
        }

    @SerializedName("end_time")
    var endTime: String = ""
        get() {
            return if (field.length > 16) {
                field.replace("-", ".").substring(0, 16)
            } else field.replace("-", ".")
        }

    val formatData: String
        get() {
            val timeArea: String
            // Keeps at most the first 11 characters before splitting on dots.
            timeArea = if (data.length >= 11) {
                data.substring(0, 11)
            } else {
                data
            }
            val list: List<String> =
                timeArea.split(".")
            // With fewer than three dot-separated parts, such as a dash-separated value, data is
            // returned unchanged.
            return if (list.isEmpty() || list.size < 3) {
                data
            } else list[0] + "年" + list[1] + "月" + list[2] + "日"
        }

    val formatRequestTime: String
        get() {
            // Both yyyy年MM月dd日 and yyyy.MM.dd become yyyy-MM-dd; values shorter than 10 characters
            // pass through untouched.
            return if (data.length >= 10) {
                data.replace("年", "-")
                    .replace("月", "-")
                    .replace("日", "")
                    .replace(".", "-")
            } else data
        }

}
