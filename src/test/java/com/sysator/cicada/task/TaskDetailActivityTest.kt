/*
 * Drives TaskDetailActivity through the screens that lead to it and away from it, checking both
 * the views and the records in StandIn.server. openList first runs a PermissionTransformer for
 * project "p1", hosts StageListFragment, taps the "立案" stage and builds the TaskListActivity it
 * started; openTask then taps a named task and builds the detail screen from the started intent.
 * Screens opened for a result are built from nextStartedActivityForResult, and their resultIntent
 * is handed back with receiveResult, so each round trip is replayed step by step. Upload tests
 * point the OSS client at OssStandIn and wait for the upload before asserting.
 */
package com.sysator.cicada.task

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.base.permission.PermissionTransformer
import com.sysator.cicada.lawcase.file.preview.image.ImagePreviewActivity
import com.sysator.cicada.lawcase.file.preview.image.Picture
import com.sysator.cicada.lawcase.stage.StageListFragment
import com.sysator.cicada.lawcase.file.link.LinkActivity
import com.sysator.cicada.lawcase.stage.task.TaskListActivity
import com.sysator.at.edit.MentionEditText
import com.sysator.cicada.main.tapPopupItem
import com.sysator.cicada.member.list.ProjectMemberActivity
import com.sysator.cicada.standin.OssStandIn
import com.sysator.cicada.task.comment.CommentPublishActivity
import com.sysator.cicada.task.file.PictureActivity
import com.sysator.cicada.time.list.task.TaskTimeListActivity
import com.sysator.cicada.tools.finance.bindServices
import com.sysator.cicada.tools.finance.cells
import com.sysator.cicada.tools.finance.lastToast
import com.sysator.cicada.tools.finance.tap
import com.sysator.cicada.tools.finance.text
import com.sysator.cicada.view.TitleAndMessageDialog
import io.reactivex.Flowable
import org.junit.Assert.assertArrayEquals
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TaskDetailActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.signIn()
    }

    /**
     * Taps the first row whose txtName1 equals name, then drains the started-activity queue until
     * it reaches a TaskDetailActivity intent, skipping any other starts queued before it. first
     * throws if the queue empties first. The built screen is idled once so its loads have run.
     */
    private fun TaskListActivity.openTask(name: String): TaskDetailActivity {
        findViewById<RecyclerView>(R.id.recyclerView).cells(R.id.txtName1).first { it.text(R.id.txtName1) == name }.tap()
        val open = generateSequence { shadowOf(this).nextStartedActivity }.first { it.component?.className == TaskDetailActivity::class.java.name }
        return Robolectric.buildActivity(TaskDetailActivity::class.java, open).setup().get().also { StandIn.idle(1) }
    }

    private fun openList(): TaskListActivity {
        // Runs the PermissionTransformer for project "p1" to completion before any screen is
        // built; blockingFirst waits for its single emission.
        Flowable.just(0).compose(PermissionTransformer<Int>("p1")).blockingFirst()
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val stages = StageListFragment.newInstance("p1", "1")
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, stages).commitNow()
        StandIn.idle(1)
        // The stage tap starts TaskListActivity from the bare FragmentActivity host, so the next
        // started intent is read from the host's shadow.
        stages.requireView().findViewById<RecyclerView>(R.id.recyclerView).cells(R.id.tv_stage_name).first { it.text(R.id.tv_stage_name) == "立案" }.tap()
        return Robolectric.buildActivity(TaskListActivity::class.java, shadowOf(host).nextStartedActivity).setup().get().also { StandIn.idle(1) }
    }

    /**
     * Shorthand for the cells of the detail list that hold view id. Callers apply single() or
     * isEmpty() to the result, so its count is part of each check.
     */
    private fun TaskDetailActivity.rows(id: Int) = findViewById<RecyclerView>(R.id.recyclerView).cells(id)

    /**
     * Clicks the AlertDialog button which (for example DialogInterface.BUTTON_POSITIVE) of a shown
     * DialogFragment, then idles so any request it triggers completes.
     */
    private fun DialogFragment.press(which: Int) { (dialog as AlertDialog).getButton(which).performClick(); StandIn.idle(1) }

    @Test
    fun taskFromItsStageShowsAndRenamesAndADeletedOneCloses() {
        val list = openList()
        val detail = list.openTask("提交立案材料")
        assertEquals("任务详情", detail.findViewById<TextView>(R.id.iftTitle).text.toString())
        // The header is the single cell holding the name editor; it also shows the task's stage
        // name.
        val header = detail.findViewById<RecyclerView>(R.id.recyclerView).cells(R.id.editTaskNameValue).single()
        assertEquals("立案", header.text(R.id.txtStageName))
        val name = header.findViewById<EditText>(R.id.editTaskNameValue)
        assertEquals("提交立案材料", name.text.toString())
        // The signed-in user may not tick the task, so a toast refuses it, while renaming below is
        // allowed.
        header.findViewById<android.view.View>(R.id.iftCheckBox).tap()
        assertEquals("你没有操作权限", lastToast())
        // Name changes are committed when focus leaves the field; a name of one space is rejected
        // with a toast and is not saved.
        name.requestFocus(); name.setText(" "); name.clearFocus()
        assertEquals("任务名称不能为空", lastToast())
        name.requestFocus(); name.setText("提交起诉材料"); name.clearFocus()
        StandIn.idle(1)
        // Record 7002 is the task named 提交立案材料 in the server data, which the later delete,
        // description and member tests also rely on.
        assertEquals("提交起诉材料", StandIn.server.collections["stage_tasks"]!!.first { "${it["id"]}" == "7002" }["title"])

        // The menu's 删除 asks first, then the task is deleted and its screen closes.
        detail.findViewById<View>(R.id.iftActionRight).tap()
        tapPopupItem("删除")
        val confirm = detail.supportFragmentManager.findFragmentByTag("delete") as TitleAndMessageDialog
        assertEquals("确认删除", (confirm.dialog as AlertDialog).findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        confirm.press(DialogInterface.BUTTON_POSITIVE)
        // Confirming removes record 7002 and finishes the detail activity in the same step.
        assertTrue(StandIn.server.collections["stage_tasks"]!!.none { "${it["id"]}" == "7002" } && detail.isFinishing)

        // Removing 7001 only on the server, after the list was loaded, means the list still shows
        // 收集证据 but opening it reaches a task that no longer exists.
        StandIn.server.collections["stage_tasks"]!!.removeIf { "${it["id"]}" == "7001" }
        val gone = list.openTask("收集证据")
        assertEquals("任务已被删除", lastToast())
        assertTrue(gone.isFinishing)
    }

    @Test
    fun commentWithMentionIsSentAndCopiedEmptyOneNotSentADraftDiscardedOnBack() {
        bindServices()
        val detail = openList().openTask("提交立案材料")
        detail.findViewById<View>(R.id.btnComment).tap()
        // The comment screen is started for a result, so its intent is kept to hand the result
        // back later.
        val toPublish = shadowOf(detail).nextStartedActivityForResult.intent
        val publish = Robolectric.buildActivity(CommentPublishActivity::class.java, toPublish).setup().get()
        StandIn.idle(1)
        val send = publish.findViewById<View>(R.id.iftActionRight)
        val edit = publish.findViewById<MentionEditText>(R.id.editComment)
        // A comment of only spaces leaves the send action disabled.
        edit.setText("  ")
        assertFalse(send.isEnabled)
        edit.setText("请补充证据")
        // Appending "@" at the cursor end makes the editor start ProjectMemberActivity for a
        // result. Picking 李律师 there and returning the result inserts the mention, followed by a
        // space.
        edit.setSelection(edit.length()); edit.text!!.append("@")
        val toMembers = shadowOf(publish).nextStartedActivityForResult.intent
        val members = Robolectric.buildActivity(ProjectMemberActivity::class.java, toMembers).setup().get()
        StandIn.idle(1)
        members.findViewById<RecyclerView>(R.id.recyclerView).cells(R.id.txtName).first { it.text(R.id.txtName) == "李律师" }.tap()
        StandIn.idle(1)
        members.findViewById<View>(R.id.iftActionRight).tap()
        // The member screen's resultIntent is delivered to the publish screen under the intent it
        // was started with, as the app would receive it.
        shadowOf(publish).receiveResult(toMembers, Activity.RESULT_OK, shadowOf(members).resultIntent)
        assertEquals("请补充证据@李律师 ", edit.text.toString())
        send.tap()
        StandIn.idle(1)
        assertTrue(publish.isFinishing)
        assertEquals("请补充证据@李律师 ", StandIn.server.collections["task_comments"]!!.single()["content"])
        // The publish screen's result is passed back before the detail list is read for the new
        // comment row.
        shadowOf(detail).receiveResult(toPublish, Activity.RESULT_OK, shadowOf(publish).resultIntent)
        StandIn.idle(1)
        val comment = detail.rows(R.id.txtContent).single()
        assertEquals("请补充证据@李律师 ", comment.text(R.id.txtContent))

        // A long press offers 复制 in the popup's commonRecyclerView, which puts the text on the
        // clipboard; a plain tap offers 删除.
        comment.performLongClick()
        tapPopupItem("复制", R.id.commonRecyclerView)
        assertEquals("已复制", lastToast())
        assertEquals("请补充证据@李律师 ", detail.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString())
        comment.tap()
        tapPopupItem("删除")
        StandIn.idle(1)
        // The last six server requests form the failure message, showing what was sent if the
        // comment is still there.
        assertTrue(StandIn.server.requests.takeLast(6).toString(), StandIn.server.collections["task_comments"]!!.isEmpty())
        assertTrue(detail.rows(R.id.txtContent).isEmpty())

        detail.findViewById<View>(R.id.btnComment).tap()
        val again = Robolectric.buildActivity(CommentPublishActivity::class.java, shadowOf(detail).nextStartedActivityForResult.intent).setup().get()
        StandIn.idle(1)
        again.findViewById<EditText>(R.id.editComment).setText("草稿")
        // Backing out with a draft shows a TitleAndMessageDialog; confirming it discards the draft
        // and finishes the screen.
        again.onBackPressed()
        StandIn.idle()
        val discard = again.supportFragmentManager.fragments.filterIsInstance<TitleAndMessageDialog>().single()
        assertEquals("放弃评论", (discard.dialog as AlertDialog).findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        discard.press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(again.isFinishing)
    }

    @Test
    fun checkListItemAddedAndEditedBlankIgnoredTickRefused() {
        val detail = openList().openTask("提交立案材料")
        val add = detail.rows(R.id.editAddChildTask).single().findViewById<EditText>(R.id.editAddChildTask)
        // The blank entry is ignored, so after both entries the server holds only the second one.
        add.requestFocus(); add.setText("  "); add.clearFocus()
        add.requestFocus(); add.setText("复印身份证"); add.clearFocus()
        StandIn.idle(1)
        val checks = StandIn.server.collections["task_checks"]!!
        assertEquals(listOf("复印身份证"), checks.map { it["content"] })
        val item = detail.rows(R.id.editChildTask).single()
        val text = item.findViewById<EditText>(R.id.editChildTask)
        assertEquals("复印身份证", text.text.toString())
        // Ticking a check item is refused like ticking the task, but its text can still be edited
        // and deleted through the tap popup.
        item.findViewById<View>(R.id.iftCheckBoxChild).performClick()
        assertEquals("你没有操作权限", lastToast())
        text.tap()
        tapPopupItem("编辑")
        text.requestFocus(); text.setText("复印身份证件"); text.clearFocus()
        StandIn.idle(1)
        assertEquals("复印身份证件", checks.single()["content"])
        text.tap()
        tapPopupItem("删除")
        StandIn.idle(1)
        assertTrue(checks.isEmpty())
    }

    @Test
    fun descriptionEditedWithItsCounterAndSavedTrimmed() {
        val detail = openList().openTask("提交立案材料")
        detail.rows(R.id.txtDescriptionValue).single().findViewById<View>(R.id.txtDescriptionValue).tap()
        val asked = shadowOf(detail).nextStartedActivityForResult.intent
        val edit = Robolectric.buildActivity(TaskDescriptionActivity::class.java, asked).setup().get()
        // The counter counts the text as typed, spaces included: two leading spaces, six
        // characters and one trailing space give 9/10000. The saved value and the row are trimmed.
        edit.findViewById<EditText>(R.id.editDescription).setText("  核对证据原件 ")
        assertEquals("9/10000", edit.findViewById<TextView>(R.id.txtCounter).text.toString())
        edit.findViewById<View>(R.id.iftActionRight).tap()
        shadowOf(detail).receiveResult(asked, Activity.RESULT_OK, shadowOf(edit).resultIntent)
        StandIn.idle(1)
        assertEquals("核对证据原件", StandIn.server.collections["stage_tasks"]!!.first { "${it["id"]}" == "7002" }["description"])
        assertEquals("核对证据原件", detail.rows(R.id.txtDescriptionValue).single().text(R.id.txtDescriptionValue))
    }

    @Test
    fun attachmentLinkedFromTheProjectFilesThenUnlinked() {
        val detail = openList().openTask("提交立案材料")
        val list = detail.findViewById<RecyclerView>(R.id.recyclerView).apply { cells() }
        // The header position comes from the TaskDetailAdapter wrapped inside the list's
        // AbsAdapterWrapper. Group 1's header menu offers 关联附件 and 上传附件.
        list.findViewHolderForAdapterPosition(((list.adapter as AbsAdapterWrapper<*>).wrappedAdapter as TaskDetailAdapter).getPositionForGroupHeader(1))!!.itemView.tap()
        tapPopupItem("关联附件")
        val asked = shadowOf(detail).nextStartedActivityForResult.intent
        val link = Robolectric.buildActivity(LinkActivity::class.java, asked).setup().get().also { StandIn.idle(1) }
        link.findViewById<RecyclerView>(R.id.recyclerView).cells(R.id.txtName).first { it.text(R.id.txtName) == "证据一.png" }.tap()
        link.findViewById<View>(R.id.txtLink).tap()
        StandIn.idle(1)
        shadowOf(detail).receiveResult(asked, Activity.RESULT_OK, shadowOf(link).resultIntent)
        StandIn.idle(1)
        val row = detail.rows(R.id.txtOptionName).single()
        assertEquals("证据一.png", row.text(R.id.txtOptionName))

        row.tap()
        tapPopupItem("取消关联")
        StandIn.idle(1)
        // Unlinking removes both the task_files record and the attachment row.
        assertTrue(StandIn.server.collections["task_files"]!!.isEmpty() && detail.rows(R.id.txtOptionName).isEmpty())
    }

    @Test
    fun assigneeAndFollowerPickedFromTheProjectMembers() {
        val detail = openList().openTask("提交立案材料")
        // Taps the row view with id row, picks 李律师 on the member screen it starts and hands that
        // result back. The same steps serve both the assignee row and the follower row.
        fun pick(row: Int) {
            detail.rows(row).single().findViewById<View>(row).tap()
            val asked = shadowOf(detail).nextStartedActivityForResult.intent
            val members = Robolectric.buildActivity(ProjectMemberActivity::class.java, asked).setup().get()
            StandIn.idle(1)
            members.findViewById<RecyclerView>(R.id.recyclerView).cells(R.id.txtName).first { it.text(R.id.txtName) == "李律师" }.tap()
            members.findViewById<View>(R.id.iftActionRight).tap()
            shadowOf(detail).receiveResult(asked, Activity.RESULT_OK, shadowOf(members).resultIntent)
            StandIn.idle(1)
        }
        pick(R.id.layoutDispatch)
        assertEquals("李律师", detail.rows(R.id.txtDispatchRight).single().text(R.id.txtDispatchRight))
        pick(R.id.layoutFocus)
        assertEquals("李律师", detail.rows(R.id.txtFocusRight).single().text(R.id.txtFocusRight))
        val task = StandIn.server.collections["stage_tasks"]!!.first { "${it["id"]}" == "7002" }
        // The assigned and focuses lists of task 7002 must each hold exactly one member, with id
        // 2002 for the picked 李律师.
        assertEquals(listOf("2002", "2002"), listOf("assigned", "focuses").map { ((task[it] as List<*>).single() as Map<*, *>)["id"] })
    }

    /** Uploads go through the app's OptionsUploadService and the OSS SDK to the stand-in. */
    private fun uploadThroughOss() {
        bindServices()
        // Points the OSS client at OssStandIn.instance's endpoint through the cicada.oss.endpoint
        // system property.
        System.setProperty("cicada.oss.endpoint", OssStandIn.instance.endpoint)
        // Grants READ_EXTERNAL_STORAGE to the application before any picture is picked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /** Answers [activity]'s PictureActivity request [asked] with one new picture [name], as PictureActivity returns it. */
    private fun pickPicture(activity: Activity, asked: Intent, name: String) = File(activity.filesDir, name).apply {
        // Writes a 4x4 PNG so the file holds real image bytes, which the upload tests compare with
        // what OSS stored.
        outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, Intent().putStringArrayListExtra("pictures", arrayListOf(path)))
    }

    @Test
    fun commentWithAPictureSentOnceItsUploadFinished() {
        uploadThroughOss()
        val detail = openList().openTask("提交立案材料")
        detail.findViewById<View>(R.id.btnComment).tap()
        val toPublish = shadowOf(detail).nextStartedActivityForResult.intent
        val publish = Robolectric.buildActivity(CommentPublishActivity::class.java, toPublish).setup().get()
        StandIn.idle(1)
        publish.findViewById<EditText>(R.id.editComment).setText("现场照片")
        publish.findViewById<View>(R.id.iftUploadFile).tap()
        val toPictures = shadowOf(publish).nextStartedActivityForResult.intent
        assertEquals(PictureActivity::class.java.name, toPictures.component!!.className)
        val picture = pickPicture(publish, toPictures, "现场.png")
        val send = publish.findViewById<View>(R.id.iftActionRight)
        // Send stays disabled while the picture uploads; waitFor keeps checking until it is
        // enabled again.
        assertFalse(send.isEnabled)
        StandIn.waitFor { send.isEnabled }
        val upload = StandIn.server.collections["file_uploads"]!!.single { it["file_name"] == "现场.png" }
        // The object stored under cicada-files/ plus the upload's unique_id must hold exactly the
        // picked file's bytes.
        assertArrayEquals(picture.readBytes(), OssStandIn.instance.objects["cicada-files/${upload["unique_id"]}"])
        send.tap()
        StandIn.idle(1)
        // The sent comment carries the file_id of that upload record.
        assertEquals(listOf(upload["file_id"]), StandIn.server.collections["task_comments"]!!.single()["file_ids"])
        shadowOf(detail).receiveResult(toPublish, Activity.RESULT_OK, shadowOf(publish).resultIntent)
        StandIn.idle(1)
        assertEquals("现场照片", detail.rows(R.id.txtContent).single().text(R.id.txtContent))
        assertEquals("现场.png", detail.rows(R.id.txtCommentFileName).single().text(R.id.txtCommentFileName))
    }

    @Test
    fun totalHoursRowListsOnlyThisTasksTimeOfAllMembers() {
        val day = DateTime.now().toString("yyyy-MM-dd")
        // Three timing records of 600 each: two for task 7002 by users 2001 and 2002, and one for
        // task 7001. The index 0 to 2 goes into each id, description and create time.
        StandIn.server.collections.getOrPut("timings") { mutableListOf() } += listOf("7002" to "2001", "7002" to "2002", "7001" to "2001").mapIndexed { i, (t, u) ->
            mutableMapOf<String, Any?>("id" to "630$i", "task_id" to t, "user_id" to u, "description" to "计时$i", "work_hour" to 600, "create_time" to "$day 00:0$i:00") }
        val detail = openList().openTask("提交立案材料")
        detail.rows(R.id.layoutTotalTime).single().findViewById<View>(R.id.layoutTotalTime).tap()
        val times = Robolectric.buildActivity(TaskTimeListActivity::class.java, shadowOf(detail).nextStartedActivityForResult.intent).setup().get()
        StandIn.idle(1)
        assertEquals("累积计时", times.findViewById<TextView>(R.id.iftTitle).text.toString())
        // The two 600-second records of task 7002 make 1200 s, shown as 00:20; the 7001 record is
        // left out.
        assertEquals("00:20", times.findViewById<TextView>(R.id.tvTodayTime).text.toString())
        val rows = times.findViewById<RecyclerView>(R.id.recyclerView).cells(R.id.tvDescribe)
        // Each row is named by user and description, with any text from '-' in tvName cut off.
        // Record 2, of task 7001, must not appear.
        assertEquals(listOf("张律师 计时0", "李律师 计时1"), rows.map { it.text(R.id.tvName).substringBefore('-') + " " + it.text(R.id.tvDescribe) })
    }

    @Test
    fun attachmentUploadedFromThePicturePickerThroughOss() {
        uploadThroughOss()
        val detail = openList().openTask("提交立案材料")
        val list = detail.findViewById<RecyclerView>(R.id.recyclerView).apply { cells() }
        list.findViewHolderForAdapterPosition(((list.adapter as AbsAdapterWrapper<*>).wrappedAdapter as TaskDetailAdapter).getPositionForGroupHeader(1))!!.itemView.tap()
        tapPopupItem("上传附件")
        val asked = shadowOf(detail).nextStartedActivityForResult
        // pickPicture answers this same intent, so the picture reaches the detail screen under
        // request code 7.
        assertEquals(PictureActivity::class.java.name to 7, asked.intent.component!!.className to asked.requestCode)
        val picture = pickPicture(detail, asked.intent, "现场照片.png")
        // waitFor keeps checking until the attachment row appears.
        StandIn.waitFor { detail.rows(R.id.txtOptionName).isNotEmpty() }
        assertEquals("现场照片.png", detail.rows(R.id.txtOptionName).single().text(R.id.txtOptionName))
        // task_files gives the file_id, file_uploads maps it to the unique_id, and that key finds
        // the stored OSS object, tying the shown row to the uploaded bytes.
        val id = StandIn.server.collections["task_files"]!!.single { "${it["task_id"]}" == "7002" }["file_id"]
        val key = StandIn.server.collections["file_uploads"]!!.single { it["file_id"] == id }["unique_id"]
        assertArrayEquals(picture.readBytes(), OssStandIn.instance.objects["cicada-files/$key"])
    }

    @Test
    fun viewableAttachmentPreviewedFromItsSheet() {
        // A task_files record for 7002 is added before the screens load, so the detail screen
        // shows one attachment with file id f1.
        StandIn.server.collections.getOrPut("task_files") { mutableListOf() } += linkedMapOf<String, Any?>("task_id" to "7002", "file_id" to "f1")
        val detail = openList().openTask("提交立案材料")
        detail.rows(R.id.txtOptionName).single().tap()
        tapPopupItem("预览文件")
        val shown = shadowOf(detail).nextStartedActivity
        assertEquals(ImagePreviewActivity::class.java.name, shown.component!!.className)
        // The preview receives the attachment as a single Picture whose id is the file id.
        assertEquals("f1", shown.getParcelableArrayListExtra<Picture>("image_paths")!!.single().id)
    }
}
