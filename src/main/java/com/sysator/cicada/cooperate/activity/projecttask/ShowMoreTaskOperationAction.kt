/*
 * Handles the choice made in a task's "more operations" menu, keyed by item index. Each operation
 * checks its own permission on the activity and shows a toast when access is missing. Sharing asks
 * the presenter for a share link. Deleting first asks for confirmation through a dialog whose
 * click handler holds this action, so that handler reaches the same activity.
 */
package com.sysator.cicada.cooperate.activity.projecttask

import com.sysator.cicada.cooperate.activity.create.SimpleMessageDialog
import com.sysator.cicada.cooperate.activity.projectdetail.overview.ProjectOperateAccess
import com.sysator.cicada.utils.ToastUtils

internal class ShowMoreTaskOperationAction(
    val activity: ProjectTaskDetailActivity
) : Function1<Int, Unit> {
    override fun invoke(which: Int) {
        // Only indexes 0 and 1 act. Any other index is ignored.
        when (which) {
            // share link
            0 -> {
                if (!activity.hasAccess(ProjectOperateAccess.SHARE_TASK.name)) {
                    ToastUtils.showToast("你没有分享任务的权限")
                } else {
                    // Both project and task ids come from the activity at the moment of the
                    // choice.
                    activity.presenter.fetchTaskShareLink(activity.projectId, activity.taskId)
                }
            }
            // delete task
            1 -> {
                if (!activity.hasAccess(ProjectOperateAccess.DELETE_TASK.name)) {
                    ToastUtils.showToast("你没有删除任务的权限")
                } else {
                    val dialog = SimpleMessageDialog.newInstance("提示", "该任务将会被删除，且操作不可撤销，是否确认删除？", "删除", "取消")
                    // The listener gets this action, not the activity, and reads the activity back
                    // through the public field.
                    dialog.setOnClickListener(ShowMoreTaskOperationDeleteClick(this))
                    dialog.show(activity.supportFragmentManager, "DELETE_TASK")
                }
            }
            else -> {}
        }
    }
}
