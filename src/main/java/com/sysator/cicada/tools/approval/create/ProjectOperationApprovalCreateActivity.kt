/*
 * A single list form where the user requests an operation on a project. The operation code and
 * ProjectInfo come from the Intent built by open. One lazily built approval bean is edited by the
 * adapter and handed to the presenter at creation, so both see the same data. The presenter calls
 * back through the View methods to set the reason, the process, the files and whether a process is
 * required. The ensure button checks the bean and submits it, and on success the activity returns
 * RESULT_OK with the operation code.
 */
package com.sysator.cicada.tools.approval.create

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.singleClick
import com.sysator.cicada.task.upload.OptionsUploadService
import com.sysator.cicada.tools.approval.process.ApprovalProcessBean
import com.sysator.cicada.tools.finance.contract.create.ProjectInfo
import com.sysator.cicada.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_recycler_view.*

/** Requests an archive (2) / stop (3) / activate (4) / delete (5) of a project; returns "operation". */
class ProjectOperationApprovalCreateActivity :
    PresenterActivity<ProjectOperationApprovalCreateContract.Presenter>(),
    ProjectOperationApprovalCreateContract.View {

    companion object {
        private const val EXTRA_OPERATION = "operation"
        private const val EXTRA_PROJECT = "projectInfo"

        fun open(context: Context, operation: Int, projectInfo: ProjectInfo): Intent =
            Intent(context, ProjectOperationApprovalCreateActivity::class.java)
                .putExtra(EXTRA_OPERATION, operation)
                .putExtra(EXTRA_PROJECT, projectInfo)
    }

    private val approval by lazy {
        // Throws if the project extra is absent; a missing operation reads as 0.
        ProjectOperationBean(intent.getParcelableExtra<ProjectInfo>(EXTRA_PROJECT)!!, intent.getIntExtra(EXTRA_OPERATION, 0))
    }
    // The adapter gets the same bean instance the presenter receives, so form edits are visible at
    // submit.
    private val adapter by lazy { ProjectOperationApprovalAdapter(this).also { it.approval = approval } }

    override fun getContentViewLayoutId() = R.layout.activity_recycler_view

    override fun createPresenter(): ProjectOperationApprovalCreateContract.Presenter =
        ProjectOperationApprovalCreatePresenter(this, ProjectOperationApprovalCreateModule(), approval)

    override fun initView() {
        iftActionLeft.setIcon(0, 14, R.string.icon_close)
        iftActionLeft.singleClick { onBackPressed() }
        iftTitle.text = "${approval.operationName}申请"
        iftActionRight.setIcon(0, 18, R.string.icon_ensure)
        iftActionRight.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
        iftActionRight.singleClick {
            // The remark is copied into approval when its field loses focus.
            currentFocus?.clearFocus()
            // The checks run in order and stop at the first failure: reason, then process (only
            // when useApproval is set), then uploads.
            if (approval.reasonInfo == null) {
                // Sets the flag, then refreshes header 0 so it can show the missing reason.
                adapter.isReasonEmpty = true
                adapter.changeHeader(0)
                ToastUtils.showToast("请选择${approval.operationName}原因")
                return@singleClick
            }
            if (adapter.useApproval && approval.approvalProcessBean == null) {
                adapter.isApprovalEmpty = true
                adapter.changeHeader(0)
                ToastUtils.showToast("请选择审批流程")
                return@singleClick
            }
            // Files in states below STATUS_ERROR count as still uploading; errored files and later
            // states do not block the submit.
            if (approval.files.any { it.uploadInfo.state < OptionsUploadService.STATUS_ERROR }) {
                ToastUtils.showToast("正在上传文件，请稍候")
                return@singleClick
            }
            presenter.onCreateApproval(approval)
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is passed on whatever its code, with resultCode before requestCode, unlike
        // this method's own order.
        presenter.onResult(resultCode, requestCode, data)
    }

    override fun showReasonSelected(reason: ReasonInfo) {
        approval.reasonInfo = reason
        adapter.changeHeader(0)
    }

    override fun handleUploadFile(file: FileBean) = adapter.handleUploadFile(file)

    override fun handleLinkFile(file: FileBean) = adapter.handleLinkFile(file)

    override fun showUploadFailed(file: FileBean) {
        // Only a file still in the list refreshes its row; child index i in group 1 matches
        // files[i].
        approval.files.indexOf(file).takeIf { it >= 0 }?.let { adapter.changeChild(1, it) }
    }

    override fun showUseApproval(useApproval: Boolean) {
        // Only stores the flag, which the submit check reads later.
        adapter.useApproval = useApproval
    }

    override fun showApprovalProcessSelected(approvalProcess: ApprovalProcessBean) {
        // Group 0's children are removed before the process changes and inserted again after, so
        // the adapter's counts follow the bean.
        adapter.removeChildren(0)
        approval.approvalProcessBean = approvalProcess
        adapter.insertChildren(0)
        adapter.changeHeader(0)
    }

    override fun showApprovalCreated(useApproval: Boolean) {
        setResult(Activity.RESULT_OK, Intent().putExtra("operation", approval.operation))
        finishAfterTransition()
    }
}
