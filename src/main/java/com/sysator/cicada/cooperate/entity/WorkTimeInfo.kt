/*
 * Work-hour entry that Gson fills from snake_case JSON keys through SerializedName, with the
 * executing member nested as a MemberBean.
 */
package com.sysator.cicada.cooperate.entity

import com.google.gson.annotations.SerializedName
import com.sysator.cicada.bean.MemberBean

/**
 * Every field is nullable, and id has no SerializedName, so Gson reads it from the key named id.
 */
data class WorkTimeInfo(
    @SerializedName("work_hour") var workTime: Long?, //工时
    @SerializedName("begin_time") var beginTime: String?, //开始时间
    @SerializedName("end_time") var endTime: String?,
    //结束时间
    @SerializedName("work_content") var content: String?,
    //工作内容
    @SerializedName("category") var category: String?,
    //类别选择
    @SerializedName("member") var member: MemberBean?,
    //执行人员
    var id: String?,
    @SerializedName("create_time") var createTime: String?  //创建时间
)
