/*
 * A mutable query for a paged list of time entries, which Gson serializes under snake_case keys.
 * Callers set the filters they need and leave the others as empty strings or zero.
 */
package com.sysator.cicada.time

import com.google.gson.annotations.SerializedName

class RequestTimeListBean {
    @SerializedName("is_web")
    var isWeb: Int = 0

    @SerializedName("related_status")
    var relatedStatus: Int = 0

    @SerializedName("org_id")
    var orgId: String = ""

    /**
     * This field is sent as search_user_id, not user_id.
     */
    @SerializedName("search_user_id")
    var userId: String = ""

    @SerializedName("project_id")
    var projectId: String = ""

    @SerializedName("task_id")
    var taskId: String = ""

    @SerializedName("category_id")
    var categoryId: String = ""

    @SerializedName("search_key")
    var searchKey: String = ""

    /**
     * beginDate and endDate go out as begin_time and end_time.
     */
    @SerializedName("begin_time")
    var beginDate: String = ""

    @SerializedName("end_time")
    var endDate: String = ""

    /**
     * Paging starts at page 1 with 20 items per page unless the caller changes it.
     */
    @SerializedName("page_index")
    var pageIndex = 1

    @SerializedName("page_size")
    var pageSize = 20
}
