package com.sysator.cicada.cooperate.entity

import com.google.gson.annotations.SerializedName

/**
 * Body of adding or editing a work time record; keys as EditTimeModule sends them. workHour is in
 * seconds.
 */
class EditTimeBean {
    @SerializedName("timing_id")
    var timingId: String? = null
    @SerializedName("work_hour")
    var workHour: Long? = null
    @SerializedName("begin_time")
    var beginTime: String? = null
    @SerializedName("end_time")
    var endTime: String? = null
    @SerializedName("description")
    var workContent: String? = null
    @SerializedName("category_id")
    var categoryId: String? = null
    @SerializedName("project_id")
    var projectId: String? = null
    @SerializedName("stage_id")
    var stageId: String? = null
    @SerializedName("task_id")
    var taskId: String? = null
}
