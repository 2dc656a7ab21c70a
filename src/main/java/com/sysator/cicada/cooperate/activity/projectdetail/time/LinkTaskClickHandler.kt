/*
 * Opens ChooseProjectStageTaskLinkDialog, preset with the activity's current project, stage and
 * task ids, canChangeProject and the project name. On a result, it copies the ids and names back,
 * refreshes the link display and marks the edit as changed.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.time

import android.view.View

internal class LinkTaskClickHandler(private val activity: EditTimeActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        // inside the dialogs' apply {} their own `activity` would be read instead
        val activity = this.activity
        ChooseProjectStageTaskLinkDialog.newInstance(
            activity.projectId,
            activity.stageId,
            activity.taskId,
            activity.canChangeProject,
            activity.projectName
        ).apply {
            // Here `it` is the dialog's result, which shadows the clicked View of invoke.
            // updateLinkInfo is called only after all six fields have been assigned.
            resultListener = {
                activity.projectId = it.projectId
                activity.projectName = it.projectName
                activity.stageId = it.stageId
                activity.stageName = it.stageName
                activity.taskId = it.taskId
                activity.taskName = it.taskName
                activity.updateLinkInfo()
                activity.changeFlag = true
            }
        }.show(activity.supportFragmentManager, ChooseProjectStageTaskLinkDialog::class.java.simpleName)
    }
}
