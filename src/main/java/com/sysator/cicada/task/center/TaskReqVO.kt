/*
 * Holds the task list query; TaskCenterModule copies each field into the request map under its
 * SerializedName.
 */
package com.sysator.cicada.task.center

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Defaults request page 1 with size 20 and scope 0, and each var can be changed between requests.
 */
data class TaskReqVO(
        @SerializedName("current") var current: Int = 1,
        @SerializedName("endL") var endL: String? = null,
        @SerializedName("endR") var endR: String? = null,
        @SerializedName("projectType") var projectType: Long? = null,
        @SerializedName("scope") var scope: Int = 0,
        @SerializedName("searchValue") var searchValue: String? = null,
        @SerializedName("size") var size: Int = 20,
        @SerializedName("startL") var startL: String? = null,
        @SerializedName("startR") var startR: String? = null

): Serializable
