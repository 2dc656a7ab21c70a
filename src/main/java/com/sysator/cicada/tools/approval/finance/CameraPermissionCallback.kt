/*
 * Once the requested permissions are granted, asks the activity reached through the choice object
 * to take a picture.
 */
package com.sysator.cicada.tools.approval.finance

import com.sysator.cicada.utils.PermissionHelper

class CameraPermissionCallback(private val outer: PermissionChoice) : PermissionHelper.PermissionCallback {

    override fun onSuccess() {
        outer.outer.activity.takePicture()
    }
}
