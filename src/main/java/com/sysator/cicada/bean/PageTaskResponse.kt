/*
 * Carries one page of records of type T, like PageResponse, plus upcomingCount and overdueCount;
 * here current arrives as a String, not an Int.
 */
package com.sysator.cicada.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PageTaskResponse<T> (

        @SerializedName("current") val current: String,
        @SerializedName("records") val records: List<T>,
        @SerializedName("size") val size: String,
        @SerializedName("total") val total: Int,
        @SerializedName("upcomingCount") val upcomingCount: Int,
        @SerializedName("overdueCount") val overdueCount: Int

) : Serializable
