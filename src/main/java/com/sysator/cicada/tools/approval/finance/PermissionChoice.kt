/*
 * Maps a chosen position to a permission-guarded action: position 0 requests storage access and
 * then starts the local upload, and position 1 takes a picture. Any other position does nothing.
 */
package com.sysator.cicada.tools.approval.finance

import com.sysator.cicada.utils.PermissionHelper

class PermissionChoice(val outer: AutoNumberResponse) : (Int) -> Unit {

    override fun invoke(position: Int) {
        when (position) {
            0 -> {
                val perms = arrayOf(
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                PermissionHelper.request(outer.activity, LocalUploadPermissionCallback(this), *perms)
            }
            1 -> {
                val perms = arrayOf(
                    android.Manifest.permission.CAMERA,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                // When camera and storage access are already held, the picture is taken
                // immediately. Otherwise they are requested, and the camera callback takes the
                // picture once they are granted.
                if (PermissionHelper.hasPermission(outer.activity, *perms)) {
                    outer.activity.takePicture()
                } else {
                    PermissionHelper.request(outer.activity, CameraPermissionCallback(this), *perms)
                }
            }
        }
    }
}
