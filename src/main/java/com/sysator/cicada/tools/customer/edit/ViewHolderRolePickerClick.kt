/*
 * Click handler that shows a bottom popup of the roles offered for the customer's project scope,
 * category and trial stage, looked up through ProjectCreateUtil against the adapter's scopeList.
 * If no stage or role list is found, nothing appears. A chosen item goes to
 * ViewHolderRoleSelectedCallback, which passes the role back to the adapter.
 */
package com.sysator.cicada.tools.customer.edit

import android.view.View

import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.utils.ProjectCreateUtil
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow

internal class ViewHolderRolePickerClick(val adapter: EditCustomerAdapter) : (View) -> Unit {
    override fun invoke(p1: View) {
        // Resolve scope -> category -> stage to find the roles offered for the current trial stage
        val bigCategory = ProjectCreateUtil.findProjectCreateBean(adapter.customerBean.projectScope,adapter.scopeList)
        // A scope that is not found yields a null category, which is still passed to the stage
        // lookup.
        val smallCategory = if(bigCategory == null) null else ProjectCreateUtil.findProjectCategory(adapter.customerBean.projectCategory,bigCategory)
        val stage = ProjectCreateUtil.findStageAndTrail(adapter.customerBean.trialStage,smallCategory)
        if(null != stage && null != stage.sourceRoleList){
            val popupWindow = BottomActionPopupWindow(adapter.mContext)
            popupWindow.title = adapter.mContext.getString(R.string.project_agent_role)
            stage.sourceRoleList!!.forEach {
                popupWindow.items.add(it.name.orEmpty())
            }
            // The callback holds this same list, so popup item i maps to sourceRoleList[i].
            popupWindow.itemCheckedListener = ViewHolderRoleSelectedCallback(this,stage.sourceRoleList!!)
            // The popup is anchored on the activity's root view; mContext must be a BaseActivity,
            // or the cast throws.
            popupWindow.show(((adapter.mContext as BaseActivity).window).decorView.rootView)
        }

    }
}
