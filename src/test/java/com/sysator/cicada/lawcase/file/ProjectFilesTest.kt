/*
 * Exercises project p1's files: search, the file list's new-folder, sort and rename flows, moving
 * a file into a folder that already holds one of the same name, and opening a PDF. openFiles hosts
 * FileListFragment in a bare FragmentActivity. rows, names and act read and drive the fragment's
 * list. Tests that add records to the files collection do so before calling openFiles.
 */
package com.sysator.cicada.lawcase.file

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.base.permission.PermissionTransformer
import com.sysator.cicada.lawcase.file.list.FileListFragment
import com.sysator.cicada.lawcase.file.move.MoveToActivity
import com.sysator.cicada.lawcase.file.preview.others.PreviewActivity
import com.sysator.cicada.lawcase.file.search.SearchActivity
import com.sysator.cicada.main.tapPopupItem
import com.sysator.cicada.tools.finance.cells
import com.sysator.cicada.tools.finance.tap
import com.sysator.cicada.tools.finance.text
import io.reactivex.Flowable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class ProjectFilesTest {

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.signIn()
    }

    @Test
    fun searchListsMatchingFilesElseNoResult() {
        val app = RuntimeEnvironment.getApplication()
        // The search screen is opened for project p1.
        val search = Robolectric.buildActivity(SearchActivity::class.java, SearchActivity.open(app, "p1", "1", "", "")).setup().get()
        val box = search.findViewById<EditText>(R.id.editSearch)
        // find() submits a query through the IME search action and returns each row's file name,
        // or the empty row's message.
        fun find(text: String): List<String> {
            box.setText(text)
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            StandIn.idle(2)
            // mapNotNull drops the ids a row lacks, so each row gives either a name or a message.
            return search.findViewById<RecyclerView>(R.id.recyclerView).cells()
                .flatMap { row -> listOf(R.id.txtName, R.id.txtEmptyMessage).mapNotNull { row.findViewById<TextView>(it)?.text?.toString() } }
        }
        assertEquals(listOf("证据一.png"), find("证据"))
        // A query with no match shows the single 无搜索结果 row.
        assertEquals(listOf("无搜索结果"), find("判决书"))

    }

    private fun openFiles(): Pair<FragmentActivity, FileListFragment> {
        // Runs the p1 permission transform to completion before the fragment is created.
        Flowable.just(0).compose(PermissionTransformer<Int>("p1")).blockingFirst()
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val frag = FileListFragment.newInstance("p1", "1", "", "", "")
        // commitNow attaches the fragment at once, so its view exists when openFiles returns.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, frag).commitNow()
        StandIn.idle(1)
        return host to frag
    }

    private fun FileListFragment.rows() = requireView().findViewById<RecyclerView>(R.id.recyclerView).cells(R.id.txtName)
    private fun FileListFragment.names() = rows().map { it.text(R.id.txtName) }
    /**
     * act() opens a named row's action menu and taps the popup item; first throws if no row has
     * that name.
     */
    private fun FileListFragment.act(name: String, item: String) {
        rows().first { it.text(R.id.txtName) == name }.findViewById<View>(R.id.iftAction).tap()
        StandIn.idle(1)
        tapPopupItem(item)
    }

    @Test
    fun newFoldersSortByNameOrTimeAndRenameChecksDuplicates() {
        val (_, frag) = openFiles()
        listOf("案件材料", "证据材料").forEach { name ->
            frag.requireView().findViewById<View>(R.id.iftAdd).tap()
            StandIn.idle(1)
            tapPopupItem("新建文件夹")
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<EditText>(R.id.editFileName).setText(name)
            dialog.findViewById<View>(R.id.txtPositive).tap()
            StandIn.idle(1)
        }
        // Newest first: the two new folders, the later one on top, then the existing files.
        val byTime = listOf("证据材料", "案件材料", "起诉状.jpg", "证据一.png", "代理合同.docx")
        assertEquals(byTime, frag.names())
        fun sort(item: String) = frag.requireView().findViewById<View>(R.id.iftSort).tap().also { StandIn.idle(1); tapPopupItem(item) }
        sort("以文件名A-Z排序")
        // Sorted A-Z, folders still come before files, and each group is ordered by name.
        assertEquals(listOf("案件材料", "证据材料", "代理合同.docx", "起诉状.jpg", "证据一.png"), frag.names())
        sort("以修改时间倒序排序")
        // Switching back to time order restores the first list.
        assertEquals(byTime, frag.names())

        frag.act("证据材料", "重命名")
        val dialog = ShadowDialog.getLatestDialog()
        val box = dialog.findViewById<EditText>(R.id.editFileName)
        box.setText("案件材料")
        dialog.findViewById<View>(R.id.txtPositive).tap()
        StandIn.idle(1)
        // Renaming to an existing folder's name shows the dialog's error line.
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.txtErrorInfo).visibility)
        box.setText("庭审材料")
        dialog.findViewById<View>(R.id.txtPositive).tap()
        StandIn.idle(1)
        // The renamed folder keeps its place at the top.
        assertEquals(listOf("庭审材料", "案件材料"), frag.names().take(2))
        // The server's folder records, those with file_icon 1000, now hold the new name.
        assertEquals(listOf("庭审材料", "案件材料"), StandIn.server.collections["files"]!!.filter { it["file_icon"] == "1000" }.map { it["name"] })
    }

    @Test
    fun moveIntoFolderAsksAboutTheSameName() {
        val files = StandIn.server.collections["files"]!!
        // A folder d1 and a same-named file f9 inside it are added before the list opens.
        files += mutableMapOf<String, Any?>("id" to "d1", "project_id" to "p1", "file_icon" to "1000", "name" to "案卷")
        files += mutableMapOf<String, Any?>("id" to "f9", "project_id" to "p1", "pid" to "d1", "file_icon" to "2000", "name" to "证据一.png", "create_time" to "2024-03-01")
        val (host, frag) = openFiles()
        frag.act("证据一.png", "移动到")
        val started = shadowOf(host).nextStartedActivityForResult.intent
        val move = Robolectric.buildActivity(MoveToActivity::class.java, started).setup().get()
        StandIn.idle(1)
        val list = move.findViewById<RecyclerView>(R.id.recyclerView)
        // The move screen lists only folders, here just 案卷.
        assertEquals(listOf("案卷"), list.cells(R.id.txtName).map { it.text(R.id.txtName) })
        list.cells(R.id.txtName)[0].tap()
        StandIn.idle(1)
        // Tapping the folder steps into it, and the path shows the root then 案卷.
        assertEquals("项目根目录 > 案卷", move.findViewById<TextView>(R.id.txtPath).text.toString())
        move.findViewById<View>(R.id.txtMoveTo).tap()
        StandIn.idle(1)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("证据一.png", dialog.findViewById<TextView>(R.id.txtOldName).text.toString())
        // The clash dialog shows the file's name and, in dotted form, the create_time given to f9.
        assertEquals("同名文件  2024.03.01", dialog.findViewById<TextView>(R.id.txtNewTime).text.toString())
        // Even through the negative button, f2 is moved, and the folder ends up holding both
        // same-named files.
        dialog.findViewById<View>(R.id.txtNegative).tap()
        StandIn.idle(1)
        assertEquals("d1", files.first { it["id"] == "f2" }["pid"])
        assertEquals(2, files.count { it["pid"] == "d1" })
        // Once the move result reaches the host, the list reloads without the moved file.
        shadowOf(host).receiveResult(started, Activity.RESULT_OK, shadowOf(move).resultIntent)
        StandIn.idle(1)
        // 证据一.png is gone from the root because f2 now sits in 案卷.
        assertEquals(listOf("案卷", "起诉状.jpg", "代理合同.docx"), frag.names())
    }

    @Test
    fun pdfOpensInThePdfjsViewerWithItsViewUrl() {
        StandIn.server.collections["files"]!! += mutableMapOf<String, Any?>("id" to "f8", "project_id" to "p1", "file_icon" to "2001", "name" to "起诉状.pdf", "can_view" to true)
        val (host, frag) = openFiles()
        frag.rows().first { it.text(R.id.txtName) == "起诉状.pdf" }.tap()
        val started = shadowOf(host).nextStartedActivity
        assertEquals(PreviewActivity::class.java.name, started.component!!.className)
        val preview = Robolectric.buildActivity(PreviewActivity::class.java, started).setup().get()
        StandIn.idle(1)
        assertEquals("起诉状.pdf", preview.findViewById<TextView>(R.id.iftTitle).text.toString())
        // The SDK WebView's inner view is cast to the platform WebView so its Robolectric shadow
        // can report the last URL loaded.
        val url = shadowOf(preview.findViewById<com.tencent.smtt.sdk.WebView>(R.id.webView).view as android.webkit.WebView).lastLoadedUrl
        val prefix = "file:///android_asset/pdfjs/web/viewer.html?file="
        assertTrue(url, url.startsWith(prefix))
        // The file parameter is the Base64 of the server's view URL for f8.
        assertEquals(StandIn.server.baseUrl + "file/view?file_id=f8", String(Base64.getDecoder().decode(url.removePrefix(prefix))))
    }
}
