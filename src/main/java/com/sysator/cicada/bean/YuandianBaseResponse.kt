package com.sysator.cicada.bean

/**
 * Envelope of the Yuandian endpoints; data is null on failure.
 */
data class YuandianBaseResponse<T>(
    val code: Int? = null,
    val msg: String = "",
    val data: T? = null
)
