package com.sysator.cicada.bean

import com.google.gson.annotations.SerializedName

/**
 * 详情——版本——引导提示状态、项目状态、流程状态
 *
 */
class ProjectVersionGuidanceBean(
    // 当前步骤
    @SerializedName("model_name")
    var gStep: String? = "model_name",
    // 展示引导提示状态
    @SerializedName("prompt_status")
    var isFinishStep: Int? = 0,
    // mx层级版本标识
    var main_model: Int? = 0,
    // gx层级版本标识
    var project_model: Int? = 0
)
