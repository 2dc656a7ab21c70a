package com.sysator.cicada.tools.finance.pay.create

import android.Manifest
import android.app.Activity
import android.view.View
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.lawcase.file.link.LinkActivity
import com.sysator.cicada.lawcase.file.upload.local.UploadActivity
import com.sysator.cicada.utils.PermissionHelper
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow
import androidx.fragment.app.FragmentActivity

class ShowAttachmentMenu(private val adapter: PayEditAdapter) : (View) -> Unit {

    override fun invoke(it: View) {
        if (adapter.payBean.projectInfo != null) {
            val popupWindow = BottomActionPopupWindow(adapter.mContext)
            popupWindow.items=arrayListOf("关联附件","上传附件","拍照上传")
            // The listener receives an index into items, so the order of the three labels must
            // match the branches below.
            popupWindow.itemCheckedListener = { position: Int ->
                when (position) {
                    0 -> {
                        // The project id falls back to an empty string if projectInfo is null when
                        // the item is picked. The result returns to the activity under request
                        // code 4.
                        adapter.activity.startActivityForResult(LinkActivity.newIntent(adapter.activity,adapter.payBean.projectInfo?.id?:"",null,"发票"),4)
                    }
                    1 -> {
                        val permission = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        val activity = adapter.activity as BaseActivity
                        PermissionHelper.request(activity, object : PermissionHelper.PermissionCallback {

                            override fun onSuccess() {
                                activity.startActivityWithTransition(UploadActivity.getIntent(activity, adapter.payBean.projectInfo?.id?:""), 5)
                            }
                        }, *permission)
                    }
                    2 -> {
                        val permission = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        // If the permissions are already held, the picture is taken at once;
                        // otherwise it waits for the request's onSuccess.
                        if (PermissionHelper.hasPermission(adapter.activity, *permission)) {
                            adapter.takePicture()
                        } else {
                            PermissionHelper.request(adapter.activity as FragmentActivity, object : PermissionHelper.PermissionCallback {

                                override fun onSuccess() {
                                    adapter.takePicture()
                                }
                            }, *permission)
                        }
                    }
                }
            }
            popupWindow.show((adapter.mContext as Activity).window.decorView)
        }else{
            ToastUtils.showToast("请先选择项目")
        }
    }
}
