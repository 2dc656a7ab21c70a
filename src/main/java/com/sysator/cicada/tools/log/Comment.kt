package com.sysator.cicada.tools.log

import com.google.gson.annotations.SerializedName
import com.sysator.cicada.bean.MemberBean

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and Gson leaves fields
 * missing from the JSON at these values.
 */
data class Comment(val id: String = "",
                   @SerializedName("user_id") val authorId: String = "",
                   @SerializedName("user_name") val authorName: String = "",
                   @SerializedName("head_image") val authorAvatar: String = "",
                   val content: String = "",
                   @SerializedName("headcolor") val colorFlag: Int = 6,
                   @SerializedName("create_date") val publishTime: String = "") {
    fun toMember(): MemberBean {
        // Only avatar, name and colour are taken over; every other member field keeps its default
        return MemberBean(avatar = authorAvatar, name = authorName, colorFlag = colorFlag)
    }
}
