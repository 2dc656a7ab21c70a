/*
 * Drives the screen for creating an approval for a project operation. subscribe asks the module
 * whether this project's operation needs approval, stores the answer and shows it.
 * onCreateApproval can only act once that answer has arrived: it then creates an approval or runs
 * the operation directly. onResult takes results from the reason, approval process, upload and
 * link pickers by request code. Uploads fetch a callback per file, fill in the file's upload info
 * and pass the file to the view.
 */
package com.sysator.cicada.tools.approval.create

import android.app.Activity
import android.content.Intent
import android.util.Base64
import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.UploadCallbackBean
import com.sysator.cicada.task.upload.OptionsUploadService
import com.sysator.cicada.tools.approval.process.ApprovalProcessBean
import org.json.JSONException
import org.json.JSONObject

class ProjectOperationApprovalCreatePresenter(
        view: ProjectOperationApprovalCreateContract.View,
        module: ProjectOperationApprovalCreateContract.Module,
        private val approval: ProjectOperationBean
) : BasePresenterImpl<ProjectOperationApprovalCreateContract.View, ProjectOperationApprovalCreateContract.Module>(view, module),
        ProjectOperationApprovalCreateContract.Presenter {
    /**
     * Stays false until subscribe() delivers a result; onCreateApproval called before then asks
     * again and does not operate.
     */
    private var useApproval = false

    /**
     * Set true only in subscribe's onNext. Needed apart from useApproval because false there is
     * also a valid answer; this flag alone tells whether the check has finished.
     */
    private var approvalChecked = false

    override fun subscribe() {
        val dispose = object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                useApproval = t
                approvalChecked = true
                view.showUseApproval(t)
            }

        }
        addDisposable(dispose)
        // approvalTypeForProcess throws IllegalArgumentException for operation codes outside 2 to
        // 5, so an unknown operation fails here, before any request is sent.
        module.useApproval(
                approval.projectInfo.id,
                approval.approvalTypeForProcess,
                dispose
        )
    }

    /**
     * Takes resultCode before requestCode. Cancelled results and results with no Intent are
     * dropped before dispatch.
     */
    override fun onResult(resultCode: Int, requestCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (data == null) {
            return
        }
        when (requestCode) {
            REQUEST_REASON -> {//选择登记事由

                data.run {
                    val reasonId = getStringExtra("reasonId")
                    val reasonName = getStringExtra("reasonName")
                    // A selection is shown only when reasonId is present; otherwise the view's
                    // current reason is left alone.
                    if (reasonId != null) {
                        view.showReasonSelected(ReasonInfo(reasonId, reasonName))
                    }
                }
            }
            REQUEST_APPROVAL_PROCESS -> {//选择审批流程
                // The extra is passed on with no null check.
                val process = data.getParcelableExtra<ApprovalProcessBean>("process")
                view.showApprovalProcessSelected(process)
            }
            REQUEST_CODE_UPLOAD -> {
                // A null list is ignored inside upload.
                upload(data.getParcelableArrayListExtra<FileBean>("files"))
            }
            REQUEST_CODE_LINK -> {
                // Picked files carry their id in id. Copying it into fileId fills the same field
                // that uploaded files get from the callback's fileId.
                val links = data.getParcelableArrayListExtra<FileBean>("files")
                links?.forEach {
                    it.fileId = it.id
                }
                link(links)
            }

        }
    }

    /**
     * Distinct request codes 1 to 4, matched in onResult.
     */
    companion object {
        const val REQUEST_REASON = 0x000001
        const val REQUEST_APPROVAL_PROCESS = 0x000002
        const val REQUEST_CODE_UPLOAD = 0x000003
        const val REQUEST_CODE_LINK = 0x000004
    }

    /**
     * This parameter shadows the constructor's approval. subscribe uses the constructor bean; the
     * requests below send the one passed in. Example: a call before the check returns only
     * restarts subscribe, so nothing is created until the caller calls again.
     */
    override fun onCreateApproval(approval: ProjectOperationBean) {
        if (!approvalChecked) {
            subscribe()
            return
        }
        if (useApproval) {
            //需要创建审批
            val dispose = object : DisposableSubscriberAdapter<Boolean>(view) {
                override fun onNext(t: Boolean) {
                    // The module's Boolean is ignored. The view gets true when an approval was
                    // created and false when the operation ran without one.
                    view.showApprovalCreated(true)
                }

            }
            addDisposable(dispose)
            module.createApproval(approval, dispose)
        } else {
            //不需要创建审批直接操作
            val dispose = object : DisposableSubscriberAdapter<Boolean>(view) {
                override fun onNext(t: Boolean) {
                    view.showApprovalCreated(false)
                }

            }
            addDisposable(dispose)
            module.operateWithoutApproval(approval, dispose)
        }
    }

    /**
     * Sends one callback request per file and registers each subscriber with addEachDisposable.
     * Nothing waits for the others.
     */
    private fun upload(files: List<FileBean>?) {
        files?.let {
            for (bean: FileBean in it) {
                val dispose = object : DisposableSubscriberAdapter<UploadCallbackBean>(view) {
                    override fun onNext(pair: UploadCallbackBean) {
                        bean.run {

                            fileId = pair.fileId
                            // id and objectKey both receive the same uniqueId.
                            id = pair.uniqueId
                            uploadInfo.objectKey = pair.uniqueId
                            uploadInfo.host = pair.host

                            // The callback is Base64 text holding JSON with callbackUrl and
                            // callbackBody. Base64.decode throws IllegalArgumentException on
                            // malformed input, which this try does not catch.
                            val dec = Base64.decode(pair.callback, Base64.DEFAULT)
                            var callbackUrl:String?=null
                            var callbackBody:String?=null

                            // On JSONException, showUploadFailed is called but the code goes on.
                            // The fields read so far are kept, the rest stay null, and
                            // handleUploadFile still runs. Example: if callbackBody is missing,
                            // the url is set, the body is null, and the view gets both calls.
                            try {
                                // Decodes with the platform default charset.
                                val json = String(dec)
                                JSONObject(json).run {
                                    callbackUrl = getString("callbackUrl")
                                    callbackBody = getString("callbackBody")
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()

                                view.showUploadFailed(bean)
                            }

                            uploadInfo.callbackUrl = callbackUrl
                            uploadInfo.callbackBody = callbackBody
                            view.handleUploadFile(bean)

                        }
                    }

                    // A failed request marks the file failed and only reports it. The file never
                    // reaches handleUploadFile.
                    override fun onError(t: Throwable) {
                        super.onError(t)
                        bean.run {
                            uploadInfo.state = OptionsUploadService.STATUS_ERROR
                            view.showUploadFailed(bean)
                        }
                    }

                }
                addEachDisposable(dispose)
                // The callback is requested for this file's name and office-online flag within the
                // constructor's project.
                module.getCallback(approval.projectInfo.id, bean.name, bean.isOfficeOnline, dispose)
            }

        }

    }

    private fun link(files: List<FileBean>) {
        files.forEach {
            // Linked files are marked uploaded and go to handleLinkFile instead of the upload path.
            it.uploadInfo.state = OptionsUploadService.STATUS_SUCCESS

            view.handleLinkFile(it)
        }
    }
}
