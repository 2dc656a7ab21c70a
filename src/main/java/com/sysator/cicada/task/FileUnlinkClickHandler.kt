/*
 * Handles a tap on a file row's unlink control in section 1 of the task detail list. It resolves
 * the row to a FileBean in options. A file already deleted from the case list (deleteStatus 1)
 * gets a dialog whose positive button unlinks it after a PRO_TASK permission check. Any other file
 * goes to the adapter's own unlink action sheet.
 */
package com.sysator.cicada.task

import android.content.DialogInterface
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.base.permission.Permissions
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.TitleAndMessageDialog

class FileUnlinkClickHandler(private val holder: CacheViewHolder,
                             private val adapter: TaskDetailAdapter
) : (View) -> Unit {
    override fun invoke(p1: View) {
        // A position outside options, or an entry that is not a FileBean, ends the tap with no
        // action.
        val childPosition: Int = adapter.getChildPositionForPosition(1, holder.adapterPosition)
        (if (childPosition in 0 until adapter.taskDetailBean.options.size) childPosition else null)?.let {
            (adapter.taskDetailBean.options[it] as? FileBean)?.let {
                if (it.deleteStatus == 1) {
                    TitleAndMessageDialog.newInstance("文件已被删除",
                            "该文件已被从案件列表中删除，无法继续使用",
                            "取消关联", "确定")
                            .setOnClickListener(DialogInterface.OnClickListener { dialog, which ->
                                when (which) {
                                    // Only BUTTON_POSITIVE does anything, and any other button is
                                    // ignored by this listener.
                                    DialogInterface.BUTTON_POSITIVE -> {

                                        // Permission is checked when the button is pressed, not
                                        // before the dialog opens, so a user without PRO_TASK
                                        // still sees the dialog.
                                        if (!Permissions.hasWritePermission(adapter.projectId, "PRO_TASK")) {
                                            if (Permissions.shouldToast(adapter.projectId))
                                                ToastUtils.showToast("你没有操作权限")
                                            return@OnClickListener
                                        }
                                        // Here `it` is the FileBean from the outer let, because
                                        // the lambda names its own parameters dialog and which.
                                        adapter.presenter.onFileUnlink(it.id)
                                    }
                                }
                            })
                            .show((adapter.mContext as FragmentActivity).supportFragmentManager, "delete")
                } else {
                    // A file not marked deleted skips the dialog, and no permission check is made
                    // here before handing it to the adapter.
                    adapter.showUnlinkActionSheet(it)
                }
            }
        }
    }

}
