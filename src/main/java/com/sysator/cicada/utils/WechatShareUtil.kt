/*
 * Encodes a bitmap as PNG bytes and can recycle it afterwards. The quality of 100 has no effect on
 * the lossless PNG format.
 */
package com.sysator.cicada.utils

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

object WechatShareUtil {
    fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        // Recycling happens only after compress has read the pixels.
        if (needRecycle) bmp.recycle()
        return output.toByteArray()
    }
}
