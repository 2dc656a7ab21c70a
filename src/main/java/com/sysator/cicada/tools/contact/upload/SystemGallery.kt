/*
 * Starts either the picture picker or the camera with its own request code. The owning Activity
 * must pass its onActivityResult on to this object, which turns the outcome into a Uri. The camera
 * path keeps the target file in cameraFile between the request and the result.
 */
package com.sysator.cicada.tools.contact.upload

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import com.sysator.cicada.tools.calculator.getUriForFile
import java.io.File

/** Opens the system picture picker or the camera and hands back the chosen image's Uri. */
class SystemGallery private constructor(private val activity: Activity) {

    private var cameraFile: File? = null

    fun requestSystemPicture() {
        activity.startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_PICTURE)
    }

    fun requestCamera() {
        // Falls back to internal storage when there is no external files dir. The timestamp gives
        // each capture its own file.
        val file = File(activity.getExternalFilesDir(null) ?: activity.filesDir, "avatar_${System.currentTimeMillis()}.jpeg")
        cameraFile = file
        activity.startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, getUriForFile(activity, file)), REQUEST_CAMERA)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Uri? {
        // A cancelled or failed pick gives null for both request codes.
        if (resultCode != Activity.RESULT_OK) return null
        return when (requestCode) {
            REQUEST_PICTURE -> data?.data
            // Reads the photo from the file handed to the camera, and only if that file was
            // actually written.
            REQUEST_CAMERA -> cameraFile?.takeIf { it.exists() }?.let { Uri.fromFile(it) }
            else -> null
        }
    }

    companion object {
        private const val REQUEST_PICTURE = 0x5A1
        private const val REQUEST_CAMERA = 0x5A2

        fun newInstance(activity: Activity) = SystemGallery(activity)
    }
}
