package com.sysator.cicada.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.sysator.cicada.bean.FileBean
import java.io.File
import java.util.Locale

object FileUtils {
    /** Readable size: 512 gives "512B", 2048 gives "2.00KB". */
    fun fileSize(size: Long): String = when {
        size < 1024 -> "${size}B"
        size < 1024 * 1024 -> String.format(Locale.CHINA, "%.2fKB", size / 1024.0)
        size < 1024 * 1024 * 1024 -> String.format(Locale.CHINA, "%.2fMB", size / 1024.0 / 1024)
        else -> String.format(Locale.CHINA, "%.2fGB", size / 1024.0 / 1024 / 1024)
    }

    /** The extension without the dot, lower case; "" when there is none. */
    fun getSuffix(file: File): String = getFileSuffixName(file).lowercase(Locale.ROOT)

    fun getFileSuffixName(file: File): String = file.name.substringAfterLast('.', "")

    fun getFileNameWithoutSuffix(file: FileBean): String = file.name.substringBeforeLast('.')

    fun deleteFile(path: String?): Boolean = !path.isNullOrEmpty() && File(path).delete()

    /** Opens the system file picker; the result comes to the activity's onActivityResult. */
    fun chooseFile(context: Context, requestCode: Int) {
        (context as Activity).startActivityForResult(
            Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), requestCode
        )
    }
}
