/*
 * Toggles a sub-task's completion when its status control is tapped by asking the presenter to
 * flip the stored stage.
 */
package com.sysator.cicada.task

import android.view.View
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.base.permission.Permissions
import com.sysator.cicada.bean.ChildTaskBean
import com.sysator.cicada.utils.ToastUtils

class ChildTaskStatusClickListener(private val holder: CacheViewHolder,
                                   private val adapter: TaskDetailAdapter
) : View.OnClickListener{
    override fun onClick(v: View?) {
        // Goes on only if shouldToast is true and the task permission grants
        // COMPLETE_ACTIVATE_CHECK. Otherwise it returns, showing the no-permission toast only when
        // shouldToast is true.
        if (!Permissions.shouldToast(adapter.projectId)
                || adapter.taskPermission == null
                || adapter.taskPermission?.COMPLETE_ACTIVATE_CHECK != true) {
            if (Permissions.shouldToast(adapter.projectId))
                ToastUtils.showToast("你没有操作权限")
            return
        }
        val childPosition = adapter.getChildPositionForPosition(0, holder.adapterPosition)
        (if (childPosition in 0 until adapter.taskDetailBean.checkInfo.size) childPosition else null)?.let {
            // An entry that is not a ChildTaskBean is skipped silently.
            val checkInfoBean = adapter.taskDetailBean.checkInfo[it] as? ChildTaskBean
            checkInfoBean?.let {
                // A completeStage of 1 counts as done, so it sends false for a done item and true
                // for any other stage.
                adapter.presenter.onUpdateChildStatus(it.id, it.completeStage != 1)
            }
        }
    }

}
