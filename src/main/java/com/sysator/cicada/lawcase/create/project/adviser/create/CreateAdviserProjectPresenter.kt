/*
 * Drives the adviser project creation screen. On subscribe it loads case types and asks whether
 * approval is required, caching the answer in useApproval. That flag later decides whether
 * onSubmit starts an approval or creates the project directly. Uploads fetch per-file server
 * details, decode a Base64 JSON callback into each FileBean's uploadInfo and hand the file back to
 * the view. Every subscriber is registered with addDisposable or addEachDisposable.
 */
package com.sysator.cicada.lawcase.create.project.adviser.create

import android.annotation.SuppressLint
import android.util.Base64
import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.bean.UploadCallbackBean
import com.sysator.cicada.tools.approval.create.ProjectCreateTempBean
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList

@SuppressLint("CheckResult")
class CreateAdviserProjectPresenter(view: CreateAdviserProjectContract.View, model: CreateAdviserProjectContract.Module)
    : BasePresenterImpl<CreateAdviserProjectContract.View, CreateAdviserProjectContract.Module>(view, model)
        , CreateAdviserProjectContract.Presenter {

    /**
     * Starts as true, so a submit made before the useApproval response arrives takes the approval
     * path.
     */
    private var useApproval = true
    @SuppressLint("CheckResult")
    override fun subscribe() {
        onLoadCaseType()
        // An empty project id is sent here.
        module.useApproval("", object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                useApproval = t
                view.showUseApproval(t)
            }
        }.also { addDisposable(it) })
    }

    override fun onLoadCaseType() {
        // Business type "3" is passed; the result only refreshes the scope shown by the view.
        module.loadCaseType("3", object : DisposableSubscriberAdapter<ProjectCreateListBean>(view, false) {
            override fun onNext(t: ProjectCreateListBean) {
                view.showProjectScope(t)
            }
        }.also { addDisposable(it) })
    }

    override fun useApproval() = useApproval

    override fun onSubmit(bean: ProjectCreateTempBean) {
        //设置优先级
        if (bean.priority.isNullOrEmpty())
            bean.priority = "0"
        //设置审批名称
        bean.approvalName = bean.projectName
        //启动审批流程 如果返回审批id 则监听审批，如果不启动审批流程 则返回项目id
        if (useApproval) module.createApproval(bean, object : DisposableSubscriberAdapter<String>(view) {
            // Both branches report through showApprovalCreated. An empty string arrives when the
            // Module could not read an id from the response.
            override fun onNext(t: String) {
                view.showApprovalCreated(t)
            }
        }.also { addDisposable(it) })
        else module.createProject(bean, object : DisposableSubscriberAdapter<String>(view) {
            override fun onNext(t: String) {
                view.showApprovalCreated(t)
            }
        }.also { addDisposable(it) })
    }

    override fun onUploadFile(files: ArrayList<FileBean>?) {
        upload(files)
    }

    private fun upload(files: ArrayList<FileBean>?) {
        // A null list does nothing. Each file gets its own request and subscriber, and results
        // update that file's bean in place.
        files?.forEach { file ->
            module.getCallback(file.name, file.isOfficeOnline, object : DisposableSubscriberAdapter<UploadCallbackBean>(view) {
                override fun onNext(pair: UploadCallbackBean) {
                    file.fileId = pair.fileId
                    file.id = pair.uniqueId
                    file.uploadInfo.objectKey = pair.uniqueId

                    // The callback field holds Base64 text of a JSON object with callbackUrl and
                    // callbackBody.
                    val bytes = Base64.decode(pair.callback, Base64.DEFAULT)
                    var callbackUrl: String? = null
                    var callbackBody: String? = null
                    // If callbackUrl is missing, the outer catch reports failure and both values
                    // stay null. If only callbackBody is missing, the URL is kept and the body
                    // stays null. Either way, execution continues to the assignments and the
                    // handleUploadFile call below.
                    try {
                        JSONObject(String(bytes)).apply {
                            callbackUrl = getString("callbackUrl")
                            try {
                                callbackBody = getString("callbackBody")
                            } catch (e: JSONException) {
                                e.printStackTrace()
                                view.showUploadFailed(file)
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        view.showUploadFailed(file)
                    }
                    file.uploadInfo.callbackUrl = callbackUrl
                    file.uploadInfo.callbackBody = callbackBody
                    file.uploadInfo.host = pair.host

                    // By now fileId, id, objectKey, host and the callback fields are all set from
                    // this response.
                    view.handleUploadFile(file)
                }
            }.also { addEachDisposable(it) })
        }
    }
}
