/*
 * Holds a task id and title, both declared val with null initializers.
 */
package com.sysator.cicada.cooperate.entity

class SimpleTask {
    val id:String?=null
    val title:String?=null
}
