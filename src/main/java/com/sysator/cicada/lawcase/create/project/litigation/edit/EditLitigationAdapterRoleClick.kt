/*
 * Opens the role picker for the project's current trial stage. It clears isErrorRoleInfo and looks
 * up the scope, then the category, then the stage from projectInfo through ProjectCreateUtil. It
 * passes that stage's sourceRoleList to showSelectRoleDialog.
 */
package com.sysator.cicada.lawcase.create.project.litigation.edit

import android.view.View
import android.widget.TextView

import com.sysator.cicada.bean.CategoryChild
import com.sysator.cicada.bean.ProjectStageTrail
import com.sysator.cicada.utils.ProjectCreateUtil

class EditLitigationAdapterRoleClick(
        private val textView: TextView,
        private val adapter: EditLitigationAdapter
) : Function1<View, Unit> {

    override fun invoke(p1: View) {
        adapter.isErrorRoleInfo = false
        val bean = ProjectCreateUtil.findProjectCreateBean(adapter.projectInfo.projectScope, adapter.scopeList)
        val child: CategoryChild? =
                if (bean != null) ProjectCreateUtil.findProjectCategory(adapter.projectInfo.projectCategory, bean) else null
        val type: ProjectStageTrail? =
                if (child != null) ProjectCreateUtil.findStageAndTrail(adapter.projectInfo.trialStageId, child) else null
        // If any lookup gives null, or the TextView's context is not an
        // EditLitigationProjectActivity, nothing opens, but the error flag stays cleared.
        if (type != null && textView.context is EditLitigationProjectActivity)(textView.context as EditLitigationProjectActivity).showSelectRoleDialog(
                type.sourceRoleList
        )
    }
}
