package com.sysator.cicada.cooperate.entity

import com.google.gson.annotations.SerializedName

/**
 * A stage of a project, as listed by /adapter/case/pro/stage_task/list.
 */
data class AdapterSimpleTaskResponse(
    @SerializedName(value = "id", alternate = ["stage_id", "stageId"])
    val id: String? = null,
    @SerializedName(value = "name", alternate = ["stage_name", "stageName"])
    val name: String? = null
)
