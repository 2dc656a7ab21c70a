/*
 * Holds one nullable project setting, preparativeProject, defaulting to 0.
 */
package com.sysator.cicada.cooperate.entity

class ProjectConfigBean {
    var preparativeProject: Int? = 0
}
