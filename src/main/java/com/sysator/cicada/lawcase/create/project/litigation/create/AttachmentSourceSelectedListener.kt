/*
 * Handles the attachment source picked in the bottom popup. Index 0 asks for storage permissions
 * and then opens UploadActivity for the adapter's approvalProcessBean id. Index 1 needs camera and
 * storage permissions and then calls the adapter's takePicture. Any other index does nothing. Both
 * paths need adapter.activity to be a FragmentActivity.
 */
package com.sysator.cicada.lawcase.create.project.litigation.create

import android.Manifest
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.sysator.cicada.lawcase.file.upload.local.UploadActivity
import com.sysator.cicada.utils.PermissionHelper

internal class AttachmentSourceSelectedListener(
    private val adapter: CreateLitigationAdapter
) : (Int) -> Unit {

    override fun invoke(which: Int) {
        when (which) {
            0 -> {
                val needPermissions =
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                // Storage permissions are requested on every tap, with no prior hasPermission
                // check, and the upload screen opens only from onSuccess.
                PermissionHelper.request(
                    adapter.activity as FragmentActivity,
                    object : PermissionHelper.PermissionCallback {
                        override fun onSuccess() {
                            // The result comes back to the activity's onActivityResult under
                            // request code 22.
                            adapter.activity.startActivityForResult(
                                UploadActivity.getIntent(adapter.activity as Context, adapter.approvalProcessBean.id),
                                22
                            )
                        }
                    },
                    *needPermissions
                )
            }

            1 -> {
                val needPermission2 =
                    arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                // When all three permissions are already granted the camera opens at once;
                // otherwise it opens only after the request succeeds.
                if (PermissionHelper.hasPermission(
                        adapter.activity as Context,
                        *needPermission2
                    )
                ) {
                    adapter.takePicture()
                } else {
                    PermissionHelper.request(
                        adapter.activity as FragmentActivity,
                        object : PermissionHelper.PermissionCallback {
                            override fun onSuccess() {
                                adapter.takePicture()
                            }
                        },
                        *needPermission2
                    )
                }
            }
        }
    }
}
