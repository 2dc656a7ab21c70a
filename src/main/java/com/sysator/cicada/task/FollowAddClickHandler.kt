/*
 * Handles a tap on the add-follower control. After an ADD_FOLLOWS check, it opens the member
 * picker for the adapter's project, passing the task's current followers as selectedMember.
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

class FollowAddClickHandler(private val holder: CacheViewHolder,
                            private val adapter: TaskDetailAdapter
) : (View) -> Unit{
    override fun invoke(it: View) {
        if (!Permissions.hasWritePermission(adapter.projectId, "ADD_FOLLOWS")) {
            if (Permissions.shouldToast(adapter.projectId)) {
                // The no-permission text is read through the layoutFocus view's context, so that
                // view has to exist in the holder's layout.
                ToastUtils.showToast(holder.containerView.findViewById<LinearLayout>(R.id.layoutFocus).context.getString(R.string.no_permission))
            }
            return
        }
        (adapter.mContext as? BaseActivity)?.let {
            // Starts the picker through BaseActivity with request code 4.
            it.startActivityWithTransition(
                    ProjectMemberActivity.open(adapter.mContext,
                            Params(adapter.projectId, title = "添加关注人", type = 6, selectedMember = adapter.taskDetailBean.focus)
                    ),
                    4
            )
        }
    }
}
