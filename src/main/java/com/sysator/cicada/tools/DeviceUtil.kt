/*
 * Reads device facts from Build, the default Locale and the display metrics; @JvmStatic lets Java
 * call them as static methods.
 */
package com.sysator.cicada.tools

import android.content.Context
import android.os.Build
import java.util.Locale

object DeviceUtil {
    @JvmStatic fun getPhoneBrand(): String = Build.BRAND
    @JvmStatic fun getBuildVersion(): String = Build.VERSION.RELEASE
    @JvmStatic fun getPhoneModel(): String = Build.MODEL
    @JvmStatic fun getSystemLanguage(): String = Locale.getDefault().language
    /**
     * Gives the first ABI in the device's preference order, or an empty string if there is none.
     */
    @JvmStatic fun getCpuApi(): String = Build.SUPPORTED_ABIS.firstOrNull() ?: ""
    @JvmStatic fun deviceWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
    @JvmStatic fun deviceHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
