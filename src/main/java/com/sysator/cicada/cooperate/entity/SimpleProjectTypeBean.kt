/*
 * Holds six nullable string fields describing a project, each starting as null.
 */
package com.sysator.cicada.cooperate.entity

class SimpleProjectTypeBean {
    var firmId:String?=null
    var projectId:String?=null
    var projectName:String?=null
    var projectSn:String?=null
    var projectStatus:String?=null
    var projectType:String?=null
}
