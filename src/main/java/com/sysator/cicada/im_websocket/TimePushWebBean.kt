/*
 * Gson target for timer-change pushes; keys absent from the JSON keep these defaults.
 */
package com.sysator.cicada.im_websocket

class TimePushWebBean(
    val exist: Boolean = false,
    val work_hour: Int = 0,
    val begin_time: String = "",
    val status: Int = 0,
    val ContentType: Int = 0,
    val ClientType: Int = 0,
    val MsgID: String = ""
)
