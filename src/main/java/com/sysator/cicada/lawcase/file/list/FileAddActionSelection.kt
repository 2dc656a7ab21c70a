/*
 * Turns a tap on a row of a BottomActionPopupWindow into an action on the FileListFragment by
 * comparing that row's item text with two fixed labels. The first label calls
 * showNewDirectoryDialog directly. The second label and every other item first ask
 * PermissionHelper whether the needed runtime permissions are granted. If they are, the action
 * runs at once; if not, the permissions are requested and the same fragment method runs from the
 * onSuccess callback.
 */
package com.sysator.cicada.lawcase.file.list

import android.Manifest

import com.sysator.cicada.utils.PermissionHelper
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow

class FileAddActionSelection(
    private val window: BottomActionPopupWindow,
    private val fragment: FileListFragment
) :
    (Int) -> Unit {

    override fun invoke(index: Int) {
        when {
            // The item is cast to String, so a null or non-String entry in items throws
            // ClassCastException or NullPointerException before any comparison is made.
            window.items[index] as String == "新建文件夹" -> {
                fragment.showNewDirectoryDialog()
            }
            window.items[index] as String == "上传文件" -> {
                val permission = arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                // fragment.activity!! throws if the fragment is detached when the row is tapped.
                // Upload runs immediately only when hasPermission reports both storage permissions
                // as held.
                if (PermissionHelper.hasPermission(
                        fragment.activity!!,
                        permission[0],
                        permission[1]
                    )
                ) {
                    fragment.skipToUploadActivity()
                } else {
                    // Only onSuccess is overridden, so skipToUploadActivity runs only after
                    // PermissionHelper reports the request as granted.
                    PermissionHelper.request(
                        fragment.activity!!,
                        object : PermissionHelper.PermissionCallback {
                            override fun onSuccess() {
                                fragment.skipToUploadActivity()
                            }
                        },
                        permission[0],
                        permission[1]
                    )
                }
            }
            else -> {
                // Fallback branch: any text that matches neither label ends up here, and
                // takePicture needs camera plus both storage permissions.
                val permission = arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                if (PermissionHelper.hasPermission(
                        fragment.activity!!,
                        permission[0],
                        permission[1],
                        permission[2]
                    )
                ) {
                    fragment.takePicture()
                } else {
                    PermissionHelper.request(
                        fragment.activity!!,
                        object : PermissionHelper.PermissionCallback {
                            override fun onSuccess() {
                               fragment.takePicture()
                            }
                        },
                        permission[0],
                        permission[1],
                        permission[2]
                    )
                }
            }
        }
    }

}
