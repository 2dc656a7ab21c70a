package com.sysator.cicada.bean

/**
 * The signed-in user's profile (GET /user/own).
 */
data class UserBean(
    val id: String = "",
    val name: String? = null,
    val avatar: String? = null,
    val colorFlag: Int = 0,
    val lawyerName: String? = null
)
