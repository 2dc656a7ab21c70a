/*
 * Gson-mapped generic reply wrapper: status code (default -1), typed payload, "msg" text and
 * "is_notify" flag.
 */
package com.sysator.cicada.tools.bigdata

import com.google.gson.annotations.SerializedName

class SearchResponse<T>(val code: Int = -1, val info: T? = null, @SerializedName("msg") val message: String? = null, @SerializedName("is_notify") val isNotify: Boolean = false)
