/*
 * Holds one member's hours on a task, parsed by Gson from the snake_case JSON keys; taskTime stays
 * mutable so edited hours can be written back. getMember builds a MemberBean from the same fields
 * on first call and returns that cached instance afterwards.
 */
package com.sysator.cicada.task.time

import com.google.gson.annotations.SerializedName
import com.sysator.cicada.bean.MemberBean

class TaskTimeBean(
        /**用户UUID*/
        @SerializedName("user_id")
        val userId: String,
        /**用户昵称*/
        @SerializedName("user_name")
        val userName: String,
        /**头像路径*/
        @SerializedName("head_image")
        val avatar: String,
        /**用户默认颜色*/
        @SerializedName("head_color")
        val colorFlag: Int,
        /**是否参与协同办理*/
        @SerializedName("is_co_work")
        val isCoWork: Boolean = false,
        /**用户任务工时*/
        @SerializedName("hours")
        var taskTime: String,
) {

    private var member: MemberBean? = null

    fun getMember(): MemberBean {

        if (member == null) member = MemberBean(userId, userName, avatar, colorFlag = colorFlag, isCoWork = isCoWork)

        return member!!
    }
}
