/*
 * Drives the integrated case-creation screen. subscribe loads the case-type scope list and asks
 * the module whether creation goes through approval, caching that answer in useApproval. onSubmit
 * adjusts the ProjectCreateTempBean in place and sends it to createApproval or createProject
 * according to that cached flag. onUploadFile requests callback data for each file, fills the
 * file's upload info and passes the FileBean back to the view through handleUploadFile. Each
 * subscriber is registered with the base presenter's disposables.
 */
package com.sysator.cicada.lawcase.create.synthesize

import android.util.Base64
import com.sysator.cicada.base.exception.Http400Exception
import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.ProjectVersionGuidanceBean
import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.bean.UploadCallbackBean
import com.sysator.cicada.tools.approval.create.ProjectCreateTempBean
import com.sysator.cicada.utils.ToastUtils
import org.json.JSONException
import org.json.JSONObject

/**
 *
 * 一体化的新增案件,
 *
 * */
class CreateSynthesizePresenter(
        view: CreateSynthesizeContract.View,
        module: CreateSynthesizeContract.Module
        , val projectType: String? = "1"
        , val projectCreateId: String? = null
) : BasePresenterImpl<CreateSynthesizeContract.View, CreateSynthesizeContract.Module>(view, module)
        , CreateSynthesizeContract.Presenter {
    /**
     * Starts true, so onSubmit uses createApproval until the useApproval response requested in
     * subscribe arrives and possibly turns it off.
     */
    private var useApproval: Boolean = true

    override fun subscribe() {
        onLoadCaseType()
        // The Boolean result both updates the cached flag and is forwarded to showUseApproval.
        module.useApproval("", object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(result: Boolean) {
                useApproval = result
                view.showUseApproval(result)
            }
        }.also { addDisposable(it) })
    }

    override fun onLoadCaseType() {
        // Only "2" and "3" are passed through, every other project type loads as "1"
        val caseType = when (projectType) {
            "2" -> "2"
            "3" -> "3"
            else -> "1"
        }
        module.loadCaseType(caseType, object : DisposableSubscriberAdapter<ProjectCreateListBean>(view, false) {
            override fun onNext(response: ProjectCreateListBean) {
                // A non-zero code, or a null or empty data list, is ignored without notice, so the
                // view keeps its current scope. For example, code 0 with 3 entries is shown, but
                // code 0 with no entries is not.
                if (response.code == 0 && (response.data?.size ?: 0) > 0) {
                    view.showProjectScope(response)
                }
            }

        }.also { addDisposable(it) })
    }

    override fun getModelPrompt() {
        module.getModelPrompt(object : DisposableSubscriberAdapter<ProjectVersionGuidanceBean>(view) {
            override fun onNext(result: ProjectVersionGuidanceBean) {
                view.showGuidance(result)
            }
        }.also { addDisposable(it) })
    }

    override fun putModelPrompt(guidanceBean: ProjectVersionGuidanceBean) {
        // The Boolean result is not inspected, so any onNext is reported as a successful put.
        module.setModelPrompt(guidanceBean, object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(result: Boolean) {
                view.showGuidancePutSuccess()
            }
        }.also { addDisposable(it) })
    }

    override fun useApproval(): Boolean {
        return useApproval
    }

    /**
     * Mutates the passed bean in place before it is sent.
     */
    override fun onSubmit(bean: ProjectCreateTempBean) {
        // A null or empty priority defaults to "0", so the request always carries a priority.
        if (bean.priority.isNullOrEmpty()) {
            bean.priority = "0"
        }
        for (customer in bean.customerInfos.newCustomerList) {
            // Customers of type "2" have their organization id, organization search bean and
            // enterprise list cleared before sending.
            if (customer.customType == "2") {
                customer.organizationId = null
                customer.organizationSearchBean = null
                customer.enterpriseInfos.clear()
            }
        }
        // The approval name always mirrors the project name and overwrites any value already in
        // the bean.
        bean.approvalName = bean.projectName
        // Both branches report the returned string through showApprovalCreated, so the view gets
        // the same callback whichever path the cached flag selects.
        if (useApproval) {
            module.createApproval(bean, object : DisposableSubscriberAdapter<String>(view) {
                override fun onNext(result: String) {
                    view.showApprovalCreated(result)
                }

                // super.onError runs first for the base handling. An Http400Exception with a
                // non-null message also shows that message as a toast, and other errors get only
                // the base handling.
                override fun onError(t: Throwable?) {
                    super.onError(t)
                    if (t is Http400Exception) {
                        t.message?.run {
                            ToastUtils.showToast(this)
                        }
                    }
                }
            }.also { addDisposable(it) })
        } else {
            module.createProject(bean, object : DisposableSubscriberAdapter<String>(view) {
                override fun onNext(result: String) {
                    view.showApprovalCreated(result)
                }

                // Same error handling as the approval path.
                override fun onError(t: Throwable?) {
                    super.onError(t)
                    if (t is Http400Exception) {
                        t.message?.run {
                            ToastUtils.showToast(this)
                        }
                    }
                }
            }.also { addDisposable(it) })
        }
    }


    override fun onUploadFile(files: ArrayList<FileBean>) {
        upload(files)
    }

    /**
     * A null list uploads nothing. Each file gets its own callback request, so results can arrive
     * in any order, and each result mutates only its own FileBean.
     */
    private fun upload(files: ArrayList<FileBean>?) {
        files?.forEach { bean ->
            module.getCallback(bean.name, isOffice = bean.isOfficeOnline,
                    subscriber = object : DisposableSubscriberAdapter<UploadCallbackBean>(view) {
                        override fun onNext(pair: UploadCallbackBean) {
                            // Both id and uploadInfo.objectKey take the server's uniqueId, while
                            // fileId takes the separate fileId field.
                            bean.fileId = pair.fileId
                            bean.id = pair.uniqueId
                            bean.uploadInfo.objectKey = pair.uniqueId
                            var callbackUrl: String? = null
                            var callbackBody: String? = null
                            try {
                                // pair.callback is Base64 text, decoded with flag 0
                                // (Base64.DEFAULT) and parsed as a JSON object holding callbackUrl
                                // and callbackBody.
                                val jsonObject = JSONObject(String(Base64.decode(pair.callback, 0)))
                                callbackUrl = jsonObject.getString("callbackUrl")
                                // A missing callbackBody reports the failure but keeps the
                                // callbackUrl already read.
                                try {
                                    callbackBody = jsonObject.getString("callbackBody")
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                    view.showUploadFailed(bean)
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                                view.showUploadFailed(bean)
                            }
                            // Execution continues after a parse failure, so handleUploadFile is
                            // still called after showUploadFailed, with null callback fields where
                            // parsing failed.
                            bean.uploadInfo.callbackUrl = callbackUrl
                            bean.uploadInfo.callbackBody = callbackBody
                            bean.uploadInfo.host = pair.host
                            view.handleUploadFile(bean)
                        }
                    }.also { addEachDisposable(it) })
        }
    }
}
