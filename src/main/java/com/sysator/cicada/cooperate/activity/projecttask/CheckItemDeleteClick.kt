/*
 * Click handler for a check item's delete control. It first checks the DELETE_CHECK permission on
 * the adapter's activity and shows a toast instead of going on when access is missing. Otherwise
 * it opens a confirmation dialog and passes the deletion to the activity's presenter.
 */
package com.sysator.cicada.cooperate.activity.projecttask

import android.content.DialogInterface
import android.view.View

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.cooperate.activity.create.SimpleMessageDialog
import com.sysator.cicada.cooperate.activity.projectdetail.overview.ProjectOperateAccess
import com.sysator.cicada.cooperate.entity.TaskCheckItem
import com.sysator.cicada.utils.ToastUtils

private class CheckItemDeleteClick(
    private val holder: CacheViewHolder,
    private val adapter: ProjectTaskDetailActivity.CheckItemAdapter,
    private val checkItem: TaskCheckItem
) : Function1<View, Unit> {
    override fun invoke(it: View) {
        // The permission check runs before any dialog is built, so a user without access only ever
        // sees the toast.
        if (!adapter.activity.hasAccess(ProjectOperateAccess.DELETE_CHECK.name)) {
            ToastUtils.showToast("你没有删除检查项的权限")
            return
        }

        SimpleMessageDialog.newInstance("删除检查项", "该检查项会被删除，且操作不可撤销，是否确认删除？", "删除", "取消")
            .setOnClickListener(DialogInterface.OnClickListener { di, i ->
                when (i) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        // The item is looked up again from the adapter at the holder's current
                        // position when the positive button is pressed, rather than taken from the
                        // constructor argument.
                        adapter.activity.presenter.deleteCheckItem((adapter.get(holder.adapterPosition) as TaskCheckItem).checkId, adapter.activity.projectId)
                    }
                    else -> {}
                }
            }).show(adapter.activity.supportFragmentManager, SimpleMessageDialog::class.java.simpleName)
    }
}
