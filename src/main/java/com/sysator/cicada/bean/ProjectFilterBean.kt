/*
 * Holds a project's filter option lists as Gson reads them, each list under its own JSON key;
 * eight lists hold NormalFilter entries and the project_label list holds GroupFilter entries.
 */
package com.sysator.cicada.bean

import com.google.gson.annotations.SerializedName

/**
 * Every list starts empty, and property names differ from their keys: for example,
 * project_about_me fills relation and project_label fills group.
 */
data class ProjectFilterBean(
    @SerializedName("project_scope")
    var projectScope: ArrayList<NormalFilter> = arrayListOf(),
    @SerializedName("project_status")
    var projectStatus: ArrayList<NormalFilter> = arrayListOf(),
    @SerializedName("project_about_me")
    var relation: ArrayList<NormalFilter> = arrayListOf(),
    @SerializedName("project_update_date")
    var updateTime: ArrayList<NormalFilter> = arrayListOf(),
    @SerializedName("project_sort")
    var order: ArrayList<NormalFilter> = arrayListOf(),
    @SerializedName("project_source")
    var source: ArrayList<NormalFilter> = arrayListOf(),
    @SerializedName("project_priority")
    var priority: ArrayList<NormalFilter> = arrayListOf(),
    @SerializedName("project_label")
    var group: ArrayList<GroupFilter> = arrayListOf(),
    @SerializedName("members")
    var members: ArrayList<NormalFilter> = arrayListOf()
)
