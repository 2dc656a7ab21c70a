/*
 * A form screen for entering a payment-received (收款) record and submitting it through a presenter,
 * shown as a three-column RecyclerView grid. The presenter is built from intent extras and pushes
 * the title, initial data and approval requirement back through the View callbacks. Picker results
 * arriving in onActivityResult are written into adapter.receiptBean, which is the one mutable
 * model the activity, adapter and presenter calls all share, and header 0 is then refreshed. File
 * uploads start via presenter.onUploadFile, and their progress returns through handleUploadFile
 * and showUploadFailed. The confirm button checks the fields in a fixed order before calling
 * presenter.onCreate.
 */
package com.sysator.cicada.tools.finance.receipt.create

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
import com.sysator.cicada.base.exception.Http400Exception
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.FileBean.UploadInfo
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.singleClick
import com.sysator.cicada.task.upload.OptionsUploadService
import com.sysator.cicada.tools.approval.process.ApprovalProcessBean
import com.sysator.cicada.tools.finance.contract.create.ProjectInfo
import com.sysator.cicada.tools.finance.receipt.AssociatedInvoiceBean
import com.sysator.cicada.tools.finance.receipt.ReceiptBean
import com.sysator.cicada.tools.finance.single.SingleItemBean
import com.sysator.cicada.utils.FileUtils
import com.sysator.cicada.utils.PictureUtils
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.TitleAndMessageDialog
import com.sysator.cicada.view.iconfont.IconFontTextView
import kotlinx.android.synthetic.main.activity_recycler_view.*
import java.io.File

class ReceiptEditActivity : PresenterActivity<ReceiptEditContract.Presenter>(), ReceiptEditContract.View {

    /**
     * 手势识别持有者
     */
    private val gestureDetectorHolder: GestureDetectorHolder by lazy { GestureDetectorHolder(this) }

    /**
     * Normal dispatch runs only when the gesture holder returns true, because && short-circuits; a
     * false result swallows the event entirely, including taps on the two action buttons.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return gestureDetectorHolder.dispatchMotionEvent(ev, iftActionLeft, iftActionRight)
                && super.dispatchTouchEvent(ev)
    }

    /**
     * Either extra may be null: the project-based getIntent omits the receipt, and the
     * receipt-based one omits the project.
     */
    override fun createPresenter(): ReceiptEditContract.Presenter {
        return ReceiptEditPresenter(
            this,
            ReceiptEditModule(),
            intent.getParcelableExtra(EXTRA_PROJECT),
            intent.getParcelableExtra(EXTRA_RECEIPT)
        )
    }

    override fun getContentViewLayoutId(): Int = R.layout.activity_recycler_view

    /**
     * The editable flag falls back to false when the extra is absent, which is the case for the
     * receipt-based getIntent, while open and the project-based getIntent default it to true.
     */
    private val adapter by lazy { ReceiptEditAdapter(this, intent.getBooleanExtra(EXTRA_PROJECT_EDITABLE, false)) }

    /**
     * The lookup relies on FileBean equality. If the file is no longer in the list, for example
     * because it was removed meanwhile, nothing is updated. Otherwise the failed bean replaces the
     * old one and the child at that index under group 1 is rebound.
     */
    override fun showUploadFailed(file: FileBean) {//上传失败
        val index: Int = adapter.receiptBean.files.indexOf(file)
        if (index >= 0) {
            adapter.receiptBean.files[index] = file
            adapter.changeChild(1, index)
        }
    }

    override fun handleUploadFile(file: FileBean) {
        adapter.handleUploadFile(file)
    }

