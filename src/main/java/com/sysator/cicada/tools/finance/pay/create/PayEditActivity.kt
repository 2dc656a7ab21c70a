/*
 * Drives a screen for creating or editing a pay record: a three-span grid RecyclerView backed by
 * PayEditAdapter, which holds the PayBean being edited and its per-row error flags. The presenter
 * feeds the title, the approval setting, the initial bean and upload results back through the
 * IPayEditView callbacks, and the activity writes each into the adapter. Picker screens return
 * through onActivityResult, which changes adapter.payBean and then refreshes the affected header
 * or child rows by group index. The confirm button checks the bean in a fixed order before passing
 * it to presenter.onCreate, and back navigation asks the presenter whether anything changed.
 */
package com.sysator.cicada.tools.finance.pay.create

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
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.singleClick
import com.sysator.cicada.task.upload.OptionsUploadService
import com.sysator.cicada.tools.approval.process.ApprovalProcessBean
import com.sysator.cicada.tools.finance.contract.create.ProjectInfo
import com.sysator.cicada.tools.finance.pay.PayBean
import com.sysator.cicada.tools.finance.single.SingleItemBean
import com.sysator.cicada.utils.FileUtils
import com.sysator.cicada.utils.PictureUtils
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.TitleAndMessageDialog
import kotlinx.android.synthetic.main.activity_recycler_pay_view.*

class PayEditActivity : PresenterActivity<IPayEditPresenter>(), IPayEditView {

    // Request codes are matched in onActivityResult; REQUEST_CAMERA is handled without a data
    // Intent, while every other code needs a non-null one.
    companion object {

        const val REQUEST_PROJECT = 1
        const val REQUEST_PAY_TYPE = 2
        const val REQUEST_APPROVAL = 3
        const val REQUEST_LINK = 4
        const val REQUEST_UPLOAD = 5
        const val REQUEST_CAMERA = 6

        private const val EXTRA_PROJECT = "projectBean"
        private const val EXTRA_PAY = "payBean"
        private const val EXTRA_PROJECT_EDITABLE = "project_editable"

        /**
         * Starts the screen for a new record; the project may be preset, and by default it stays
         * editable.
         */
        fun open(context: Context, projectInfo: ProjectInfo? = null, projectEditable: Boolean = true) {
            context.startActivity(getIntent(context, projectInfo, projectEditable))
        }

        fun getIntent(context: Context, projectInfo: ProjectInfo? = null, projectEditable: Boolean = true) =
            Intent(context, PayEditActivity::class.java)
                .putExtra(EXTRA_PROJECT, projectInfo)
                .putExtra(EXTRA_PROJECT_EDITABLE, projectEditable)

        /**
         * Opens the screen on an existing PayBean; this intent carries no EXTRA_PROJECT_EDITABLE,
         * so the adapter below gets false.
         */
        fun getIntent(context: Context, payBean: PayBean) =
            Intent(context, PayEditActivity::class.java)
                .putExtra(EXTRA_PAY, payBean)
    }

    private val gestureDetectorHolder by lazy { GestureDetectorHolder(this) }

    // Lazy, so the intent extra is read on first use; when the extra is absent the default is
    // false.
    private val adapter by lazy {
        PayEditAdapter(this,
            intent.getBooleanExtra(EXTRA_PROJECT_EDITABLE, false))
    }

    override fun getContentViewLayoutId() = R.layout.activity_recycler_pay_view

