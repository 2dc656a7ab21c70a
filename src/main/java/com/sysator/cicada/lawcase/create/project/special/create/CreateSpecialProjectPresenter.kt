/*
 * Drives the special-project creation screen. On subscribe it loads the case types and asks
 * whether approval is required, storing the answer in useApproval. onSubmit then uses that flag to
 * send the bean either as an approval or as a project. Uploads fetch one callback per file and
 * hand the filled file back to the view. Each subscriber is registered as a disposable before its
 * request starts.
 */
package com.sysator.cicada.lawcase.create.project.special.create

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.bean.UploadCallbackBean
import com.sysator.cicada.tools.approval.create.ProjectCreateTempBean

import android.util.Base64

import java.util.ArrayList

import org.json.JSONObject
import org.json.JSONException

class CreateSpecialProjectPresenter(
        view: CreateSpecialProjectContract.View, model: CreateSpecialProjectContract.Module
) : BasePresenterImpl<CreateSpecialProjectContract.View, CreateSpecialProjectContract.Module>(view, model),
        CreateSpecialProjectContract.Presenter {

    override fun subscribe() {
        onLoadCaseType()
        val subscriber = object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                useApproval = t
                view.showUseApproval(useApproval)
            }
        }
        addDisposable(subscriber)
        // Until this answer arrives, useApproval keeps its default of true, so a submit made
        // earlier takes the approval route.
        module.useApproval("", subscriber)
    }

    override fun onLoadCaseType() {
        val subscriber = object : DisposableSubscriberAdapter<ProjectCreateListBean>(view, false) {
            override fun onNext(t: ProjectCreateListBean) {
                view.showProjectScope(t)
            }
        }
        addDisposable(subscriber)
        module.loadCaseType("2", subscriber)
    }

    private var useApproval: Boolean = true

    override fun useApproval(): Boolean {
        return useApproval
    }

    override fun onSubmit(bean: ProjectCreateTempBean) {
        // Both null and "" become "0"; any other value is kept.
        if (bean.priority.isNullOrEmpty()) {
            bean.priority = "0"
        }
        // The approval always carries the project's name, replacing any approvalName already set.
        bean.approvalName = bean.projectName
        // The id mappers turn an unparsable response into "", and both branches pass that to
        // showApprovalCreated unchanged.
        if (useApproval) {
            val consoleCallback = object : DisposableSubscriberAdapter<String>(view) {
                override fun onNext(t: String) {
                    view.showApprovalCreated(t)
                }
            }
            addDisposable(consoleCallback)
            module.createApproval(bean, consoleCallback)
        } else {
            val consoleCallback = object : DisposableSubscriberAdapter<String>(view) {
                override fun onNext(t: String) {
                    view.showApprovalCreated(t)
                }
            }
            addDisposable(consoleCallback)
            module.createProject(bean, consoleCallback)
        }
    }

    override fun onUploadFile(files: ArrayList<FileBean>?) {
        upload(files)
    }

    private fun upload(files: ArrayList<FileBean>?) {
        // A null list does nothing. Each file gets its own callback request and subscriber, so the
        // files can finish in any order.
        files?.forEach { file ->
            module.getCallback(
                    file.name, file.isOfficeOnline,
                    object : DisposableSubscriberAdapter<UploadCallbackBean>(view) {

                        override fun onNext(t: UploadCallbackBean) {
                            // The server's uniqueId becomes both the file's id and the object key
                            // used for the upload.
                            file.fileId = t.fileId
                            file.id = t.uniqueId
                            file.uploadInfo.objectKey = t.uniqueId
                            // The callback field is Base64 text that holds JSON with callbackUrl
                            // and callbackBody.
                            val bytes = Base64.decode(t.callback, Base64.DEFAULT)
                            var callbackUrl: String? = null
                            var callbackBody: String? = null
                            try {
                                val callbackJson = JSONObject(String(bytes))
                                callbackUrl = callbackJson.getString("callbackUrl")
                                callbackBody = callbackJson.getString("callbackBody")
                            } catch (e: JSONException) {
                                e.printStackTrace()
                                view.showUploadFailed(file)
                            }
                            file.uploadInfo.callbackUrl = callbackUrl
                            file.uploadInfo.callbackBody = callbackBody
                            file.uploadInfo.host = t.host
                            view.handleUploadFile(file)
                        }
                    }.also { addEachDisposable(it) })
        }
    }
}