    override fun onBackPressed() {
        // The dialog is shown only when the presenter reports unsaved changes. The positive button
        // closes the screen and the negative one just dismisses the dialog.
        if (presenter.isReceiptChanged(adapter.receiptBean)) {//此时取消才进行提示
            TitleAndMessageDialog
                .newInstance("提示", "未保存的信息将丢失，确认取消？", "确定", "取消")
                .setOnClickListener { _, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // This calls the activity's super directly, so closing does not run the
                        // change check again.
                        super.onBackPressed()
                        ToastUtils.showToast("已取消提交收款")
                    }
                }
                .show(supportFragmentManager, null)
        } else {
            super.onBackPressed()
        }
    }

    override fun initView() {
        iftActionLeft.setIcon(0, 14, R.string.icon_close)
        iftActionLeft.singleClick { onBackPressed() }

        iftTitle.text = "收款登记"

        iftActionRight.setIcon(0, 18, R.string.icon_ensure)
        iftActionRight.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
        // The checks run in this order: project, receipt type, payment method, amount, non-zero
        // amount, approval process, pending uploads. The first failure sets its error flag,
        // refreshes header 0, shows a toast and stops. The flags are never cleared here.
        iftActionRight.singleClick {
            val projectId = adapter.receiptBean.projectId
            if (projectId == null) {
                adapter.isProjectError = true
                adapter.changeHeader(0)
                ToastUtils.showToast("请选择项目")
                return@singleClick
            }

            val useType = adapter.receiptBean.useType
            if (useType == null) {
                adapter.isReceiptsTypesError = true
                adapter.changeHeader(0)
                ToastUtils.showToast("请选择收款类型")
                return@singleClick
            }

            val incomeType = adapter.receiptBean.incomeType
            if (incomeType == null) {
                adapter.isPayTypeError = true
                adapter.changeHeader(0)
                ToastUtils.showToast("请选择支付方式")
                return@singleClick
            }

            val incomeMoney = adapter.receiptBean.incomeMoney

            if (incomeMoney.isNullOrEmpty()) {
                adapter.isAmountError = true
                adapter.changeHeader(0)
                ToastUtils.showToast("请输入收款金额")
                return@singleClick
            }

            // An amount like "0" or "0.00" parses to 0.0 and is rejected. An unparsable text such
            // as "abc" throws NumberFormatException, which is swallowed, so submission continues.
            try {
                if (adapter.receiptBean.incomeMoney?.toDouble() == 0.0) {
                    adapter.isAmountError = true
                    adapter.changeHeader(0)
                    ToastUtils.showToast("收款金额不能为零")
                    return@singleClick
                }
            } catch (e: Exception) {
                //金额无法解析时不作处理
            }

            val useApproval = adapter.useApproval

            // An approval process is required only after the presenter has enabled useApproval
            // through showUseApproval.
            if (useApproval && adapter.receiptBean.approvalProcessBean == null) {
                adapter.isApprovalError = true
                adapter.changeHeader(0)
                ToastUtils.showToast("请选择审批流程")
                return@singleClick
            }

            val files = adapter.receiptBean.files

            // Linked files are set to STATUS_SUCCESS when picked, so they pass this check, while
            // camera or picker uploads block submission until they finish or fail.
            val anyUnCopy = files.any { it.uploadInfo.state < OptionsUploadService.STATUS_ERROR }
            if (anyUnCopy) {
                ToastUtils.showToast("正在上传文件，请稍候")
                return@singleClick
            }

            presenter.onCreate(adapter.receiptBean)
        }

        // Must match the full-width span of 3 returned by ReceiptEditSpanSizeLookup, so that three
        // upload option cells of span 1 fill one row.
        val spanCount = 3

        val layoutManager = GridLayoutManager(this, spanCount)
        layoutManager.spanSizeLookup = ReceiptEditSpanSizeLookup()
        recyclerView.layoutManager = layoutManager
        recyclerView.setBackgroundColor(Color.WHITE)
        recyclerView.adapter = adapter

        // The dip values are converted to pixels once, here, for the grid spacing.
        val receiptEditDecoration = ReceiptEditDecoration()
        receiptEditDecoration.spanSize = 1
        receiptEditDecoration.startAndEndDecoration = WindowUtils.dip2Px(14f)
        receiptEditDecoration.horizontalMiddleDecoration = WindowUtils.dip2Px(51.7f)
        receiptEditDecoration.verticalMiddleDecoration = WindowUtils.dip2Px(20f)

        recyclerView.addItemDecoration(receiptEditDecoration)

        // Fills the area below the last adapter item with the window background color, so the
        // unused space under the form differs from the white list background.
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {

            val paint = Paint().apply {
                color =
                    ContextCompat.getColor(this@ReceiptEditActivity, R.color.colorWindowBackground)
            }

            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                // Scans the children from the last one backwards and stops at the first match. If
                // the last item is not laid out on screen, nothing is drawn.
                for (i in parent.childCount - 1 downTo 0) {
                    val childAt = parent.getChildAt(i)
                    val itemCount = parent.adapter?.itemCount ?: continue

                    // With 10 items, only the child at layout position 9 satisfies 9 + 1 == 10.
                    if (itemCount == (childAt.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition + 1) {
                        c.drawRect(
                            0f,
                            childAt.bottom.toFloat(),
                            parent.width.toFloat(),
                            parent.bottom.toFloat(),
                            paint
                        )
                        break
                    }
                }
            }
        })


        // Adds a 1px gap under each upload option cell, and paints a white strip under each
        // process item.
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.WHITE
                style = Paint.Style.FILL
            }

            val bounds = Rect()


            override fun getItemOffsets( //间距。
                outRect: Rect, view: View, parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val adapter = this@ReceiptEditActivity.adapter

                // View types here are layout resource ids, so a type is compared against R.layout
                // values.
                if (adapter.getItemViewType((view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition) == R.layout.item_comment_option_upload) {
                    outRect.set(0, 0, 0, 1)
                }
            }

            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                val childCount = parent.childCount
                for (i in 0 until childCount) {
                    val child = parent.getChildAt(i)
                    val holder = parent.findContainingViewHolder(child) ?: continue
                    if (holder.itemViewType == R.layout.item_project_perfect_process) {
                        //画间隔
                        parent.getDecoratedBoundsWithMargins(child, bounds)

                        // getDecoratedBoundsWithMargins supplies the decorated bottom. Overriding
                        // left, top and right limits the rectangle to the gap between the child's
                        // bottom and that decorated bottom, starting 14dp from the left.
                        bounds.left = WindowUtils.dip2Px(14f)
                        bounds.top = child.bottom
                        bounds.right = child.right

                        c.drawRect(bounds, paint)
                    }
                }
            }

        })
    }

    /**
     * The value is read later by the confirm button's approval check.
     */
    override fun showUseApproval(useApproval: Boolean) { //是否使用审批流程
        adapter.useApproval = useApproval
    }

    /**
     * RESULT_OK is set before finishing so that it reaches the caller.
     */
    override fun showCreateSuccess() {
        setResult(Activity.RESULT_OK)
        finishAfterTransition()
        ToastUtils.showToast("收款申请提交成功", true)
    }

    override fun showTitle(title: String) { //显示标题
        iftTitle.text = title
    }

    override fun showReceiptBean(initReceiptBean: ReceiptBean) { //显示收款数据
        adapter.receiptBean = initReceiptBean
    }

    /**
     * For error code 90016, both invoice collections are cleared together, so the id list and the
     * records stay consistent. The header is then rebound.
     */
    override fun showError(t: Throwable?) {
        super.showError(t)
        if (t is Http400Exception) {
            if (t.code == 90016) {
                ToastUtils.showToast(t.errorMessage)
                adapter.receiptBean.invoiceList.clear()
                adapter.receiptBean.invoiceRecord.clear()
                adapter.changeHeader(0)
            }
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // The camera branch does not need data, because the photo path was kept in adapter.file
        // before the camera was launched. When no project has been chosen, the project id falls
        // back to "".
        if (Activity.RESULT_OK == resultCode) {//拍照回调处理
            if (REQUEST_CAMERA == requestCode) {
                val file: File? = adapter.file
                if (file != null) {
                    val file2 = PictureUtils.checkFile(this@ReceiptEditActivity, file)
                    presenter.onUploadFile(
                        adapter.receiptBean.projectId ?: "",
                        arrayListOf(
                            FileBean(
                                filePath = file2.path,
                                fileSize = file2.length().toString(),
                                fileExt = FileUtils.getSuffix(file2),
                                projectId = adapter.receiptBean.projectId ?: "",
                                fileName = file2.name,
                                fileUrl = file2.path,
                                uploadInfo = UploadInfo(
                                    localPath = file2.path
                                )
                            )
                        )
                    )
                    // When checkFile returned a different File (compared by path), the original is
                    // deleted and adapter.file points to the file that was uploaded.
                    if (file2 != file) {
                        file.delete()
                        adapter.file = file2
                    }
                }
            }
        }

        // The camera result was already handled above, and REQUEST_CAMERA matches no branch in
        // this block.
        if (resultCode == Activity.RESULT_OK &&  data != null) {
            when (requestCode) {
                REQUEST_PROJECT -> {
                    //选择项目
                    val extra = data.getParcelableExtra<ProjectBean>("project")
                    // The project is not written here; the presenter receives its id and name and
                    // decides the approval requirement.
                    presenter.checkUseApproval(extra.id, extra.name)
                }

                REQUEST_RECEIPTS_TYPE -> {
                    //选择收款类型
                    val extra = data.getParcelableExtra<SingleItemBean>("single_choice")
                    adapter.receiptBean.useType = extra.id
                    adapter.receiptBean.useName = extra.name
                    adapter.changeHeader(0)
                }

                REQUEST_PAY_TYPE -> {
                    //选择支付方式
                    val extra = data.getParcelableExtra<SingleItemBean>("single_choice")
                    // The picker id is stored as an Int for incomeType, whereas useType keeps the
                    // id unchanged.
                    adapter.receiptBean.incomeType = extra.id.toInt()
                    adapter.changeHeader(0)
                }

                REQUEST_APPROVAL -> {
                    //选择审批流程
                    val extra = data.getParcelableExtra<ApprovalProcessBean>("process")
                    // The old process's children are removed before the bean is swapped and
                    // reinserted after it. This way each adapter notification counts the children
                    // of the process that is current at that moment.
                    adapter.removeChildren(0)
                    adapter.receiptBean.approvalProcessBean = extra
                    adapter.insertChildren(0)
                    adapter.changeHeader(0)
                }

                REQUEST_UPLOAD -> {
                    //上传文件回调
                    val parcelableArrayListExtra =
                        data.getParcelableArrayListExtra<FileBean>("files")

                    presenter.onUploadFile(adapter.receiptBean.projectId ?: "",
                        parcelableArrayListExtra)
                }

                REQUEST_LINK -> {
                    //关联文件
                    val extra: ArrayList<FileBean> =
                        data.getParcelableArrayListExtra("files")

                    // Each linked file gets fileId copied from id and is marked STATUS_SUCCESS, so
                    // it passes the pending-upload check on confirm.
                    extra.forEach {
                        it.fileId = it.id
                        it.uploadInfo.state = OptionsUploadService.STATUS_SUCCESS
                        adapter.handleLinkFile(it)
                    }
                }

                REQUEST_ASSOCIATE_INVOICE -> { //选取的发票文件
                    val extra = data.getParcelableArrayListExtra<AssociatedInvoiceBean>("selected_ids")

                    // The old selection and amount are cleared. The empty amount then fails the
                    // confirm check until a new one is entered.
                    adapter.receiptBean.invoiceRecord.clear()
                    adapter.receiptBean.invoiceList.clear()
                    adapter.receiptBean.incomeMoney = ""

                    // invoiceList receives the ids in the same order as the records stored in
                    // invoiceRecord.
                    extra.forEach {
                        adapter.receiptBean.invoiceList.add(it.id)
                    }

                    adapter.receiptBean.invoiceRecord = extra

                    adapter.changeHeader(0)
                }
            }
        }
    }

    /**
     * The request codes 1 to 8 are distinct and route each picker result in onActivityResult.
     * Unlike the extra keys, they are public.
     */
    companion object {
        private const val EXTRA_PROJECT = "projectBean"
        private const val EXTRA_PROJECT_EDITABLE = "project_editable"
        private const val EXTRA_RECEIPT = "receipt"

        const val REQUEST_RECEIPTS_TYPE = 2 //选择收款类型
        const val REQUEST_PAY_TYPE = 3 //选择支付方式
        const val REQUEST_APPROVAL = 4 //选择审批流程
        const val REQUEST_UPLOAD = 5 //上传文件回调
        const val REQUEST_CAMERA = 6 //拍照回调
        const val REQUEST_LINK = 7 //关联文件回调
        const val REQUEST_PROJECT = 1 //选择项目回调
        const val REQUEST_ASSOCIATE_INVOICE = 8 //关联发票回调

        /**
         * Starts the screen without asking for a result. getIntent returns the same intent for
         * callers that start it themselves.
         */
        fun open(context: Context, projectInfo: ProjectInfo? = null, projectEditable: Boolean = true) {
            context.startActivity(getIntent(context, projectInfo, projectEditable))
        }

        fun getIntent(context: Context, projectInfo: ProjectInfo? = null, projectEditable: Boolean = true): Intent {
            return Intent(context, ReceiptEditActivity::class.java)
                .putExtra(EXTRA_PROJECT, projectInfo)
                .putExtra(EXTRA_PROJECT_EDITABLE, projectEditable)
        }

        /**
         * Only the receipt is carried, so the project-editable extra is absent and the adapter
         * receives false.
         */
        fun getIntent(context: Context, receiptBean: ReceiptBean): Intent {
            return Intent(context, ReceiptEditActivity::class.java)
                .putExtra(EXTRA_RECEIPT, receiptBean)
        }
    }

    /**
     * Adds nothing to EditGridDecoration. Its spacing values are set in initView.
     */
    private class ReceiptEditDecoration : EditGridDecoration()

    // Upload options share one row; every other item takes the full width.
    private inner class ReceiptEditSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
        /**
         * For example, three consecutive upload option items share one row of three spans, while a
         * header item takes all three spans.
         */
        override fun getSpanSize(position: Int) = if (adapter.getItemViewType(position) == R.layout.item_comment_option_upload) 1 else 3
    }
}