    override fun initView() {
        iftActionLeft.apply {
            setIcon(0, 14, R.string.icon_close)
            singleClick { onBackPressed() }
        }
        // Default title, which the presenter can replace through showTitle.
        iftTitle.text = "支出登记"
        iftActionRight.apply {
            setIcon(0, 18, R.string.icon_ensure)
            setTextColor(ContextCompat.getColor(this@PayEditActivity, R.color.colorAccent))
            // Checks run in this order: project, name, each detail's type and amount, approval,
            // then pending uploads. The first failure sets the adapter's error flag, refreshes
            // that row (group 0 header, group 1 details, group 2 approval), shows a toast and
            // stops, so only one error is shown at a time.
            singleClick {
                if (adapter.payBean.projectInfo == null) {
                    adapter.isProjectError = true
                    adapter.changeHeader(0)
                    ToastUtils.showToast("请选择项目")
                    return@singleClick
                }
                if (adapter.payBean.name.isNullOrEmpty()) {
                    adapter.isPayNameError = true
                    adapter.changeHeader(0)
                    ToastUtils.showToast("请输入支出名称")
                    return@singleClick
                }
                // isTypeListError and isAmountError are indexed in step with payDetailList, so all
                // three must keep the same size.
                adapter.payBean.payDetailList.forEachIndexed { index, detail ->
                    if (detail.expendType == null) {
                        adapter.isTypeListError[index] = true
                        adapter.changeChild(1, index)
                        ToastUtils.showToast("请选择支出类型")
                        return@singleClick
                    }
                    if (detail.amount.isNullOrEmpty()) {
                        adapter.isAmountError[index] = true
                        adapter.changeChild(1, index)
                        ToastUtils.showToast("请输入支出金额")
                        return@singleClick
                    }
                    try {
                        // "0" and "0.00" both parse to 0.0 and are rejected; text that fails to
                        // parse, such as "abc", throws and falls into the catch below, which flags
                        // the same row.
                        if (detail.amount?.toDouble() == 0.0) {
                            adapter.isAmountError[index] = true
                            adapter.changeChild(1, index)
                            ToastUtils.showToast("支出金额不能为零")
                            return@singleClick
                        }
                    } catch (e: Exception) {
                        adapter.isAmountError[index] = true
                        adapter.changeChild(1, index)
                        ToastUtils.showToast("请输入支出金额")
                        return@singleClick
                    }
                }
                if (adapter.useApproval && adapter.payBean.approvalProcessBean == null) {
                    adapter.isApprovalError = true
                    adapter.changeHeader(2)
                    ToastUtils.showToast("请选择审批流程")
                    return@singleClick
                }
                // Linked files are given STATUS_SUCCESS in onActivityResult, so they never block
                // submission.
                if (adapter.payBean.files.any { it.uploadInfo.state < OptionsUploadService.STATUS_ERROR }) {
                    ToastUtils.showToast("正在上传文件，请稍候")
                    return@singleClick
                }
                presenter.onCreate(adapter.payBean)
            }
        }

        // Three spans let PayEditSpanSizeLookup place three upload options side by side while
        // every other row spans all three.
        val gridLayoutManager = GridLayoutManager(this, 3)
        gridLayoutManager.spanSizeLookup = PayEditSpanSizeLookup()
        recyclerView.layoutManager = gridLayoutManager
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.setBackgroundColor(Color.WHITE)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(PayEditSpacingDecoration().apply {
            spanSize = 1
            setStartAndEndDecoration(WindowUtils.dip2Px(14f))
            setHorizontalMiddleDecoration(WindowUtils.dip2Px(51.7f))
            setVerticalMiddleDecoration(WindowUtils.dip2Px(20f))
        })
        // Walks children from the last one, because the last adapter item usually sits near the
        // bottom, and stops after the first match; if the last item is not laid out, nothing is
        // drawn.
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            private val paint = Paint().apply {
                color = ContextCompat.getColor(this@PayEditActivity, R.color.colorWindowBackground)
            }

            // Fills the area below the last item with the window background colour
            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                for (i in parent.childCount - 1 downTo 0) {
                    val view = parent.getChildAt(i)
                    // With no adapter attached, each child is skipped.
                    val itemCount = parent.adapter?.itemCount ?: continue
                    if (itemCount == (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition + 1) {
                        c.drawRect(
                            0F, view.bottom.toFloat(), parent.width.toFloat(),
                            parent.bottom.toFloat(), paint
                        )
                        break
                    }
                }
            }
        })
        // Second decoration: a 1px gap under each upload option and a white band under process
        // rows.
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            private val bounds = Rect()

            private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.WHITE
                style = Paint.Style.FILL
            }

            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Only upload-option rows get the extra 1px at the bottom; all other rows keep
                // zero offsets.
                if (adapter.getItemViewType((view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition) == R.layout.item_comment_option_upload) {
                    outRect.set(0, 0, 0, 1)
                }
            }

            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                for (i in 0 until parent.childCount) {
                    val view = parent.getChildAt(i)
                    val holder = parent.findContainingViewHolder(view) ?: continue
                    // Fills from the view's bottom to its decorated bottom edge, starting 14dp
                    // from the left, so the space under a process row is white except for a 14dp
                    // left margin.
                    if (holder.itemViewType == R.layout.item_project_perfect_process) {
                        parent.getDecoratedBoundsWithMargins(view, bounds)
                        bounds.left = WindowUtils.dip2Px(14f)
                        bounds.top = view.bottom
                        bounds.right = view.right
                        c.drawRect(bounds, paint)
                    }
                }
            }
        })
    }

    // Either extra may be missing: a new record has only the project (possibly null), and an edit
    // has only the PayBean.
    override fun createPresenter() = PayEditPresenter(
        this, PayEditModule(),
        intent.getParcelableExtra(EXTRA_PROJECT),
        intent.getParcelableExtra(EXTRA_PAY)
    )

    override fun showTitle(title: String) {
        iftTitle.text = title
    }

    // Read by the approval check in the confirm handler.
    override fun showUseApproval(useApproval: Boolean) {
        adapter.useApproval = useApproval
    }

    override fun showPayBean(initPayBean: PayBean) {
        adapter.payBean = initPayBean
    }

    // RESULT_OK lets a caller that started this screen for a result refresh its data.
    override fun showCreateSuccess() {
        setResult(Activity.RESULT_OK)
        finishAfterTransition()
        ToastUtils.showToast("支出申请提交成功", true)
    }

    override fun onBackPressed() {
        // The confirmation dialog appears only when the presenter reports a change, and only its
        // positive button leaves the screen.
        if (presenter.isPayChanged(adapter.payBean)) {
            TitleAndMessageDialog.newInstance("提示", "未保存的信息将丢失，确认取消？", "确定", "取消")
                .setOnClickListener { di, i ->
                    if (i == DialogInterface.BUTTON_POSITIVE) {
                        super.onBackPressed()
                        ToastUtils.showToast("已取消提交支出")
                    }
                }.show(supportFragmentManager, null)
        } else {
            super.onBackPressed()
            ToastUtils.showToast("已取消提交支出")
        }
    }

    // indexOf matches by equality, so a file not in the list is ignored; otherwise the stored
    // entry is replaced and child row index of group 1 is refreshed.
    override fun showUploadFailed(file: FileBean) {
        val index = adapter.payBean.files.indexOf(file)
        if (index >= 0) {
            adapter.payBean.files[index] = file
            adapter.changeChild(1, index)
        }
    }

    override fun handleUploadFile(file: FileBean) {
        adapter.handleUploadFile(file)
    }

    // If the gesture holder returns false, the && short-circuits and the event never reaches the
    // normal dispatch.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return gestureDetectorHolder.dispatchMotionEvent(ev, iftActionLeft, iftActionRight)
                && super.dispatchTouchEvent(ev)
    }

    // The camera result is handled apart from the other requests because it reads adapter.file
    // instead of the returned Intent.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                val file = adapter.file
                if (file != null) {
                    // checkFile may return a different File. In that case the upload uses the
                    // returned file's path, the original capture is deleted and adapter.file now
                    // points to the result.
                    val result = PictureUtils.checkFile(this, file)
                    val fileBean = FileBean(
                        size = result.length().toString(),
                        name = result.name,
                        path = result.path,
                        suffix = FileUtils.getSuffix(result),
                        projectId = adapter.payBean.projectInfo?.id ?: "",
                        customLabel = result.path,
                        uploadInfo = FileBean.UploadInfo(path = result.path)
                    )
                    presenter.onUploadFile(adapter.payBean.projectInfo?.id ?: "", arrayListOf(fileBean))
                    if (result != file) {
                        file.delete()
                        adapter.file = result
                    }
                }
            }
        }
        if (resultCode == Activity.RESULT_OK && data != null)
            when (requestCode) {
                REQUEST_PROJECT -> {
                    val projectBean = data.getParcelableExtra<ProjectBean>("project")
                    // The fresh PayBean carries only project data to checkUseApproval; choosing
                    // the same project again changes nothing.
                    val payBean = PayBean()
                    if (adapter.payBean.projectInfo?.id != projectBean.id) {
                        payBean.projectInfo = ProjectInfo(
                            projectBean.id,
                            projectBean.name,
                            projectBean.contact ?: "",
                            "",
                            ""
                        )
                        payBean.client = projectBean.contact
                        // Details and both error lists are cleared together so their indices stay
                        // aligned.
                        adapter.payBean.payDetailList.clear()
                        adapter.isTypeListError.clear()
                        adapter.isAmountError.clear()
                        presenter.checkUseApproval(projectBean.id, payBean)
                    }
                }
                REQUEST_PAY_TYPE -> {
                    val singleItemBean = data.getParcelableExtra<SingleItemBean>("single_choice")
                    // A click_position of -1 means the pick was not tied to a detail row, so only
                    // header group 1 is refreshed. For example, a position of 2 sets the type of
                    // payDetailList[2] and refreshes child 2 of group 1.
                    val clickIndex = data.getIntExtra("click_position", -1)
                    if (clickIndex != -1) {
                        val index = adapter.payBean.payDetailList[clickIndex]
                        index.expendType = singleItemBean.id
                        index.expendTypeName = singleItemBean.name
                        adapter.changeChild(1, clickIndex)
                    } else {
                        adapter.changeHeader(1)
                    }
                }
                REQUEST_APPROVAL -> {
                    // Rows are removed while the old process is still set and reinserted after the
                    // new one is stored, so the adapter can count each set correctly; if the extra
                    // is missing, the process becomes null.
                    adapter.removeChildren(2)
                    adapter.payBean.approvalProcessBean =
                        data.getParcelableExtra("process") as ApprovalProcessBean?
                    adapter.insertChildren(2)
                    adapter.changeHeader(2)
                }
                REQUEST_LINK -> {
                    val fileList = data.getParcelableArrayListExtra<FileBean>("files")
                    fileList.forEach {
                        // Linked files already exist on the server: they reuse their id as fileId
                        // and are marked so submission treats them as uploaded.
                        it.fileId = it.id
                        it.uploadInfo.state = OptionsUploadService.STATUS_SUCCESS
                        adapter.handleLinkFile(it)
                    }
                }
                REQUEST_UPLOAD -> {
                    val fileList = data.getParcelableArrayListExtra<FileBean>("files")
                    // Picked local files go to the presenter for upload; progress and failures
                    // come back through handleUploadFile and showUploadFailed.
                    presenter.onUploadFile(adapter.payBean.projectInfo?.id ?: "", fileList)
                }
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the service connection held by the adapter.
        unbindService(adapter.connection)
    }

    // Adds nothing of its own; all spacing behaviour comes from EditGridDecoration and the setters
    // called in initView.
    private class PayEditSpacingDecoration : EditGridDecoration()

    // Upload options share one row; every other item takes the full width.
    private inner class PayEditSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int) = if (adapter.getItemViewType(position) == R.layout.item_comment_option_upload) 1 else 3
    }
}
