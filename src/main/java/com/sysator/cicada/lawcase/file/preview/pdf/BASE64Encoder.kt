/*
 * Encodes bytes as standard Base64 in a single line without line breaks.
 */
package com.sysator.cicada.lawcase.file.preview.pdf

import android.util.Base64

class BASE64Encoder {
    fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)
}
