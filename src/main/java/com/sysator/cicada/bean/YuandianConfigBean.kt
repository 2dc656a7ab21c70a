package com.sysator.cicada.bean

/**
 * Whether the Yuandian search is enabled; desc explains why not.
 */
data class YuandianConfigBean(
    val enable: Boolean? = null,
    val desc: String? = null
)
