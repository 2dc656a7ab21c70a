/*
 * Holds one task comment as Gson parses it from JSON keys such as headimage, user_id and
 * create_date. Identity depends on id alone, and the author fields can be turned into a
 * MemberBean.
 */
package com.sysator.cicada.bean

import com.google.gson.annotations.SerializedName

/**
 * 任务评论实体类
 */
data class TaskCommentBean (
    @SerializedName("id")
    var id : String = "",

    /**
     * 头像url
     */
    @SerializedName("headimage")
    var avatar : String = "",

    /**
     * 用户昵称
     */
    @SerializedName("username")
    var username : String = "",

    /**
     * 用户id
     */
    @SerializedName("user_id")
    var userId : String = "",

    /**
     * 评论内容
     */
    var content : String = "",

    /**
     * 头像底色标识
     */
    @SerializedName("headcolor")
    var colorFlag : Int = 0,

    /**
     * 评论时间
     */
    @SerializedName("create_date")
    var createTime : String = "",

    @SerializedName("file_info")
    val optionalFiles: List<FileBean> = ArrayList()

) {
    /**
     * Compares only id, so two comments with the same id but different content or author count as
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        return this.id == (other as? TaskCommentBean)?.id
    }

    /**
     * Hashes id only, matching equals, so sets and maps treat comments that share an id as one
     * entry.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }

    /**
     * Copies the author fields into a MemberBean and passes the headcolor value through as
     * projectRole.
     */
    fun toMember(): MemberBean {
        return MemberBean(
            id = userId,
            userName = username,
            avatar = avatar,
            projectRole = colorFlag
        )
    }
}
