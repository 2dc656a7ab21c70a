/*
 * Handles a click on a comment's delete control. Only the comment's author, who must also hold
 * PRO_TASK write permission, gets the delete action sheet for that comment id.
 */
package com.sysator.cicada.task

import android.view.View
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.base.permission.Permissions
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.TaskCommentBean
import com.sysator.cicada.utils.ToastUtils

internal class DeleteCommentClickAction(private val holder: CacheViewHolder, private val adapter: TaskDetailAdapter) : (View) -> Unit {

    override fun invoke(it: View) {
        // The holder's adapter position is mapped to an index into commentHelper before the entry
        // is cast to TaskCommentBean.
        val position = adapter.getChildPositionForPosition(2, holder.adapterPosition)
        val bean = adapter.commentHelper[position] as TaskCommentBean
        // Clicks on other users' comments are ignored without any toast.
        if (SessionProvider.get().userId == bean.userId) {
            // 有“编辑操作任务权限”
            if (!Permissions.hasWritePermission(adapter.projectId, "PRO_TASK")) {
                if (Permissions.shouldToast(adapter.projectId)) {
                    ToastUtils.showToast("你没有操作权限")
                }
                return
            }

            adapter.showDeleteCommentActionSheet(bean.id)
        }
    }
}
