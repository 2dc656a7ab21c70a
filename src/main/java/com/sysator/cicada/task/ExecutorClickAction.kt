/*
 * Opens the project member picker to set the task's executor, after checking SET_EXECUTOR write
 * permission. The picker starts with the current assignee selected and hides the all-members item.
 * The denial toast reads its string through the layoutDispatch view's context.
 */
package com.sysator.cicada.task

import android.view.View
import android.widget.LinearLayout
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.base.permission.Permissions
import com.sysator.cicada.member.Params
import com.sysator.cicada.member.list.ProjectMemberActivity
import com.sysator.cicada.utils.ToastUtils

internal class ExecutorClickAction(private val holder: CacheViewHolder, private val adapter: TaskDetailAdapter) : (View) -> Unit {

    override fun invoke(it: View) {
        // 有“指派任务权限”
        if (!Permissions.hasWritePermission(adapter.projectId, "SET_EXECUTOR")) {
            if (Permissions.shouldToast(adapter.projectId)) {
                ToastUtils.showToast(holder.containerView.findViewById<LinearLayout>(R.id.layoutDispatch).context.getString(R.string.no_permission))
            }
            return
        }

        // The picker receives the task's current assigned value as the preselected member, so it
        // opens on the existing executor.
        val p = Params(projectId = adapter.projectId, title = "设置执行者", type = 5,
                selectedMember = adapter.taskDetailBean.assigned, showItemAll = false)
        (adapter.mContext as? BaseActivity)?.startActivityWithTransition(
                ProjectMemberActivity.open(adapter.mContext, p), 3)
    }
}
