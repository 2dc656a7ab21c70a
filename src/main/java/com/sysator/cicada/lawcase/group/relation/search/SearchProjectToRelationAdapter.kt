/*
 * Reuses SelectableProjectAdapter for the search screen. Each toggle updates selectedProject and
 * writes the new count into tv_selected when that view exists.
 */
package com.sysator.cicada.lawcase.group.relation.search

import android.widget.TextView
import com.sysator.cicada.R
import com.sysator.cicada.lawcase.group.relation.SelectableProjectAdapter
import com.sysator.cicada.lawcase.group.relation.toggle

class SearchProjectToRelationAdapter(activity: SearchProjectToRelationActivity) : SelectableProjectAdapter({
    activity.selectedProject.toggle(it)
    activity.findViewById<TextView>(R.id.tv_selected)?.text = "已选择：${activity.selectedProject.size}"
})
