/*
 * Opens the system file picker through FileUtils.chooseFile, passing the activity and request
 * code.
 */
package com.sysator.cicada.utils

import android.app.Activity

object OpenFileUtils {
    fun openFile(activity: Activity, requestCode: Int) = FileUtils.chooseFile(activity, requestCode)
}
