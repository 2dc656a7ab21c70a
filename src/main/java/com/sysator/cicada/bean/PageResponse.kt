/*
 * Holds one page of records of type T with current, size and total; SerializedName fixes the JSON
 * key for each field.
 */
package com.sysator.cicada.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PageResponse<T> (

        @SerializedName("current") val current: Int,
        @SerializedName("records") val records: List<T>,
        @SerializedName("size") val size: String,
        @SerializedName("total") val total: Int

) : Serializable
