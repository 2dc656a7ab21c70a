/*
 * Serializable paging query whose defaults ask for page 1 with 10 items and no status filter.
 */
package com.sysator.cicada.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MyCaseSourceQueryVO(
        @SerializedName("current")
        val current: Int? = 1,
        val status: Int? = null,
        @SerializedName("size")
        val size: Int? = 10
) : Serializable
