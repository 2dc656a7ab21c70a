/*
 * Carries a new project name as an immutable value with data-class equality.
 */
package com.sysator.cicada.cooperate.entity

data class ProjectNameChangeEvent(val name: String)
