/*
 * Resolves the bean's scope, category and trial stage through ProjectCreateUtil to find one stage
 * entry. It then lists that entry's source roles in a bottom popup, whose pick goes to
 * AgentRoleItemCheckedListener.
 */
package com.sysator.cicada.tools.customer.create

import android.view.View

import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.utils.ProjectCreateUtil
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow

class PickAgentRoleOnClick(
        private val adapter: CreateCustomerAdapter
) : (View) -> Unit {
    // Offers the agent roles of the selected stage in a bottom popup
    override fun invoke(v: View) {
        // Cleared before the lookup, so the flag is reset even when no popup appears.
        adapter.isErrorAgentRole = false
        val createBean = ProjectCreateUtil.findProjectCreateBean(
                adapter.customerBean.projectScope, adapter.scopeList
        )
        // A null createBean gives a null branch, which is still passed on to findStageAndTrail.
        val branch = createBean?.let {
            ProjectCreateUtil.findProjectCategory(adapter.customerBean.projectCategory, it)
        }
        val trail = ProjectCreateUtil.findStageAndTrail(adapter.customerBean.trialStage, branch)
        if (trail != null) {
            val sourceRoleList = trail.sourceRoleList
            if (sourceRoleList != null) {
                val popupWindow = BottomActionPopupWindow(adapter.mContext)
                popupWindow.title = adapter.mContext.getString(R.string.project_agent_role)
                for (role in sourceRoleList) {
                    // Roles without a name show as blank items, so item positions stay aligned
                    // with sourceRoleList indexes.
                    popupWindow.items.add(role.name ?: "")
                }
                popupWindow.setItemCheckedListener(
                        AgentRoleItemCheckedListener(adapter, sourceRoleList)
                )
                popupWindow.show((adapter.mContext as BaseActivity).window
                        .decorView.rootView)
            }
        }
    }
}
