/*
 * Click handler for the contract attachment button. With a project selected it opens a bottom
 * popup offering to link existing files, upload local files or take a photo. Each choice starts an
 * activity for result or the adapter's camera flow, after asking for permissions where needed.
 * Without a project it only shows a toast.
 */
package com.sysator.cicada.tools.finance.contract.create

import android.Manifest
import android.app.Activity
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.sysator.cicada.lawcase.file.link.LinkActivity
import com.sysator.cicada.lawcase.file.upload.local.UploadActivity
import com.sysator.cicada.utils.PermissionHelper
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow

/*附件按钮*/
class ContractFilePopupAction(private val adapter: ContractEditAdapter) : (View) -> Unit {
    override fun invoke(view: View) {
        if (adapter.contractBean.projectInfo != null) {
            val window = BottomActionPopupWindow(adapter.mContext)
            window.setItems(arrayListOf("关联附件", "上传附件", "拍照上传"))
            // Item indexes follow the order of the list passed to setItems.
            window.setItemCheckedListener { which ->
                when (which) {
                    0 -> {         //关联附件
                        // The project id is read again when the item is tapped, with an empty
                        // string if it is gone by then; request code 4 tells this result apart
                        // when it returns to the activity.
                        adapter.context.startActivityForResult(LinkActivity.newIntent(window.context, adapter.contractBean.projectInfo?.id
                                ?: "", null, "合同"), 4)
                    }
                    1 -> {         //上传附件
                        val per = arrayOf(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        // Storage permissions are always requested here, and the upload screen
                        // opens with request code 5 only once they are granted.
                        PermissionHelper.request(window.context as FragmentActivity, object : PermissionHelper.PermissionCallback {
                            override fun onSuccess() {
                                adapter.context.startActivityForResult(UploadActivity.getIntent(adapter.context, adapter.contractBean.projectInfo?.id
                                        ?: ""), 5)
                            }
                        }, *per)
                    }
                    2 -> {         //拍照上传
                        val permission = arrayOf(
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                        // Unlike the upload path, the photo path skips the request when all three
                        // permissions are already held.
                        if (PermissionHelper.hasPermission(adapter.context, *permission)) {
                            adapter.takePicture()
                        } else {
                            PermissionHelper.request(adapter.context as FragmentActivity, object : PermissionHelper.PermissionCallback {
                                override fun onSuccess() {
                                    adapter.takePicture()
                                }
                            }, *permission)
                        }
                    }
                }
            }
            window.show((adapter.mContext as Activity).window.decorView)
        } else {
            ToastUtils.showToast("请先选择项目")
        }
    }
}
