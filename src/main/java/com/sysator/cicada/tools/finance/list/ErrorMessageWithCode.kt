/*
 * Error body carrying a numeric code and Gson-mapped error_description text.
 */
package com.sysator.cicada.tools.finance.list

import com.google.gson.annotations.SerializedName

data class ErrorMessageWithCode(
    val error:Int,
    @SerializedName("error_description")
    val message: String
)
