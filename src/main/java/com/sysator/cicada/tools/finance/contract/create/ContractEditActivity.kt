/*
 * Edits a contract in a three-column RecyclerView grid whose rows are built by ContractEditAdapter
 * from a shared ContractBean. The presenter fills that bean and the screen state through init,
 * showTitle and showUseApproval. Picker screens return their results through onActivityResult,
 * which writes them into adapter.contractBean and refreshes the affected rows. The confirm button
 * checks the bean and passes it to presenter.onSubmit, and the presenter reports back through
 * showCreateComplete, handleUploadFile and showUploadFailed. Leaving with unsaved changes asks for
 * confirmation first.
 */
package com.sysator.cicada.tools.finance.contract.create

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
import com.sysator.cicada.singleClick
import com.sysator.cicada.task.upload.OptionsUploadService
import com.sysator.cicada.tools.approval.create.CaseNumberInfo
import com.sysator.cicada.tools.approval.process.ApprovalProcessBean
import com.sysator.cicada.tools.finance.single.SingleItemBean
import com.sysator.cicada.utils.FileUtils
import com.sysator.cicada.utils.PictureUtils
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.TitleAndMessageDialog
import kotlinx.android.synthetic.main.activity_recycler_view.*

class ContractEditActivity : PresenterActivity<ContractEditContract.Presenter>(),
    ContractEditContract.View {

    companion object {

        /**
         * Request codes that onActivityResult uses to tell apart the screens that return a result
         * here; REQUEST_CAMERA is handled before the general switch.
         */
        const val REQUEST_PAYMENT = 1
        const val REQUEST_AGENCY_MODE = 2
        const val REQUEST_APPROVAL = 3
        const val REQUEST_LINK = 4
        const val REQUEST_UPLOAD = 5
        const val REQUEST_CAMERA = 6

        const val KEY_AUTO_NUMBER = 21

        /**
         * Starts the screen from a project; createPresenter reads this under the "project" key,
         * and the "contractBean" extra is then absent and read as null.
         */
        fun getIntent(context: Context, projectInfo: ProjectInfo): Intent {
            return Intent(context, ContractEditActivity::class.java)
                .putExtra("project", projectInfo)

        }

        /**
         * Starts the screen on an existing contract under the "contractBean" key, so the "project"
         * extra is read as null.
         */
        fun getIntent(context: Context, contractBean: ContractBean): Intent {
            return Intent(context, ContractEditActivity::class.java)
                .putExtra("contractBean", contractBean)
        }
    }

    // Created lazily on the first touch event that dispatchTouchEvent handles.
    private val gestureDetectorHolder by lazy { GestureDetectorHolder(this) }

    // Holds the contract being edited; every view callback and result handler reads and writes
    // adapter.contractBean.
    private val adapter by lazy {
        ContractEditAdapter(this)
    }

    override fun getContentViewLayoutId() = R.layout.activity_recycler_view

    override fun initView() {
        iftActionLeft.setIcon(0, 14, R.string.icon_close)
        iftActionLeft.singleClick { onBackPressed() }
        // Default title, which showTitle may replace once the presenter has loaded its data.
        iftTitle.text = "新建合同"

        iftActionRight.setIcon(0, 18, R.string.icon_ensure)
        iftActionRight.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
        iftActionRight.singleClick {

            // The checks run in this order and stop at the first failure: name, client, approval
            // process, amount, then pending uploads. Each field failure sets the adapter's error
            // flag and refreshes header 0 so that the field is redrawn in its error state.
            if (adapter.contractBean.name.isEmpty()) {
                adapter.isNameError = true
                adapter.changeHeader(0)
                ToastUtils.showToast("请输入合同名称")
                return@singleClick
            }

            if (adapter.contractBean.client.isEmpty()) {
                adapter.isClientError = true
                adapter.changeHeader(0)
                ToastUtils.showToast("请输入委托方")
                return@singleClick
            }

            if (adapter.useApproval && adapter.contractBean.approvalProcessBean == null) {
                adapter.isApprovalError = true
                adapter.changeHeader(0)
                ToastUtils.showToast("请选择审批流程")
                return@singleClick
            }

            // Only an amount that parses to zero or less blocks here; a null or non-numeric amount
            // throws, the empty catch swallows it, and the checks go on.
            try {
                if (adapter.contractBean.amount!!.toDouble() <= 0) {
                    ToastUtils.showToast("合同金额不能为零")
                    return@singleClick
                }
            } catch (e: Exception) {
            }

            // Any attachment still uploading blocks submission. Linked files are set to
            // STATUS_SUCCESS, so they never block.
            if (adapter.contractBean.attachments.any { it.uploadInfo.state < OptionsUploadService.STATUS_ERROR }) {
                ToastUtils.showToast("正在上传文件，请稍候")
                return@singleClick
            }

            presenter.onSubmit(adapter.contractBean)
        }

        // Three spans per row; the lookup below sets how many spans each view type takes.
        recyclerView.layoutManager = GridLayoutManager(this, 3)?.apply {
            spanSizeLookup = ContractEditSpanSizeLookup()
        }
        recyclerView.setBackgroundColor(Color.WHITE)
        recyclerView.addItemDecoration(
            ContractEditDecoration().apply {
                // Grid spacing in dp, turned into pixels with WindowUtils.dip2Px.
                spanSize = 1
                setStartAndEndDecoration(
                    WindowUtils.dip2Px(14f),
                )
                setHorizontalMiddleDecoration(
                    WindowUtils.dip2Px(51.7f),
                )
                setVerticalMiddleDecoration(
                    WindowUtils.dip2Px(20f),
                )
            }
        )
        // Fills the space below the last adapter item, down to the bottom of the RecyclerView,
        // with the window background color so that the white list background does not show there.
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {

            val paint = Paint().apply {
                color = ContextCompat.getColor(this@ContractEditActivity, R.color.colorWindowBackground)
            }

            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                // Walks the attached children from last to first and stops after drawing once; if
                // no attached child holds the last position, nothing is drawn. Example: with
                // itemCount 8, only the child at layout position 7 triggers the fill.
                for (i in parent.childCount - 1 downTo 0) {
                    val child = parent.getChildAt(i)
                    // With no adapter attached, every child is skipped.
                    val count = parent.adapter?.itemCount ?: continue
                    val index = (child.layoutParams as RecyclerView.LayoutParams)
                        .viewLayoutPosition
                    if (count == index + 1) {
                        c.drawRect(
                            0f, child.bottom.toFloat(),
                            parent.width.toFloat(),
                            parent.bottom.toFloat(), paint
                        )
                        return
                    }
                }
            }
        })
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {

            val bounds = Rect()
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.WHITE
                style = Paint.Style.FILL
            }

            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Gives each upload-option cell a 1 px gap below it.
                if (adapter.getItemViewType((view.layoutParams as RecyclerView.LayoutParams)
                        .viewLayoutPosition) ==
                    R.layout.item_comment_option_upload
                ) {
                    outRect.set(0, 0, 0, 1)
                }
            }

            // Under each process row, paints white from 14 dp in to the child's right edge,
            // between the child's bottom and the bottom of its decorated bounds, which covers the
            // decoration area under that row.
            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                val childCount = parent.childCount
                for (i in 0 until childCount) {
                    val child: View = parent.getChildAt(i)
                    val holder = parent.findContainingViewHolder(child)
                    if (holder?.itemViewType == R.layout.item_project_perfect_process) {
                        parent.getDecoratedBoundsWithMargins(child, bounds)
                        bounds.left = WindowUtils.dip2Px(14f).toInt()
                        bounds.top = child.bottom
                        bounds.right = child.right
                        c.drawRect(bounds, paint)
                    }
                }
            }
        })
        recyclerView.adapter = adapter
    }

    // Exactly one of the two extras is set, depending on which getIntent overload started the
    // screen.
    override fun createPresenter() = ContractEditPresenter(
        this,
        ContractEditModule(),
        intent.getParcelableExtra("project"),
        intent.getParcelableExtra("contractBean")
    )

    override fun init(contractBean: ContractBean) {
        adapter.contractBean = contractBean
    }

    override fun showTitle(title: String) {
        iftTitle.text = title
    }

    override fun showUseApproval(useApproval: Boolean) {
        adapter.useApproval = useApproval
    }

    // Returns RESULT_OK to the caller before finishing.
    override fun showCreateComplete() {
        setResult(Activity.RESULT_OK)
        finishAfterTransition()
        ToastUtils.showToast("提交合同成功", true)
    }

    // Finds the attachment by equality; if it is no longer in the list (index -1), nothing
    // changes. Otherwise it replaces the stored entry and redraws that child of group 1.
    override fun showUploadFailed(file: FileBean) {
        val index = adapter.contractBean.attachments.indexOf(file)
        if (index >= 0) {
            adapter.contractBean.attachments[index] = file
            adapter.changeChild(1, index)
        }
    }

    override fun handleUploadFile(file: FileBean) {
        adapter.handleUploadFile(file)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A camera result is handled whatever data holds. REQUEST_CAMERA has no branch in the
        // switch below, so it is handled once.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CAMERA) {
            // adapter.file is the file the camera wrote to; with none set, the result is ignored.
            adapter.file?.let { file ->
                val uploadFile = PictureUtils.checkFile(this, file)

                val sourcePath = uploadFile.path
                val fileSize = uploadFile.length().toString()
                val fileType = FileUtils.getSuffix(uploadFile)
                // The contract id is passed to FileBean as its businessType.
                val id = adapter.contractBean.id
                val originalFileName = uploadFile.name
                val originalFileAddress = uploadFile.path
                val fileAddress = uploadFile.path
                val fileBean = FileBean(
                    originalFileSize = fileSize,
                    originalFileType = fileType,
                    originalFileName = originalFileName,
                    originalFileAddress = originalFileAddress,
                    businessType = id,
                    fileName = sourcePath,
                    uploadInfo = FileBean.UploadInfo(uploadProgress = fileAddress)
                )
                presenter.onUploadFile(
                    adapter.contractBean.projectInfo?.id ?: "",
                    arrayListOf(fileBean)
                )

                // Deletes the original capture only after its replacement has been queued for
                // upload.
                if (uploadFile != file) {
                    file.delete()
                    adapter.file = uploadFile
                }
            }
        }

        if (resultCode == Activity.RESULT_OK && data != null) {

            when (requestCode) {
                // Keeps fixedAmount and percentage only when the chosen payment method id is "3";
                // any other id clears both, so values entered for that method do not survive a
                // change of method.
                REQUEST_PAYMENT -> {
                    val p =
                        data.getParcelableExtra<SingleItemBean>("single_choice")
                    adapter.contractBean.paymentMethod = PaymentMethodInfo(p.id)
                    if (p.id != "3") {
                        adapter.contractBean.fixedAmount = null
                        adapter.contractBean.percentage = null
                    }
                    adapter.changeHeader(0)
                }

                // Keeps fixedAmount only for agency mode id "1" and clears it for any other id.
                REQUEST_AGENCY_MODE -> {
                    val p =
                        data.getParcelableExtra<SingleItemBean>("single_choice")
                    adapter.contractBean.agencyMode = AgencyModeInfo(p.id)
                    if (p.id != "1") {
                        adapter.contractBean.fixedAmount = null
                    }
                    adapter.changeHeader(0)
                }

                // The old process's rows are removed before the bean's process is replaced, and
                // the new rows are inserted after it.
                REQUEST_APPROVAL -> {
                    adapter.removeChildren(0)
                    adapter.contractBean.approvalProcessBean =
                        data.getParcelableExtra<ApprovalProcessBean>("process")
                    adapter.insertChildren(0)
                    adapter.changeHeader(0)
                }

                REQUEST_LINK -> {
                    val list = data.getParcelableArrayListExtra<FileBean>("files")
                    list.forEach {
                        // Linked files are already stored, so they take their id as fileId and a
                        // final state without an upload.
                        it.fileId = it.id
                        it.uploadInfo.state = OptionsUploadService.STATUS_SUCCESS
                        adapter.handleLinkFile(it)
                    }
                }

                REQUEST_UPLOAD -> {
                    val list = data.getParcelableArrayListExtra<FileBean>("files")
                    // Gallery uploads, like camera uploads, are keyed by the project id, or ""
                    // when there is no project.
                    presenter.onUploadFile(
                        adapter.contractBean.projectInfo?.id ?: "",
                        list
                    )
                }

                // Stores the case number chosen on the numbering screen.
                KEY_AUTO_NUMBER -> {
                    adapter.contractBean.caseNumberInfo =
                        data.getParcelableExtra<CaseNumberInfo>("new_select_auto_number")
                    adapter.changeHeader(0)
                }
            }
        }

    }

    // Leaves at once when the presenter reports no changes; otherwise it asks first and leaves
    // only when the positive button (which -1) is pressed.
    override fun onBackPressed() {
        if (presenter.isContractChanged(adapter.contractBean)) {
            TitleAndMessageDialog.newInstance(
                "提示", "未保存的信息将丢失，确认取消？",
                "确定", "取消"
            ).setOnClickListener(
                DialogInterface.OnClickListener { _, which ->
                    if (which == -1) {
                        super.onBackPressed()
                        ToastUtils.showToast("已取消提交合同")
                    }
                }
            ).show(supportFragmentManager, null)
        } else {
            super.onBackPressed()
        }
    }

    // Because of && short-circuiting, the event reaches super.dispatchTouchEvent only when the
    // gesture holder returns true.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return gestureDetectorHolder
            .dispatchMotionEvent(ev, iftActionLeft) && super.dispatchTouchEvent(ev)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unbinds the service connection that the adapter holds when the screen is destroyed.
        unbindService(adapter.connection)
    }

    private class ContractEditDecoration : EditGridDecoration()

    // Upload options share one row; every other item takes the full width.
    private inner class ContractEditSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
        /**
         * Example: three upload options in a row take 1 + 1 + 1 spans and share one row, while a
         * process row takes all 3 spans on its own.
         */
        override fun getSpanSize(position: Int) = if (adapter.getItemViewType(position) == R.layout.item_comment_option_upload) 1 else 3
    }
}
