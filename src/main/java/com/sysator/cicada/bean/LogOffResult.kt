/*
 * Holds a server reply's nullable status string and boolean data.
 */
package com.sysator.cicada.bean

class LogOffResult {
    val status : String? = null//服务端状态

    val data : Boolean? = false//服务端数据

}
