/*
 * Checks the update prompt shown after sign-in. With no higher version published, no
 * UpdateDialogFragment appears. A published higher version shows its name with a cancel option,
 * and a forced one hides txt_negative. Each updateDialogs call opens MainActivity afresh, so every
 * check sees app_versions as it stands at that moment.
 */
package com.sysator.cicada.update

import android.view.View
import android.widget.TextView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.main.openMainAfterSignIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UpdateFragmentTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    private fun updateDialogs() = openMainAfterSignIn().supportFragmentManager.fragments.filterIsInstance<UpdateDialogFragment>()

    private fun publish(code: Long, name: String, force: Boolean) {
        // Versions are appended, so the second check sees codes 2 and 3 and must show only 1.2.0.
        // The updateUrl points into the StandIn server under apk/ plus the version name.
        StandIn.server.collections["app_versions"]!! += mutableMapOf<String, Any?>("versionCode" to code, "versionName" to name,
            "versionDescription" to "修复问题", "isForceUpdate" to force, "updateUrl" to "${StandIn.server.baseUrl}apk/$name")
    }

    @Test
    fun dialogOnlyForHigherVersionAndForcedHasNoCancel() {
        assertTrue(updateDialogs().isEmpty())

        publish(2, "1.1.0", false)
        // single() also asserts that only one dialog was added.
        val dialog = updateDialogs().single().dialog!!
        assertEquals("1.1.0", dialog.findViewById<TextView>(R.id.txt_version_name).text.toString())
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.txt_negative).visibility)

        publish(3, "1.2.0", true)
        val forced = updateDialogs().single().dialog!!
        assertEquals("1.2.0", forced.findViewById<TextView>(R.id.txt_version_name).text.toString())
        assertEquals(View.GONE, forced.findViewById<View>(R.id.txt_negative).visibility)
    }
}
