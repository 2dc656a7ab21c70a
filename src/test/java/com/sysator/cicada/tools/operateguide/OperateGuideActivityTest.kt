/*
 * Opens the operating-guide screen and checks that its title is 操作手册 and that czsc.pdf in the
 * cache directory starts with the PDF header.
 */
package com.sysator.cicada.tools.operateguide

import android.widget.TextView
import com.sysator.cicada.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class OperateGuideActivityTest {

    @Test
    fun opensTheBundledManual() {
        val activity = Robolectric.buildActivity(OperateGuideActivity::class.java,
            OperateGuideActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()
        assertEquals("操作手册", activity.findViewById<TextView>(R.id.iftTitle).text.toString())
        val manual = File(activity.cacheDir, "czsc.pdf")
        // ISO-8859-1 maps each byte to one char, so binary PDF content reads without decoding
        // errors and the header compares byte for byte.
        assertTrue(manual.readText(Charsets.ISO_8859_1).startsWith("%PDF"))
    }
}
