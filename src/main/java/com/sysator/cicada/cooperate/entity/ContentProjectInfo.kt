package com.sysator.cicada.cooperate.entity

/**
 * The project an approval is about.
 */
class ContentProjectInfo {
    var projectId: String? = null
    var projectName: String? = null
    var projectSn: String? = null
}
