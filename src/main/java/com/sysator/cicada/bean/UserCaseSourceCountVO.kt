package com.sysator.cicada.bean

import java.io.Serializable

/**
 * Number of the user's case sources in one status.
 */
data class UserCaseSourceCountVO(
    val status: Int = 0,
    val total: Int = 0
) : Serializable
