/*
 * Holds the full detail of one task as Gson parses it: project and stage fields, the task's own
 * fields, member lists, attachments, comments, records and subtasks. records has no annotation, so
 * it maps from a key of the same name. getFormatTime rewrites endTime, which comes with year,
 * month and day characters, into a dash-separated form.
 */
package com.sysator.cicada.bean

import com.google.gson.annotations.SerializedName

/**
 * 具体任务实体类
 */
data class TaskDetailBean(
    /**
     * 项目名称
     */
    @SerializedName("project_name")
    var projectName : String = "",

    /**
     * 项目编号
     */
    @SerializedName("project_number")
    var projectNumber : String = "",

    /**
     * 项目状态
     */
    @SerializedName("project_status")
    var projectStatus : Int = 1,

    /**
     * 项目资料
     */
    @SerializedName("project_scope")
    var projectScope : String = "",

    /**
     * 进度名称
     */
    @SerializedName("stage_name")
    var stageName : String = "",

    /**
     * 任务名称
     */
    @SerializedName("title")
    var name : String = "",

    /**
     * 用户id
     */
    @SerializedName("user_id")
    var userId : String? = null,

    /**
     * 需求
     */
    @SerializedName("description")
    var description : String = "",

    /**
     * 截止时间
     */
    @SerializedName("end_date")
    var endTime : String = "",

    /**
     * 是否接收通知
     */
    @SerializedName("is_notify")
    var isNotify : Int = 0,

    /**
     * 任务状态
     */
    @SerializedName("task_status")
    var status : Int = 0,

    /**
     * Key members
     */
    @SerializedName("focuses")
    var focus : ArrayList<MemberBean> = ArrayList(),

    /**
     * 指定成员
     */
    @SerializedName("assigned")
    var assigned : ArrayList<MemberBean> = ArrayList(),

    /**
     * 任务附件
     */
    @SerializedName("attachments")
    var options : ArrayList<FileBean> = ArrayList(),

    /**
     * 任务评论
     */
    @SerializedName("comments")
    var comments : ArrayList<TaskCommentBean> = ArrayList(),

    /**
     * 任务记录
     */
    var records : ArrayList<TaskCommentBean> = ArrayList(),

    /**
     * 子任务
     */
    @SerializedName("checkinfo")
    var checkInfo : ArrayList<ChildTaskBean> = ArrayList(),

    /**
     * 工时
     */
    @SerializedName("working_hours")
    var taskTime : Int = 0,

    /**
     * 是否接收手机通知
     */
    @SerializedName("notify_phones")
    var telNotify : Int = 1

) {
    /**
     * Swaps the year and month characters for dashes, drops the day character and appends seconds.
     * For example, "yyyy年MM月dd日 HH:mm" (17 characters) becomes "yyyy-MM-dd HH:mm:00". Values
     * shorter than 16 characters, including an empty one, come back unchanged.
     */
    fun getFormatTime(): String {
        // The length is the only check and the pattern is not verified. A string of 16 or more
        // characters without those characters just gets ":00" appended.
        if (endTime.length >= 16)
            return endTime.replace("年", "-").replace("月", "-").replace("日", "") + ":00"
        return endTime
    }
}
