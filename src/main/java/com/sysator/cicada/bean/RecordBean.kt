package com.sysator.cicada.bean

/**
 * One entry of a project's activity record; flag picks the icon (icon_record_<flag>).
 */
data class RecordBean(
    var id: String? = null,
    var content: String? = null,
    var flag: String? = null,
    var userName: String? = null,
    var time: String? = null
)
