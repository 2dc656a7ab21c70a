/*
 * Holds a content flag, raw Gson JSON content and an mtime string.
 */
package com.sysator.cicada.cooperate.entity

import com.google.gson.JsonElement

class CaseInfoTableResponse {
    var hasContent:Boolean? = false
    var content:JsonElement? = null
    var mtime:String? = null
}
