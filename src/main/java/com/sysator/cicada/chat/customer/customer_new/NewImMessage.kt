/*
 * Holds one chat message as Gson reads it, with several JSON keys renamed onto shorter property
 * names.
 */
package com.sysator.cicada.chat.customer.customer_new

import com.google.gson.annotations.SerializedName

data class NewImMessage(
    val id: String,
    val project_id: String,
    @SerializedName("Content")
    val message: String? = null,
    val content: Content,
    val msg_type: Int? = null,
    val read_count: Int? = null,
    val unread_count: Int? = null,
    val receive: String? = null,
    val send_time: String? = null,
    @SerializedName("send_user_id")
    val userId: String? = null,
    @SerializedName("send_user_head_image")
    val avatar: String? = null,
    @SerializedName("send_user_name")
    val userName: String? = null,
    val work_force: Boolean? = null,
    val head_color: Int? = null
)
