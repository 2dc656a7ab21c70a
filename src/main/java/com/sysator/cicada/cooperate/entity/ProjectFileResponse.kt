/*
 * Holds files and folders as two separate nullable lists of entries.
 */
package com.sysator.cicada.cooperate.entity

import java.util.ArrayList

class ProjectFileResponse {
    var files:ArrayList<ProjectFileBean>?=null
    var folders:ArrayList<ProjectFileBean>?=null
}
