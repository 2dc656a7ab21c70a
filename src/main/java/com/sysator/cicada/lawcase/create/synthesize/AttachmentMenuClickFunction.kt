/*
 * Handles a tap on the attachment entry by showing a bottom popup with two actions, upload a file
 * or take a photo, anchored to the decor view of the adapter's context window. Each action first
 * makes sure storage permissions, plus the camera for the photo action, are granted through
 * PermissionHelper, then hands off to the adapter: the upload path starts UploadActivity for a
 * result, and the photo path calls adapter.takePicture(). Both adapter.mContext and
 * adapter.activity must be activities, since they are cast to Activity and FragmentActivity.
 */
package com.sysator.cicada.lawcase.create.synthesize

import android.Manifest
import android.app.Activity
import android.view.View

import androidx.fragment.app.FragmentActivity

import com.sysator.cicada.lawcase.file.upload.local.UploadActivity
import com.sysator.cicada.utils.PermissionHelper
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow

class AttachmentMenuClickFunction(private val adapter: CreateSynthesizeAdapter): (View) -> Unit {

    override fun invoke(p1: View) {
        BottomActionPopupWindow(adapter.mContext)
                .apply{
                    setItems(arrayListOf("上传附件","拍照上传"))
                    setItemCheckedListener {
                        when(it){
                            // Upload goes through PermissionHelper.request every time, with no
                            // hasPermission check first; the UploadActivity result comes back to
                            // adapter.activity under request code 22.
                            0->{
                                val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                PermissionHelper.request(adapter.activity as FragmentActivity,object : PermissionHelper.PermissionCallback{
                                    override fun onSuccess() {
                                        adapter.activity.startActivityForResult(UploadActivity.getIntent(adapter.activity, adapter.approvalProcessBean.id),22)
                                    }
                                },
                                        *permissions)
                            }
                            1->{
                                val perms = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                // When all three permissions are already granted, the photo is
                                // taken at once with no prompt.
                                if (PermissionHelper.hasPermission(adapter.activity,*perms)){
                                    adapter.takePicture()
                                }else{
                                    PermissionHelper.request(adapter.activity as FragmentActivity,
                                            object: PermissionHelper.PermissionCallback{
                                            override fun onSuccess() {
                                                adapter.takePicture()
                                            }
                                        },
                                            *perms)
                                }

                            }
                        }
                    }
                }
                .show((adapter.mContext as Activity).window.decorView)
    }

}
