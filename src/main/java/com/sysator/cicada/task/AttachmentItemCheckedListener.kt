/*
 * Handles a choice in the attachment popup. Index 0 opens LinkActivity with the adapter's project
 * id, task id and task name. Index 1 opens PictureActivity once read-external-storage permission
 * is held. Both paths cast the adapter's context to BaseActivity, so the adapter must be shown
 * inside one. Any other index does nothing.
 */
package com.sysator.cicada.task

import android.Manifest
import android.content.Intent
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.lawcase.file.link.LinkActivity
import com.sysator.cicada.task.file.PictureActivity
import com.sysator.cicada.utils.PermissionHelper

internal class AttachmentItemCheckedListener(private val adapter: TaskDetailAdapter) : (Int) -> Unit {
    override fun invoke(index: Int) {
        when (index) {
            0 -> {
                val intent = Intent(adapter.mContext, LinkActivity::class.java).putExtra("projectId", adapter.projectId)
                        .putExtra("targetId", adapter.taskId)
                        .putExtra("targetName", adapter.taskDetailBean.name)
                (adapter.mContext as BaseActivity).startActivityWithTransition(intent, 6)
            }
            1 -> {
                val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
                val activity = adapter.mContext as BaseActivity
                if (!PermissionHelper.hasPermission(adapter.mContext, *permissions)) {
                    // When the permission is missing, the picture screen opens only from the
                    // request's success callback. onSuccess is the only callback method overridden
                    // here.
                    PermissionHelper.request(activity, object : PermissionHelper.PermissionCallback {
                        override fun onSuccess() {
                            activity.startActivityWithTransition(PictureActivity.open(adapter.mContext, "上传"),
                                    7)
                        }
                    }, *permissions)
                } else {
                    // When the permission is already held, this opens the same screen with the
                    // same second argument as the callback path, with no prompt.
                    activity.startActivityWithTransition(PictureActivity.open(adapter.mContext, "上传"),
                            7)
                }
            }
        }
    }
}
