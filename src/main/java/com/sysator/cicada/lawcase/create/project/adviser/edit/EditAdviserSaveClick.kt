/*
 * Save handler for the adviser project edit screen. It checks the adapter's form state in a fixed
 * order, flags the first failing field, redraws that header and shows its message in a Snackbar.
 * When every check passes, it sends the presenter an update built from the project info and the
 * customer choices.
 */
package com.sysator.cicada.lawcase.create.project.adviser.edit

import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.sysator.cicada.bean.ProjectUpdateBean
import com.sysator.cicada.lawcase.create.project.CustomerInformationsBean

/**
 * Save button: checks the required fields like CreateAdviserAdapter, then sends the edited project.
 */
internal class EditAdviserSaveClick(
    private val view: View,
    private val activity: EditAdviserProjectActivity
) : (View) -> Unit {
    override fun invoke(it: View) {
        // Leaving the focused field writes its text back into projectInfo.
        activity.currentFocus?.clearFocus()
        val adapter = activity.adapter
        val info = adapter.projectInfo
        // Only the first failing check is flagged. For example, with no customers and no project
        // name, only the customer error is set, so each tap shows one error.
        val error = when {
            adapter.allCustomerInfo.isEmpty() -> { adapter.isErrorCustomerInfo = true; adapter.changeHeader(1); "请创建或者选择客户" }
            info.name.isNullOrEmpty() -> { adapter.isErrorProjectName = true; adapter.changeHeader(2); "请输入项目名称" }
            info.orgInfo.isEmpty() -> { adapter.isErrorTeamAffiliated = true; adapter.changeHeader(2); "请选择所属团队" }
            info.mainMemberList.isEmpty() -> { adapter.isErrorSponsor = true; adapter.changeHeader(3); "请选择项目主办" }
            else -> null
        }
        if (error != null) {
            Snackbar.make(view, error, Snackbar.LENGTH_LONG).show()
            return
        }
        activity.presenter.updateBusinessInfo(ProjectUpdateBean().apply {
            id = info.id
            projectScope = info.projectScope
            caseCreateTempBean = info
            // A selected customer without an id is sent as an empty string, so the id list stays
            // as long as the selection.
            customerInformationsBean = CustomerInformationsBean(
                ArrayList(adapter.choiceCustomerInfos.map { c -> c.id ?: "" }), adapter.newCustomerList)
        })
    }
}
