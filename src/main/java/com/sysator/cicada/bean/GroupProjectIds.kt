package com.sysator.cicada.bean

import com.google.gson.annotations.SerializedName

/**
 * Request body naming a project group and projects to link to it.
 */
data class GroupProjectIds(
    @SerializedName("label_id")
    var labelId: String? = null,
    @SerializedName("project_ids")
    var projectIds: ArrayList<String>? = null
)
