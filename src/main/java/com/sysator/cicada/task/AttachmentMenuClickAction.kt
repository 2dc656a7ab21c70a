/*
 * Opens the attachment popup for a task after checking that the user may edit tasks in this
 * project. Without PRO_TASK write permission it returns early and shows a toast only when
 * shouldToast allows it.
 */
package com.sysator.cicada.task

import android.app.Activity
import android.view.View
import com.sysator.cicada.base.permission.Permissions
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow

internal class AttachmentMenuClickAction(private val adapter: TaskDetailAdapter) : (View) -> Unit {
    override fun invoke(it: View) {
        // 有“编辑操作任务权限”
        if (!Permissions.hasWritePermission(adapter.projectId, "PRO_TASK")) {
            if (Permissions.shouldToast(adapter.projectId)) {
                ToastUtils.showToast("你没有操作权限")
            }
            return
        }

        val window = BottomActionPopupWindow(adapter.mContext)
        window.setItems(arrayListOf("关联附件", "上传附件"))
        // The item order above sets the indexes that AttachmentItemCheckedListener switches on: 0
        // opens linking and 1 opens uploading.
        window.setItemCheckedListener(AttachmentItemCheckedListener(adapter))
        window.show((adapter.mContext as Activity).window.decorView)
    }
}
