/*
 * Carries the state and type filter options for the approval list, both empty by default.
 */
package com.sysator.cicada.cooperate.activity.approval2.list

import com.sysator.cicada.bean.FilterItem

import java.util.ArrayList

data class ApprovalFilterBeanV2(
        val state: ArrayList<FilterItem> = arrayListOf(),
        val type: ArrayList<FilterItem> = arrayListOf()
)
