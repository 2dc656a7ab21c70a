/*
 * Config kinds, each paired with its string key; only a schedule message-reminder kind exists.
 */
package com.sysator.cicada.bean.enums

enum class ConfigType(val type: String) {
    /**
     * 日程的消息提醒
     */
    MSG_TYPE("msg_notify")

}
