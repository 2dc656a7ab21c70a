package com.sysator.cicada.cooperate.entity

/**
 * What a timer is linked to: linkType 1 project, 2 stage, 3 task, with the chosen ids and names.
 */
class TimerLinkInfo {
    var linkType: Int = 0
    var projectId: String? = null
    var projectName: String? = null
    var stageId: String? = null
    var stageName: String? = null
    var taskId: String? = null
    var taskName: String? = null
}
