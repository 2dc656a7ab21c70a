/*
 * Generic envelope Gson fills from a server reply: a code where 0 means success, a message read
 * from msg or message, and data.
 */
package com.sysator.cicada.http

import com.google.gson.annotations.SerializedName

/**
 * describe: Api Response
 */
open class ApiResponse<out T>(
        var code: Int = 0,
        @SerializedName(value = "msg", alternate = ["message"]) val message: String = "", val data: T) {
    companion object {
        const val CODE_SUCCESS = 0
        const val MESSAGE_DEFAULT = "网络连接错误"
        const val ERROR_CODE_DEFAULT = -1
    }
}
