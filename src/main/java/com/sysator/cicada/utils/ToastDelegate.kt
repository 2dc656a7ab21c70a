/*
 * Declares one show method that takes a message, an Int string resource and a duration.
 */
package com.sysator.cicada.utils

interface ToastDelegate {
    fun show(message:String,strRes: Int,duration:Int)
}
