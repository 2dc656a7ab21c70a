/*
 * Groups the state and type filter choices for approval lists; both start as empty lists.
 */
package com.sysator.cicada.tools.approval.list

import com.sysator.cicada.bean.FilterItem

data class ApprovalFilterBean(
    val state: ArrayList<FilterItem> = arrayListOf(),
    val type: ArrayList<FilterItem> = arrayListOf()
)
