/*
 * Click handler that asks the presenter to like a comment within the current project.
 */
package com.sysator.cicada.cooperate.activity.projecttask

import android.view.View

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.cooperate.entity.TaskComment

private class TaskCommentLikeClick(
    private val holder: CacheViewHolder,
    private val adapter: ProjectTaskDetailActivity.TaskCommentAdapter,
    private val comment: TaskComment
) : Function1<View, Unit> {
    override fun invoke(it: View) {
        // The comment id comes from the adapter at the holder's position when clicked, not from
        // the constructor's comment.
        adapter.activity.presenter.likeComment((adapter.get(holder.adapterPosition) as TaskComment).commentId, adapter.activity.projectId)
    }
}
