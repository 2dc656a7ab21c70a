package com.sysator.cicada.bean

/**
 * A project group's counts and one page of its projects, filled by two requests.
 */
class Group {
    var groupInformation: GroupInformation? = null
    var groupList: ListResponse<ProjectBean>? = null
}
