package com.sysator.cicada.bean

/**
 * Login parameters of the Yuandian search pages.
 */
data class YuanDianToken(
    val fc_Account: String? = null,
    val tmp: String? = null,
    val authcode: String? = null
)
