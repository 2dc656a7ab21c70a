/*
 * Confirmation listener for task deletion. The dialog is dismissed on every button.
 */
package com.sysator.cicada.cooperate.activity.projecttask

import android.content.DialogInterface

internal class ShowMoreTaskOperationDeleteClick(
    private val action: ShowMoreTaskOperationAction
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Only the positive button sends the delete request to the presenter, after the dialog is
        // dismissed.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            dialog.dismiss()
            action.activity.presenter.deleteTask(action.activity.taskId, action.activity.projectId)
        } else {
            dialog.dismiss()
        }
    }
}
