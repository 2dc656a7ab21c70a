/*
 * Undoes EXIF-recorded rotation on a photo. checkFile gets the angle from readPictureDegree; for
 * 90, 180 or 270 it decodes the image, rotates the pixels and has takePicture write them to a new
 * JPEG. The original file is returned when no rotation is recorded, decoding yields null or
 * writing fails, so callers receive either the rotated copy or the untouched input. takePicture
 * writes into a "temp" folder, under the app's external pictures directory when storage is mounted
 * and under internal files otherwise, then announces the file to the media scanner.
 */
package com.sysator.cicada.utils

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Environment
import me.panpf.sketch.util.ExifInterface
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlin.math.absoluteValue

object PictureUtils {

    /**
     * For example, a 4000x3000 image tagged ROTATE_90 is rotated by 90 degrees into a 3000x4000
     * bitmap; the final true enables filtering while transforming.
     */
    fun checkFile(activity: Activity, file: File): File {
        val degree = readPictureDegree(file.path)
        if (degree.absoluteValue > 0) {
            val bitmap = BitmapFactory.decodeFile(file.path) ?: return file
            val matrix = Matrix()
            val width = bitmap.width
            val height = bitmap.height
            matrix.setRotate(degree.toFloat())
            val bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
            val file1 = takePicture(activity, bitmap1)
            if (file1 != null) return file1
        }

        return file
    }

    /**
     * Returns null on any IOException, which makes checkFile fall back to the original file.
     */
    private fun takePicture(activity: Activity, bitmap: Bitmap): File? {
        var fos: FileOutputStream? = null
        try {
            val fileDir =
                if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                    val pictures = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                    File(pictures?.absolutePath, "temp")
                } else {
                    File(activity.filesDir, "temp")
                }
            if (!fileDir.exists()) fileDir.mkdir()
            // The name is IMG_ followed by the current time down to the second, with a .jpeg
            // extension.
            val time = SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().time)
            val filename = "IMG_$time.jpeg"
            val picFile = File(fileDir, filename)
            picFile.createNewFile()
            fos = FileOutputStream(picFile)
            // Quality 100 is the highest JPEG quality setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()

            // 由文件得到uri
            val uri = Uri.fromFile(File(picFile.path))
            // Asks the media scanner to index the new file so gallery apps can list it.
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
            activity.sendBroadcast(intent) // 启动扫描
            return picFile
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        } finally {
            //关闭输出流
            try {
                // Runs on both the success and failure paths, so the stream is closed either way.
                if (null != fos)
                    fos.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * 读取照片exif信息中的旋转角度
     * @param path 照片路径
     * @return 角度
     */
    private fun readPictureDegree(path: String): Int {
        // Stays 0 for a normal, flipped, missing or unreadable orientation, because only the three
        // rotate values are matched.
        var degree = 0
        try {
            val exifInterface = ExifInterface(path)
            when (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
                ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
                ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return degree
    }

}
