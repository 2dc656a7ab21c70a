/*
 * Handles the index picked in the attachment popup. Index 0 asks for storage permissions and then
 * opens the upload screen for the adapter's approval process. Index 1 asks for camera and storage
 * permissions and then takes a picture through the adapter. Any other index does nothing.
 */
package com.sysator.cicada.lawcase.create.project.special.create

import android.Manifest

import androidx.fragment.app.FragmentActivity

import com.sysator.cicada.lawcase.file.upload.local.UploadActivity
import com.sysator.cicada.utils.PermissionHelper

internal class AttachmentChoiceHandler(private val click: AttachmentClick): Function1<@ParameterName(name = "it") Int, Unit> {
    override fun invoke(p1: Int) {
        when (p1) {
            0 -> {
                val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                PermissionHelper.request(click.adapter.activity as FragmentActivity, object: PermissionHelper.PermissionCallback {
                    override fun onSuccess() {
                        // The request code 22 is what the activity compares in onActivityResult to
                        // pick up the upload result.
                        click.adapter.activity.startActivityForResult(UploadActivity.getIntent(click.adapter.activity, click.adapter.approvalProcessBean.id), 22)
                    }
                }, *permissions)
            }
            1 -> {
                val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                // A permission request is made only when this check fails; its success callback
                // then takes the picture.
                if (PermissionHelper.hasPermission(click.adapter.activity, *permissions)) {
                    click.adapter.takePicture()
                } else {
                    PermissionHelper.request(click.adapter.activity as FragmentActivity, object : PermissionHelper.PermissionCallback {
                        override fun onSuccess() {
                            click.adapter.takePicture()
                        }
                    }, *permissions)
                }
            }
        }
    }

}
