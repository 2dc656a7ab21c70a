/*
 * Drives the file edit screen against StandIn.server. It first loads project p1's rights through
 * PermissionTransformer, then builds the screen from the server's files collection. It checks that
 * delete is refused while nothing is ticked. Once one file is ticked and the confirm dialog is
 * accepted, the file must be gone on the server and its id must come back in the result intent.
 * StandIn.idle follows each step that talks to the server, so the responses land before the next
 * assertion.
 */
package com.sysator.cicada.lawcase.file.edit

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.base.permission.PermissionTransformer
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.tools.finance.cells
import com.sysator.cicada.tools.finance.lastToast
import com.sysator.cicada.tools.finance.tap
import io.reactivex.Flowable
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EditActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.signIn()
    }

    @Test
    fun deleteNeedsAChoiceThenDeletesTheTickedFile() {
        // blockingFirst waits until the rights pipeline for p1 has emitted, so the screen is only
        // built after that load has run.
        Flowable.just(0).compose(PermissionTransformer<Int>("p1")).blockingFirst()
        // Each server row becomes a FileBean through string templates, so a missing key turns into
        // the text "null" rather than a null value.
        val files = StandIn.server.collections["files"]!!.map { FileBean(id = "${it["id"]}", name = "${it["name"]}", icon = "${it["file_icon"]}") }
        val act = Robolectric.buildActivity(EditActivity::class.java, EditActivity.open(RuntimeEnvironment.getApplication(), "p1", "", ArrayList(files), 0)).setup().get()
        StandIn.idle(1)
        act.findViewById<View>(R.id.iftDelete).tap()
        assertEquals("请选择要操作的文件", lastToast())
        // The row is found by its name, not its position; this is the file whose id, f1, must
        // disappear below.
        act.findViewById<RecyclerView>(R.id.recyclerView).cells(R.id.txtName).first { it.findViewById<TextView>(R.id.txtName).text == "起诉状.jpg" }.performClick()
        assertEquals("已选择1个文件", act.findViewById<TextView>(R.id.iftTitle).text.toString())
        act.findViewById<View>(R.id.iftDelete).tap()
        StandIn.idle(1)
        ((act.supportFragmentManager.findFragmentByTag("delete") as DialogFragment).dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StandIn.idle(1)
        // Only f1 is gone, and the other rows keep their order.
        assertEquals(listOf("f2", "f3"), StandIn.server.collections["files"]!!.map { it["id"] })
        assertEquals(arrayListOf("f1"), shadowOf(act).resultIntent.getStringArrayListExtra("fileIds"))
    }
}
