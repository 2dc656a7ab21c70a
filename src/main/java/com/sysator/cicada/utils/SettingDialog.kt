package com.sysator.cicada.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AlertDialog

/**
 * Asks the user to grant a permission denied for good in the app's system settings.
 */
class SettingDialog(private val context: Context) {
    fun show() {
        AlertDialog.Builder(context)
            .setTitle("权限申请")
            .setMessage("所需权限已被禁止，请在设置中开启")
            .setPositiveButton("去设置") { _, _ ->
                context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName)))
            }
            .setNegativeButton("取消", null)
            .show()
    }
}
