/*
 * Click handler that opens a bottom menu with three attachment actions, but only once the invoice
 * has a project: link an existing file, upload a local file, or take a photo. Each action needs
 * the project id and either starts another screen or calls the adapter's camera flow. Uploading
 * asks for storage permissions first, and taking a photo also asks for camera permission. The link
 * and upload screens are started with request codes 4 and 5 so the activity can tell their results
 * apart.
 */
package com.sysator.cicada.tools.finance.invoice.create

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

internal class AttachmentMenuListener(
    private val adapter: InvoiceEditAdapter
) : (View) -> Unit {

    override fun invoke(itemView: View) {
        // The project id is read again inside each action, with an empty-string fallback, because
        // the menu callbacks run later.
        if (adapter.invoiceBean.projectInfo != null) {
            BottomActionPopupWindow(adapter.mContext).apply {
                setItems(arrayListOf("关联附件", "上传附件", "拍照上传"))
                setItemCheckedListener { index ->
                    when (index) {
                        // Request code 4 is used for linking; the category passed is the invoice
                        // label.
                        0 -> adapter.activity.startActivityForResult(
                            LinkActivity.newIntent(adapter.activity, adapter.invoiceBean.projectInfo?.id ?: "", null, "发票"),
                            4
                        )
                        1 -> {
                            (adapter.activity as BaseActivity).apply {
                                val permissions = arrayOf(
                                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
                                )
                                // Only onSuccess is overridden, so if the user denies permission,
                                // nothing is started here.
                                PermissionHelper.request(this, object : PermissionHelper.PermissionCallback{
                                    override fun onSuccess() {
                                        startActivityWithTransition(
                                            UploadActivity.getIntent(this@apply, adapter.invoiceBean.projectInfo?.id ?: ""),
                                            5
                                        )
                                    }
                                }, *permissions)
                            }
                        }
                        2 -> {
                            val permissions = arrayOf(
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                            // The permission request is skipped when all three permissions are
                            // already granted.
                            if (PermissionHelper.hasPermission(adapter.activity, *permissions)) {
                                adapter.takePicture()
                            } else {
                                PermissionHelper.request(adapter.activity as FragmentActivity, object : PermissionHelper.PermissionCallback {
                                    override fun onSuccess() {
                                        adapter.takePicture()
                                    }
                                }, *permissions)
                            }
                        }
                    }
                }
                // The menu is anchored to the decor view of the context's window, so mContext must
                // be an Activity.
                show((adapter.mContext as Activity).window.decorView)
            }
        } else {
            ToastUtils.showToast("请先选择项目")
        }
    }
}
