/*
 * After storage permissions are granted, opens the upload screen for the approval's project,
 * allowing only the remaining attachment slots. For example, a fileMaxSize of 9 with 3 files
 * attached leaves 6.
 */
package com.sysator.cicada.tools.approval.finance

import com.sysator.cicada.lawcase.file.upload.local.UploadActivity
import com.sysator.cicada.utils.PermissionHelper

class LocalUploadPermissionCallback(private val outer: PermissionChoice) : PermissionHelper.PermissionCallback {

    override fun onSuccess() {
        outer.outer.activity.let {
            it.startActivityForResult(
                UploadActivity.getIntent(
                    it,
                    it.adapter.approvalBean.projectId,
                    it.fileMaxSize - it.files.size
                ), 22
            )
        }
    }
}
