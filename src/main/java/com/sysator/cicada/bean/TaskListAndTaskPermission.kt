/*
 * Pairs a task list with task permissions keyed by string; both may be null.
 */
package com.sysator.cicada.bean

data class TaskListAndTaskPermission(
        var permissionMap: Map<String, TaskPermission>?,
        var taskListBean: ListTaskBean?)
