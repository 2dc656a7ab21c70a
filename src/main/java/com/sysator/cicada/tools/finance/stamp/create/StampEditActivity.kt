/*
 * Runs the form for creating or editing a stamp-use request, shown as one grid list driven by
 * StampEditAdapter. The adapter's stampBean holds the form state: picker screens return through
 * onActivityResult, which writes into it and refreshes the affected section. The presenter is
 * built from the intent extras and calls back through showStampBean, showUseApproval and
 * showTitle, plus the upload callbacks. Submission, uploads and the unsaved-changes check go to
 * the presenter. Three item decorations and a span lookup shape the layout.
 */
package com.sysator.cicada.tools.finance.stamp.create

import com.sysator.cicada.tools.finance.EditGridDecoration
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.singleClick
import com.sysator.cicada.task.upload.OptionsUploadService
import com.sysator.cicada.tools.approval.create.CaseNumberInfo
import com.sysator.cicada.tools.approval.process.ApprovalProcessBean
import com.sysator.cicada.tools.finance.contract.create.ProjectInfo
import com.sysator.cicada.tools.finance.single.SingleItemBean
import com.sysator.cicada.utils.FileUtils
import com.sysator.cicada.utils.PictureUtils
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.TitleAndMessageDialog

import kotlinx.android.synthetic.main.activity_recycler_view.*

class StampEditActivity : PresenterActivity<IStampEditPresenter>(), IStampEditView {

    // The editable flag defaults to false when the extra is absent. The stampBean variant of
    // getIntent never sets it, so editing an existing request always gets a non-editable project
    // field.
    private val adapter by lazy { StampEditAdapter(this, intent.getBooleanExtra(EXTRA_PROJECT_EDITABLE, false)) }
    // Created on first touch; dispatchTouchEvent routes every event through it.
    private val gestureDetectorHolder by lazy { GestureDetectorHolder(this) }

    companion object {
        private const val EXTRA_PROJECT = "projectBean"
        private const val EXTRA_PROJECT_EDITABLE = "project_editable"
        private const val EXTRA_STAMP = "stampBean"

        /**
         * These request codes all share the single when in onActivityResult, so each value must
         * stay distinct.
         */
        const val KEY_AUTO_NUMBER = 0x15
        const val REQUEST_PROJECT = 0x01
        const val REQUEST_TYPE = 0x02
        const val REQUEST_USER = 0x03
        const val REQUEST_APPROVAL = 0x04
        const val REQUEST_LINK = 0x05
        const val REQUEST_UPLOAD = 0x06
        const val REQUEST_CAMERA = 0x07

        /**
         * Starts without asking for a result. Callers that need the RESULT_OK from
         * showCreateSuccess must use getIntent with startActivityForResult instead.
         */
        fun open(context: Context, projectInfo: ProjectInfo? = null, projectEditable: Boolean = true) {
            context.startActivity(getIntent(context, projectInfo, projectEditable))
        }

        fun getIntent(context: Context, projectInfo: ProjectInfo? = null, projectEditable: Boolean = true): Intent {
            return Intent(context, StampEditActivity::class.java)
                    .putExtra(EXTRA_PROJECT, projectInfo)
                    .putExtra(EXTRA_PROJECT_EDITABLE, projectEditable)
        }

        /**
         * Carries only the stamp, so createPresenter receives a null project extra for this path.
         */
        fun getIntent(context: Context, stampBean: StampBean): Intent {
            return Intent(context, StampEditActivity::class.java)
                    .putExtra(EXTRA_STAMP, stampBean)
        }
    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_recycler_view
    }

