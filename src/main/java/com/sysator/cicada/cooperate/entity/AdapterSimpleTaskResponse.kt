package com.sysator.cicada.cooperate.entity

import com.google.gson.annotations.SerializedName

/**
 * A stage of a project, as listed by /adapter/case/pro/stage_task/list.
 */
data class AdapterSimpleTaskResponse(
    @SerializedName(value = "id", alternate = ["stage_id", "stageId"])
    val id: String? = null,
    @SerializedName(value = "name", alternate = ["stage_name", "stageName"])
    val name: String? = null,
    @SerializedName(value = "task_list", alternate = ["taskList"])
    val taskList: ArrayList<Task>? = null
) {
    /** A task of the stage. */
    data class Task(val id: String? = null, @SerializedName(value = "title", alternate = ["name", "task_name"]) val title: String? = null)
}
