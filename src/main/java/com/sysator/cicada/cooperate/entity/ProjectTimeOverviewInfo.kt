/*
 * Receives work-hour statistics from JSON through Gson, which maps the snake_case keys to these
 * fields; a field stays null when its key is missing.
 */
package com.sysator.cicada.cooperate.entity

import com.google.gson.annotations.SerializedName

class ProjectTimeOverviewInfo{
    @SerializedName("total_count")
    var totalCount: String? = null

    @SerializedName("total_work_hour")
    var totalTime: String? = null

    @SerializedName("average_work_hour")
    var averageTime: String? = null
}
