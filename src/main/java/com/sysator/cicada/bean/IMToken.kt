package com.sysator.cicada.bean

/**
 * IM token and app key; a null field leaves the stored value as it is.
 */
data class IMToken(
    val token: String? = null,
    val appKey: String? = null
)
