package com.sysator.cicada.bean

/**
 * Reply of joining or leaving a chat room; status contains "success" when it worked.
 */
data class JoinChatRoomBean(
    val status: String? = null,
    val msg: String? = null
)
