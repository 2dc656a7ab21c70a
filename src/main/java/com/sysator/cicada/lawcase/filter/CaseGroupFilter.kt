/*
 * Holds a set of filter, sort and paging values that Gson turns into, or reads from, a JSON
 * object, using the key in each property's @SerializedName annotation rather than the Kotlin
 * property name.
 */
package com.sysator.cicada.lawcase.filter

import com.google.gson.annotations.SerializedName

/**
 * Every property is a var with a default, so an instance can be built empty and filled in later.
 * The empty-string and 0 defaults are still written to JSON. The nullable fields left null are
 * dropped under Gson's default settings. isFavorite starts at 0 rather than null, so it is sent
 * unless set to null.
 */
data class CaseGroupFilter(
    @SerializedName("search_key")
    var keyword: String = "",

    @SerializedName("project_scope")
    var projectScope: String = "",

    @SerializedName("project_category")
    var projectCategory: String = "",

    @SerializedName("project_status")
    var projectStatus: String = "",

    @SerializedName("about_me")
    var relationId: String = "",

    @SerializedName("update")
    var updateTimeId: String = "",

    @SerializedName("sort")
    var orderId: String = "",

    @SerializedName("lawfirm_filter")
    var sourceId: String = "",

    @SerializedName("is_get_co")
    var isGetCo: Int = 0,

    @SerializedName("page_num")
    var page: Int = 0,    // pagination: page number.

    @SerializedName("page_size")
    var pageLimit: Int = 0,   // pagination: page size.

    @SerializedName("relate")
    var relate: String = "",

    @SerializedName("priority_level")
    var priority: String = "",

    @SerializedName("label_project_ids")
    var group: ArrayList<String>? = null,

    @SerializedName("project_id")
    var projectId: String = "",

    @SerializedName("is_approve")
    var isApproving: Int? = null,

    @SerializedName("exclude_label_id")
    var excludeLabelId: String? = null,

    @SerializedName("label_id")
    var labelId: String? = null,

    @SerializedName("is_favorite")
    var isFavorite: Int? = 0
)
