/*
 * Runs on a click in the receipt editor. When the receipt has a project, it opens a bottom popup
 * with three actions: link an attachment, upload an attachment, or take a photo and upload it.
 * Otherwise it only shows a toast asking the user to pick a project first. Each action needs the
 * project id, and the two file actions first go through runtime permission checks.
 */
package com.sysator.cicada.tools.finance.receipt.create

import android.Manifest
import android.app.Activity
import android.view.View

import androidx.fragment.app.FragmentActivity

import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.lawcase.file.link.LinkActivity
import com.sysator.cicada.lawcase.file.upload.local.UploadActivity
import com.sysator.cicada.utils.PermissionHelper
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow

internal class ReceiptFilePopupAction(private val adapter: ReceiptEditAdapter) : (View) -> Unit {
    override fun invoke(view: View) {
        if (adapter.receiptBean.projectId != null) {
            BottomActionPopupWindow(adapter.mContext)
                    .apply {
                        // The list order fixes the positions handled below: 0 links, 1 uploads, 2
                        // takes a photo.
                        this.setItems(arrayListOf(
                                "关联附件",
                                "上传附件",
                                "拍照上传"
                        ))
                        this.setItemCheckedListener { position ->
                            when (position) {
                                // The camera also needs storage access, so all three permissions
                                // are checked together.
                                2 -> {
                                    val permissions = arrayOf(
                                            Manifest.permission.CAMERA,
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    )
                                    // If everything is already granted, the photo is taken at once
                                    // with no request dialog.
                                    if (PermissionHelper.hasPermission(adapter.activity, *permissions)) {
                                        adapter.takePicture()
                                    } else {
                                        // The cast throws unless the adapter's activity is a
                                        // FragmentActivity; takePicture runs only from onSuccess,
                                        // so a denial does nothing.
                                        PermissionHelper.request(adapter.activity as FragmentActivity,
                                                callback = object : PermissionHelper.PermissionCallback {
                                                    override fun onSuccess() {
                                                        adapter.takePicture()
                                                    }
                                                },
                                                permission = *permissions)
                                    }
                                }
                                // Request code 7 is what the activity's result handling must match
                                // to receive the linked files.
                                0 -> adapter.activity.startActivityForResult(
                                        LinkActivity.newIntent(adapter.activity, adapter.receiptBean.projectId ?: "", null, "发票"), 7)
                                // Unlike the camera branch there is no pre-check here;
                                // PermissionHelper.request runs every time, and the upload screen
                                // opens from its success callback.
                                1 -> {
                                    val permissions = arrayOf(
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    )
                                    // The cast throws unless the activity is a BaseActivity, which
                                    // supplies startActivityWithTransition.
                                    val baseActivity = adapter.activity as BaseActivity
                                    PermissionHelper.request(baseActivity, object : PermissionHelper.PermissionCallback {
                                        override fun onSuccess() {
                                            // Request code 5 identifies the upload screen's result
                                            // to the activity.
                                            baseActivity.startActivityWithTransition(UploadActivity.getIntent(baseActivity, adapter.receiptBean.projectId
                                                    ?: ""), 5)
                                        }
                                    }, *permissions)
                                }
                                else -> {
                                }
                            }
                        }
                    }
                    .show((adapter.mContext as Activity).window.decorView)
        } else {
            // Shown instead of the popup because every action needs a project id.
            ToastUtils.showToast("请先选择项目")
        }
    }
}
