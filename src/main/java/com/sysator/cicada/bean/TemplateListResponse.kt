/*
 * Holds a template list result: a nullable record count and a nullable list.
 */
package com.sysator.cicada.bean

import java.util.ArrayList

data class TemplateListResponse(
        var record: Int?,
        var results: ArrayList<ProjectTemplateBean>?
)
