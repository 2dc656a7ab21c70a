/*
 * Reports an operation on one time entry by its group and child indices.
 */
package com.sysator.cicada.time.list.task

interface ITimeListItemOperation {

    fun clickTimeOperation(groupPosition: Int, childPosition: Int, isOwner: Boolean, isSupper: Boolean)
}
