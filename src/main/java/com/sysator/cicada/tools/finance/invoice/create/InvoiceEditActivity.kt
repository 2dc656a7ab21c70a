/*
 * Hosts the screen for filling in and submitting an invoice request, with form state kept in the
 * adapter's invoiceBean and server work passed to the presenter. Picker screens return through
 * onActivityResult, which edits the bean and asks the adapter to redraw header group 0 or its
 * children. Presenter callbacks such as showInvoiceBean, showUseApproval and showUploadFailed push
 * results back into the same adapter. The confirm button checks the bean field by field and calls
 * presenter.onCreate only when every check passes. Three item decorations lay out and paint the
 * grid of upload cells and the gaps around it.
 */
package com.sysator.cicada.tools.finance.invoice.create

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
import com.sysator.cicada.base.exception.Http400Exception
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.singleClick
import com.sysator.cicada.task.upload.OptionsUploadService
import com.sysator.cicada.tools.approval.process.ApprovalProcessBean
import com.sysator.cicada.tools.finance.contract.create.ProjectInfo
import com.sysator.cicada.tools.finance.invoice.AssociatedReceiptsBean
import com.sysator.cicada.tools.finance.invoice.InvoiceBean
import com.sysator.cicada.tools.finance.invoice.InvoiceType
import com.sysator.cicada.tools.finance.single.SingleItemBean
import com.sysator.cicada.utils.FileUtils
import com.sysator.cicada.utils.PictureUtils
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.TitleAndMessageDialog
import com.sysator.cicada.view.iconfont.IconFontTextView

class InvoiceEditActivity : PresenterActivity<IInvoiceEditPresenter>(), IInvoiceEditView {

