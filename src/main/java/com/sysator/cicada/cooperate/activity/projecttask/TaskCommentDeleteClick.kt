/*
 * Click handler for a comment's delete control. It shows a confirmation dialog and, on confirm,
 * asks the activity's presenter to delete the comment with the current project id. No permission
 * check is made here.
 */
package com.sysator.cicada.cooperate.activity.projecttask

import android.content.DialogInterface
import android.view.View

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.cooperate.activity.create.SimpleMessageDialog
import com.sysator.cicada.cooperate.entity.TaskComment

private class TaskCommentDeleteClick(
    private val holder: CacheViewHolder,
    private val adapter: ProjectTaskDetailActivity.TaskCommentAdapter,
    private val comment: TaskComment
) : Function1<View, Unit> {
    override fun invoke(it: View) {
        // The dialog is shown through the activity's fragment manager, tagged with the dialog
        // class's simple name.
        SimpleMessageDialog.newInstance("删除评论", "该评论会被删除，且操作不可撤销，是否确认删除？", "删除", "取消")
            .setOnClickListener(DialogInterface.OnClickListener { di, i ->
                when (i) {
                    // Only the positive button deletes; the comment captured for this row
                    // is the one deleted, whatever row changes happen meanwhile.
                    DialogInterface.BUTTON_POSITIVE -> {
                        adapter.activity.presenter.deleteComment(comment.commentId, adapter.activity.projectId)
                    }
                    else -> {}
                }
            }).show(adapter.activity.supportFragmentManager, SimpleMessageDialog::class.java.simpleName)
    }
}