    override fun initView() {
        iftActionLeft.setIcon(0, 14, R.string.icon_close)
        iftActionLeft.singleClick {
            onBackPressed()
        }
        iftTitle.text = "用章申请"
        iftActionRight.setIcon(0, 18, R.string.icon_ensure)
        iftActionRight.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
        iftActionRight.singleClick {
            // Checks run in a fixed order (project, type, count, then approval) and stop at the
            // first gap. For example, with a project chosen but no type, isTypeEmpty is set,
            // header 0 is redrawn to show it, a toast appears and nothing is submitted.
            if (adapter.stampBean.project == null) {
                adapter.isProjectEmpty = true
                adapter.changeHeader(0)
                ToastUtils.showToast("请选择项目")
                return@singleClick
            }
            if (adapter.stampBean.type == null) {
                adapter.isTypeEmpty = true
                adapter.changeHeader(0)
                ToastUtils.showToast("请选择用章类型")
                return@singleClick
            }
            if (adapter.stampBean.count == null) {
                adapter.isCountEmpty = true
                adapter.changeHeader(0)
                ToastUtils.showToast("请输入用章份数")
                return@singleClick
            }
            // The approval process is checked only when the presenter has turned useApproval on,
            // and its error shows in header 1 rather than header 0.
            if (adapter.useApproval && adapter.stampBean.approvalProcessBean == null) {
                adapter.isApprovalEmpty = true
                adapter.changeHeader(1)
                ToastUtils.showToast("请选择审批流程")
                return@singleClick
            }
            // Any unfinished upload blocks submission; linked files are marked uploaded on return,
            // so they never block.
            adapter.stampBean.files.forEach {
                if (it.uploadInfo.state < OptionsUploadService.STATUS_ERROR) {
                    ToastUtils.showToast("正在上传文件，请稍候")
                    return@singleClick
                }
            }
            // Only reached when every field and file passed. A successful submit comes back
            // through showCreateSuccess.
            presenter.onCreate(adapter.stampBean)
        }

        // Three spans per row. StampEditSpanSizeLookup gives upload options one span each and
        // everything else all three.
        val gridLayoutManager = GridLayoutManager(this, 3)
        gridLayoutManager.spanSizeLookup = StampEditSpanSizeLookup()
        recyclerView.layoutManager = gridLayoutManager
        recyclerView.setBackgroundColor(Color.WHITE)
        recyclerView.adapter = adapter
        // spanSize 1 matches the one-span upload cells. The 14dp start and end inset is reused as
        // the left edge in the third decoration.
        recyclerView.addItemDecoration(StampEditItemDecoration().also {
            it.spanSize = 1
            it.setStartAndEndDecoration(WindowUtils.dip2Px(14f))
            it.setHorizontalMiddleDecoration(WindowUtils.dip2Px(51.7f))
            it.setVerticalMiddleDecoration(WindowUtils.dip2Px(20f))
        })

        // Fills the space below the last item with the window background
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            val paint = Paint().apply { color = ContextCompat.getColor(this@StampEditActivity, R.color.colorWindowBackground) }

            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                var lastChild: View? = null
                // Walks attached children from the end to find the one laid out at the adapter's
                // last position. For example, with itemCount 8, that is the child whose
                // viewLayoutPosition is 7. If that item is scrolled off screen, nothing is drawn.
                for (i in parent.childCount - 1 downTo 0) {
                    val child = parent.getChildAt(i)
                    val adapter = parent.adapter
                    if (adapter == null || adapter.itemCount != (child.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition + 1) {
                        continue
                    }
                    lastChild = child
                    break
                }
                if (lastChild != null) {
                    // Spans the full width, from the last item's bottom to the list's bottom.
                    c.drawRect(0f, lastChild.bottom.toFloat(), parent.width.toFloat(), parent.bottom.toFloat(), paint)
                }
            }
        })

        // Adds a one pixel gap under upload items and paints white below process items from the left inset
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            val bounds = Rect()
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.WHITE
                style = Paint.Style.FILL
            }

            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Looks up the type through the activity's adapter rather than parent.adapter.
                // Only upload options get the 1px bottom offset.
                if (adapter.getItemViewType((view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition) == R.layout.item_comment_option_upload) {
                    outRect.set(0, 0, 0, 1)
                }
            }

            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                for (i in 0 until parent.childCount) {
                    val view = parent.getChildAt(i)
                    val holder = parent.findContainingViewHolder(view)
                    if (holder != null && holder.itemViewType == R.layout.item_project_perfect_process) {
                        parent.getDecoratedBoundsWithMargins(view, bounds)
                        // Keeps the decorated height below the view, but starts at the 14dp inset
                        // instead of the left edge. This paints the strip between the view's
                        // bottom and its decorated bottom in white.
                        bounds.left = WindowUtils.dip2Px(14f)
                        bounds.top = view.bottom
                        bounds.right = view.right
                        c.drawRect(bounds, paint)
                    }
                }
            }
        })
    }

    // Either parcelable may be null, depending on which getIntent built the intent.
    override fun createPresenter(): StampEditPresenter {
        return StampEditPresenter(this,
                StampEditModule(),
                intent.getParcelableExtra(EXTRA_PROJECT),
                intent.getParcelableExtra(EXTRA_STAMP))
    }

    override fun showUseApproval(useApproval: Boolean) {
        adapter.useApproval = useApproval
    }

    override fun showTitle(title: String) {
        iftTitle.text = title
    }

    override fun showStampBean(stampBean: StampBean) {
        adapter.stampBean = stampBean
    }

    // The result is set before finishing so the starting screen receives RESULT_OK.
    override fun showCreateSuccess() {
        setResult(Activity.RESULT_OK)
        finishAfterTransition()
        ToastUtils.showToast("用章申请提交成功", true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Camera results are handled outside the data != null check below, so they run even when
        // the returned intent is null.
        when (requestCode) {
            REQUEST_CAMERA -> {
                if (resultCode == Activity.RESULT_OK) {
                    // adapter.file holds the picture written by the camera. checkFile may hand
                    // back a different file, which then replaces it.
                    adapter.file?.let { oldPicture ->
                        val newPicture = PictureUtils.checkFile(this, oldPicture)
                        val size = newPicture.length().toString()
                        val suffix = FileUtils.getSuffix(newPicture)
                        val projectId = adapter.stampBean.project?.id ?: ""
                        val fileName = newPicture.name
                        val diskFilePath = newPicture.path
                        // The local path fills both filePath and cloudFileUrl until the upload
                        // completes.
                        val cloudFileUrl = newPicture.path
                        val uploadInfo = FileBean.UploadInfo(diskFilePath = newPicture.path)
                        val file = FileBean(projectId = projectId, filePath = diskFilePath, cloudFileUrl = cloudFileUrl, size = size, suffix = suffix, name = fileName, uploadInfo = uploadInfo)
                        // Without a project, the upload goes out with an empty project id.
                        presenter.onUploadFile(adapter.stampBean.project?.id ?: "", arrayListOf(file))
                        // When checkFile produced a new file, the original is deleted and the
                        // adapter points at the replacement.
                        if (newPicture != oldPicture) {
                            oldPicture.delete()
                            adapter.file = newPicture
                        }
                    }
                }
            }
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                REQUEST_PROJECT -> {
                    data.getParcelableExtra<ProjectBean>("project").let {
                        val newProjectInfo = ProjectInfo(it.id, it.name, "", "", "", it.lawFirmId)
                        // Compared with !=, so picking a project equal to the current one does not
                        // ask the presenter again. The new ProjectInfo carries empty strings for
                        // its three middle fields.
                        if (adapter.stampBean.project != newProjectInfo) {
                            presenter.checkUseApproval(it.id, newProjectInfo)
                        }
                    }
                }
                REQUEST_TYPE -> {
                    data.getParcelableExtra<SingleItemBean>("single_choice").let {
                        adapter.stampBean.type = TypeInfo(it.id, it.name)
                    }
                    adapter.changeHeader(0)
                }
                REQUEST_USER -> {
                    // Only the first returned member is kept. An empty list leaves the current
                    // user unchanged.
                    adapter.stampBean.user = data.getParcelableArrayListExtra<MemberBean>("users").run {
                        if (lastIndex >= 0) get(0) else adapter.stampBean.user
                    }
                    adapter.changeHeader(0)
                }
                REQUEST_APPROVAL -> {
                    // The old process's children are removed before the bean changes and inserted
                    // after it. This order keeps section 1's child count in step with the process
                    // it shows.
                    adapter.removeChildren(1)
                    adapter.stampBean.approvalProcessBean = data.getParcelableExtra<ApprovalProcessBean>("process")
                    adapter.insertChildren(1)
                    adapter.changeHeader(1)
                }
                REQUEST_LINK -> {
                    // Linked files already exist, so they take id as fileId and are marked
                    // successful. This lets the submit check pass them.
                    data.getParcelableArrayListExtra<FileBean>("files").forEach {
                        it.fileId = it.id
                        it.uploadInfo.state = OptionsUploadService.STATUS_SUCCESS
                        adapter.handleLinkFile(it)
                    }
                }
                REQUEST_UPLOAD -> {
                    data.getParcelableArrayListExtra<FileBean>("files").let {
                        // The picked files go to the presenter, which reports back through
                        // handleUploadFile or showUploadFailed.
                        presenter.onUploadFile(adapter.stampBean.project?.id ?: "", it)
                    }
                }
                KEY_AUTO_NUMBER -> {
                    data.getParcelableExtra<CaseNumberInfo>("new_select_auto_number").apply {
                        adapter.stampBean.caseNumberInfo = this
                        adapter.changeHeader(0)
                    }
                }
            }
        }
    }

    override fun showUploadFailed(file: FileBean) {
        // Matches by FileBean equality. A file that is no longer in the list is ignored; otherwise
        // it is replaced in place and its child in section 1 is redrawn.
        adapter.stampBean.files.indexOf(file).takeIf { it >= 0 }?.let { index ->
            adapter.stampBean.files[index] = file
            adapter.changeChild(1, index)
        }
    }

    override fun handleUploadFile(file: FileBean) {
        adapter.handleUploadFile(file)
    }

    override fun onBackPressed() {
        // The presenter compares the current bean with what was loaded. Only when it reports a
        // change must the user confirm with the positive button before leaving, and both exits
        // show the same cancellation toast.
        if (presenter.isStampChanged(adapter.stampBean)) {
            TitleAndMessageDialog.newInstance("提示", "未保存的信息将丢失，确认取消？", "确定", "取消").setOnClickListener(DialogInterface.OnClickListener { _, i ->
                if (i == DialogInterface.BUTTON_POSITIVE) {
                    super.onBackPressed()
                    ToastUtils.showToast("已取消提交用章")
                }
            }).show(supportFragmentManager, null)
        } else {
            super.onBackPressed()
            ToastUtils.showToast("已取消提交用章")
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // excludeViews is rebuilt on every event with the view found as tvName. Because of &&, the
        // normal super dispatch runs only when the holder returns true; otherwise the event is
        // consumed here.
        return gestureDetectorHolder.apply { excludeViews = hashSetOf(findViewById<View>(R.id.tvName)) }.dispatchMotionEvent(ev, iftActionLeft, iftActionRight) && super.dispatchTouchEvent(ev)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unbinds the connection owned by the adapter when the screen is destroyed.
        unbindService(adapter.connection)
    }


    // Adds nothing of its own; all spacing comes from EditGridDecoration and the setters called in
    // initView.
    private class StampEditItemDecoration : EditGridDecoration()

    // Upload options share one row; every other item takes the full width.
    private inner class StampEditSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int) = if (adapter.getItemViewType(position) == R.layout.item_comment_option_upload) 1 else 3
    }
}