    /**
     * The presenter compares the adapter's current bean with its own starting state; the
     * confirmation dialog appears only when they differ, and only its positive button leaves the
     * screen.
     */
    override fun onBackPressed() {
        if (presenter.isInvoiceChanged(adapter.invoiceBean)) {
            TitleAndMessageDialog.newInstance("提示", "未保存的信息将丢失，确认取消？", "确定", "取消")
                .setOnClickListener(DialogInterface.OnClickListener { _, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        super.onBackPressed()
                        ToastUtils.showToast("已取消提交发票")
                    }
                })
                .show(supportFragmentManager, null)
        } else {
            super.onBackPressed()
            ToastUtils.showToast("已取消提交发票")
        }
    }

    override fun getContentViewLayoutId(): Int = R.layout.activity_recycler_view

    private val gestureDetectorHolder by lazy { GestureDetectorHolder(this) }

    /**
     * Created lazily on first use. The editable flag defaults to false, so an intent built by the
     * stamp-based getIntent, which never sets the flag, opens with the project locked.
     */
    private val adapter: InvoiceEditAdapter by lazy {
        val extraProjectEditable = intent.getBooleanExtra(EXTRA_PROJECT_EDITABLE, false)
        InvoiceEditAdapter(this, extraProjectEditable)
    }

    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 14, R.string.icon_close)
        }.singleClick {
            onBackPressed()
        }
        findViewById<IconFontTextView>(R.id.iftTitle).apply {
            text = "发票申请"
        }
        findViewById<IconFontTextView>(R.id.iftActionRight).apply {
            setIcon(0, 18, R.string.icon_ensure)
            setTextColor(ContextCompat.getColor(this@InvoiceEditActivity, R.color.colorAccent))
        }.singleClick {
            // Checks run in a fixed order: project, client, type, title, amount, non-zero amount,
            // approval process, pending uploads. The first failure sets its error flag on the
            // adapter, redraws header 0 so the field shows the error, toasts, and stops; later
            // fields are not checked.
            if (adapter.invoiceBean.projectInfo == null) {
                adapter.isProjectError = true
                adapter.changeHeader(0)
                ToastUtils.showToast("请选择项目")
                return@singleClick
            }
            val info = adapter.invoiceBean.client
            if (info == null || info.isEmpty()) {
                adapter.isClientError = true
                adapter.changeHeader(0)
                ToastUtils.showToast("请输入客户名称")
                return@singleClick
            }
            if (adapter.invoiceBean.type == null) {
                adapter.isTypeError = true
                adapter.changeHeader(0)
                ToastUtils.showToast("请选择发票类型")
                return@singleClick
            }
            val invoiceInfo = adapter.invoiceBean.title
            if (invoiceInfo == null || invoiceInfo.isEmpty()) {
                adapter.isTitleError = true
                adapter.changeHeader(0)
                ToastUtils.showToast("请选择发票抬头")
                return@singleClick
            }
            val amount = adapter.invoiceBean.amount
            if (amount == null || amount.isEmpty()) {
                adapter.isAmountError = true
                adapter.changeHeader(0)
                ToastUtils.showToast("请输入发票金额")
                return@singleClick
            }
            try {
                // An amount such as "0.00" parses to 0.0 and is rejected here, even though it
                // passed the empty check above.
                if (adapter.invoiceBean.amount?.toDouble() == 0.toDouble()) {
                    adapter.isAmountError = true
                    adapter.changeHeader(0)
                    ToastUtils.showToast("发票金额不能为零")
                    return@singleClick
                }
            } catch (e: Exception) {

            }
            // An approval process is required only when the presenter has reported through
            // showUseApproval that this project uses approval.
            if (adapter.useApproval) {
                if (adapter.invoiceBean.approvalProcessBean == null) {
                    adapter.isApprovalError = true
                    adapter.changeHeader(0)
                    ToastUtils.showToast("请选择审批流程")
                    return@singleClick
                }
            }
            // Any file whose upload state compares below STATUS_ERROR blocks submit. Files at
            // STATUS_ERROR or above let it go on.
            val files = adapter.invoiceBean.files
            // Linked files are set to STATUS_SUCCESS on arrival, so they never hold up submit.
            if (files.any { file -> file.uploadInfo.state < OptionsUploadService.STATUS_ERROR }) {
                ToastUtils.showToast("正在上传文件，请稍候")
                return@singleClick
            }
            presenter.onCreate(adapter.invoiceBean)
        }
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            // Three spans per row, so upload cells with span 1 sit three to a row.
            layoutManager = GridLayoutManager(this@InvoiceEditActivity, 3).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    // upload options share one row, every other item takes the full width
                    override fun getSpanSize(position: Int): Int =
                        if (this@InvoiceEditActivity.adapter.getItemViewType(position) == R.layout.item_comment_option_upload) 1 else 3
                }
            }
        }.setBackgroundColor(Color.WHITE)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Gives upload cells equal widths with fixed outer and inner gaps. Each cell's left and
        // right offsets add up to the same total perItem.
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            object : RecyclerView.ItemDecoration() {
                var spanSize = 1
                var startAndEndDecoration = 0
                var horizontalMiddleDecoration = 0
                var verticalMiddleDecoration = 0

                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    val layoutParams = view.layoutParams as? GridLayoutManager.LayoutParams ?: return
                    val manager = parent.layoutManager as? GridLayoutManager ?: return
                    // Only items whose span size matches spanSize get offsets. The full-width rows
                    // keep zero offsets.
                    if (layoutParams.spanSize != spanSize) return
                    // spread the edge and middle gaps evenly over the columns of one row
                    val columnCount = manager.spanCount / spanSize
                    val column = layoutParams.spanIndex / spanSize
                    // Worked example in pixel units with start 14 and middle 52: perItem = (28 +
                    // 104) / 3 = 44. Column 0 gets left 14, right 30; column 1 gets left 22, right
                    // 22; column 2 gets left 30, right 14. Each inner gap is therefore 30 + 22 =
                    // 52.
                    val perItem = (startAndEndDecoration * 2 + horizontalMiddleDecoration * (columnCount - 1)) / columnCount
                    outRect.left = startAndEndDecoration + column * (horizontalMiddleDecoration - perItem)
                    outRect.right = perItem - outRect.left
                    outRect.top = verticalMiddleDecoration
                }
            }.apply {
                spanSize = 1
                startAndEndDecoration = WindowUtils.dip2Px(14f)
                horizontalMiddleDecoration = WindowUtils.dip2Px(51.7f)
                verticalMiddleDecoration = WindowUtils.dip2Px(20f)
            }
        )
        // Fills the space below the last adapter item with the window background colour, so empty
        // space under a short list does not show the white RecyclerView background.
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(object :
            RecyclerView.ItemDecoration() {
            val paint: Paint = Paint().apply {
                color = ContextCompat.getColor(this@InvoiceEditActivity, R.color.colorWindowBackground)
            }

            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                // Children are scanned from the end, and the loop stops at the first child holding
                // the last adapter position. If that item is not laid out on screen, nothing is
                // drawn.
                for (i in parent.childCount - 1 downTo 0) {
                    val child = parent.getChildAt(i)
                    val itemCount = parent.adapter?.itemCount ?: continue
                    val lastItemPosition = itemCount - 1
                    val position = (child.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition
                    if (lastItemPosition == position) {
                        val left = 0f
                        val top = child.bottom.toFloat()
                        val right = parent.width.toFloat()
                        val bottom = parent.bottom.toFloat()
                        c.drawRect(left, top, right, bottom, paint)
                        break
                    }
                }
            }
        })
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(object : RecyclerView.ItemDecoration() {
            private val bounds = Rect()

            private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.WHITE
                style = Paint.Style.FILL
            }

            // Upload cells get a 1-pixel bottom offset; all other views keep a zero rect.
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val adapter = this@InvoiceEditActivity.adapter
                val position = (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition
                val viewType = adapter.getItemViewType(position)
                if (viewType == R.layout.item_comment_option_upload) {
                    outRect.set(0, 0, 0, 1)
                }
            }

            // Under each process item it paints a white strip. The strip starts 14dp from the left
            // and runs from the child's bottom to the bottom of its decorated bounds.
            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                for (i in 0 until parent.childCount) {
                    val child = parent.getChildAt(i)
                    val viewHolder = parent.findContainingViewHolder(child)
                    when (viewHolder?.itemViewType) {
                        R.layout.item_project_perfect_process -> {
                            parent.getDecoratedBoundsWithMargins(child, bounds)
                            bounds.left = WindowUtils.dip2Px(14f)
                            bounds.top = child.bottom
                            bounds.right = child.right
                            c.drawRect(bounds, paint)
                        }
                    }
                }
            }
        })
    }

    /**
     * Either extra may be absent. The project-based getIntent sets only the project, the
     * stamp-based one only the stamp, so the presenter receives null for the other.
     */
    override fun createPresenter(): InvoiceEditPresenter = InvoiceEditPresenter(
        this,
        InvoiceEditModule(),
        intent.getParcelableExtra(EXTRA_PROJECT),
        intent.getParcelableExtra(EXTRA_STAMP)
    )

    override fun showTitle(title: String) {
        findViewById<IconFontTextView>(R.id.iftTitle).text = title
    }

    override fun showUseApproval(useApproval: Boolean) {
        adapter.useApproval = useApproval
    }

    override fun showInvoiceBean(initInvoiceBean: InvoiceBean) {
        adapter.invoiceBean = initInvoiceBean
    }

    override fun showCreateSuccess() {
        setResult(Activity.RESULT_OK)
        finishAfterTransition()
        ToastUtils.showToast("发票申请提交成功", true)
    }

    /**
     * The failed file is found with indexOf, so the match depends on FileBean equality. If no
     * entry matches, nothing changes. Otherwise the entry is replaced and child position in group
     * 1 is redrawn.
     */
    override fun showUploadFailed(file: FileBean) {
        val position = adapter.invoiceBean.files.indexOf(file)
        if (position >= 0) {
            adapter.invoiceBean.files[position] = file
            adapter.changeChild(1, position)
        }
    }

    override fun handleUploadFile(file: FileBean) {
        adapter.handleUploadFile(file)
    }

    /**
     * The && short-circuits. When the holder returns false, the event never reaches normal
     * dispatch and the activity reports it as unhandled.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return gestureDetectorHolder.dispatchMotionEvent(
            ev,
            findViewById<IconFontTextView>(R.id.iftActionLeft),
            findViewById<IconFontTextView>(R.id.iftActionRight)
        ) && super.dispatchTouchEvent(ev)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            // The camera result is handled outside the data != null block below, because a capture
            // is read from adapter.file and needs no result intent.
            if (requestCode == REQUEST_CAMERA) {
                val file = adapter.file
                if (file != null) {
                    // checkFile may return a different file than the capture target. In that case
                    // the original is deleted and adapter.file is pointed at the returned one. The
                    // bean uses the local path as fileId, and uses an empty relationId when no
                    // project is chosen.
                    val checkedFile = PictureUtils.checkFile(this, file)
                    val bean = FileBean(
                        fileId = checkedFile.path,
                        size = checkedFile.length().toString(),
                        suffix = FileUtils.getSuffix(checkedFile),
                        fileName = checkedFile.name,
                        path = checkedFile.path,
                        relationId = adapter.invoiceBean.projectInfo?.id.orEmpty(),
                        uploadInfo = FileBean.UploadInfo(
                            path = checkedFile.path
                        )
                    )
                    presenter.onUploadFile(adapter.invoiceBean.projectInfo?.id.orEmpty(), arrayListOf(bean))
                    if (checkedFile != file) {
                        file.delete()
                        adapter.file = checkedFile
                    }
                }
            }
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                // Reselecting the same project does nothing. A new project builds a fresh bean
                // rather than editing the adapter's bean. The fresh bean has cleared receipts,
                // amounts and taxes, and its client and title are prefilled from the project
                // contact. That bean goes to presenter.checkUseApproval.
                REQUEST_PROJECT -> {
                    val projectBean = data.getParcelableExtra<ProjectBean>("project")
                    val stampBean = InvoiceBean()
                    val oldProjectId = adapter.invoiceBean.projectInfo?.id
                    if (oldProjectId != projectBean.id) {
                        stampBean.incomeRecord.clear()
                        stampBean.incomeList.clear()
                        stampBean.amount = ""
                        stampBean.taxRate = ""
                        stampBean.taxAmount = ""
                        stampBean.projectInfo = ProjectInfo(
                            projectBean.id, projectBean.name, projectBean.contact.orEmpty(),
                            "", ""
                        )
                        stampBean.client = projectBean.contact
                        stampBean.title = projectBean.contact
                        presenter.checkUseApproval(projectBean.id, stampBean)
                    }
                }
                REQUEST_INVOICE_TYPE -> {
                    val singleItemBean = data.getParcelableExtra<SingleItemBean>("single_choice")
                    // Only the picked item's id is kept, wrapped as an InvoiceType.
                    adapter.invoiceBean.type = InvoiceType(singleItemBean.id)
                    adapter.changeHeader(0)
                }
                REQUEST_APPROVAL -> {
                    // Group 0's children are removed while the old process is still set and
                    // inserted again after the swap. This order keeps the adapter's child count
                    // matching the process it shows.
                    adapter.removeChildren(0)
                    adapter.invoiceBean.approvalProcessBean = data.getParcelableExtra<ApprovalProcessBean>("process")
                    adapter.insertChildren(0)
                    adapter.changeHeader(0)
                }
                REQUEST_LINK -> {
                    val files = data.getParcelableArrayListExtra<FileBean>("files")
                    // Linked files get their id copied into fileId and are marked STATUS_SUCCESS.
                    // They go straight to the adapter without an upload.
                    files.forEach { fileBean ->
                        fileBean.fileId = fileBean.id
                        fileBean.uploadInfo.state = OptionsUploadService.STATUS_SUCCESS
                        adapter.handleLinkFile(fileBean)
                    }
                }
                REQUEST_UPLOAD -> {
                    val files = data.getParcelableArrayListExtra<FileBean>("files")
                    // The picked files are handed to the presenter for upload under the current
                    // project id, or an empty id when no project is set.
                    presenter.onUploadFile(adapter.invoiceBean.projectInfo?.id.orEmpty(), files)
                }
                REQUEST_ASSOCIATED_RECEIPTS -> {
                    val list = data.getParcelableArrayListExtra<AssociatedReceiptsBean>("selected_ids")
                    // A new receipt selection clears amount, tax rate and tax amount. It then
                    // replaces incomeList with the selected ids and incomeRecord with the selected
                    // beans, and header 0 is redrawn.
                    adapter.invoiceBean
                        .apply {
                            amount = ""
                            taxRate = ""
                            taxAmount = ""
                            incomeList.clear()
                            list.map { it.id }.forEach { id ->
                                incomeList.add(id)
                            }
                            incomeRecord = list
                        }
                    adapter.changeHeader(0)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the service binding held through the adapter's connection. This reads the lazy
        // adapter, so it is created here if it was never used.
        unbindService(adapter.connection)
    }

    override fun showError(t: Throwable?) {
        super.showError(t)
        if (t is Http400Exception) {
            // For this one server code, the server's message is shown and both receipt lists are
            // cleared, so the user must pick receipts again. Other errors get only the base
            // handling.
            if (t.code == 90016) {
                ToastUtils.showToast(t.errorMessage)
                adapter.invoiceBean.incomeList.clear()
                adapter.invoiceBean.incomeRecord.clear()
                adapter.changeHeader(0)
            }
        }
    }

    companion object {

        private const val EXTRA_PROJECT = "projectBean"

        private const val EXTRA_PROJECT_EDITABLE = "project_editable"

        private const val EXTRA_STAMP = "stampBean"

        /**
         * Starts the screen for a project. By default the project stays editable.
         */
        fun open(context: Context, projectInfo: ProjectInfo? = null, projectEditable: Boolean = true) {
            context.startActivity(getIntent(context, projectInfo, projectEditable))
        }

        /**
         * Builds the launch intent for the project path. A null projectInfo leaves the presenter
         * with no project.
         */
        fun getIntent(context: Context, projectInfo: ProjectInfo? = null, projectEditable: Boolean = true): Intent {
            return Intent(context, InvoiceEditActivity::class.java)
                .putExtra(EXTRA_PROJECT, projectInfo)
                .putExtra(EXTRA_PROJECT_EDITABLE, projectEditable)
        }

        /**
         * Builds the launch intent for the stamp path. The editable flag is omitted, so the
         * adapter reads false.
         */
        fun getIntent(context: Context, stampBean: InvoiceBean): Intent {
            return Intent(context, InvoiceEditActivity::class.java)
                .putExtra(EXTRA_STAMP, stampBean)
        }

        /**
         * Request codes for the picker screens, told apart in onActivityResult. Each must stay
         * distinct, and REQUEST_CAMERA is the only one handled without result data.
         */
        const val REQUEST_PROJECT = 1
        const val REQUEST_INVOICE_TYPE = 2
        const val REQUEST_APPROVAL = 3
        const val REQUEST_LINK = 4
        const val REQUEST_UPLOAD = 5
        const val REQUEST_CAMERA = 6
        const val REQUEST_ASSOCIATED_RECEIPTS = 7
    }
}
