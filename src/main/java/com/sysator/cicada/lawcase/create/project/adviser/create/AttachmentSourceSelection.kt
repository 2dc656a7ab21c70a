/*
 * Turns a menu index into an attachment source for the adapter's approval process: index 0 picks a
 * local file in UploadActivity, and index 1 takes a photo. Each branch first secures the Android
 * permissions it needs through PermissionHelper. Any other index does nothing.
 */
package com.sysator.cicada.lawcase.create.project.adviser.create

import android.Manifest

import androidx.fragment.app.FragmentActivity

import com.sysator.cicada.lawcase.file.upload.local.UploadActivity
import com.sysator.cicada.utils.PermissionHelper

internal class AttachmentSourceSelection(private val owner: ShowUploadMenuOnClick): (Int) -> Unit {

    override fun invoke(i: Int) {
        when (i) {
            // The storage permissions are requested every time, with no hasPermission check first.
            // The upload screen opens only from onSuccess and returns its result under request
            // code 22. Only onSuccess is overridden, so a denial just leaves the menu without
            // action.
            0 -> {
                val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                PermissionHelper.request(owner.adapter.activity as FragmentActivity, object : PermissionHelper.PermissionCallback{
                    override fun onSuccess() {
                        (owner.adapter.activity).startActivityForResult(UploadActivity.getIntent(owner.adapter.activity, owner.adapter.approvalProcessBean.id), 22)
                    }
                }, *permissions)
            }
            1 -> {
                val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                // If camera and both storage permissions are already granted, takePicture runs at
                // once; otherwise it runs only after the request succeeds.
                if (PermissionHelper.hasPermission(owner.adapter.activity, *permissions)) {
                    owner.adapter.takePicture()
                } else {
                    PermissionHelper.request(owner.adapter.activity as FragmentActivity, object : PermissionHelper.PermissionCallback{
                        override fun onSuccess() {
                            owner.adapter.takePicture()
                        }
                    }, *permissions)
                }
            }
        }
    }
}
