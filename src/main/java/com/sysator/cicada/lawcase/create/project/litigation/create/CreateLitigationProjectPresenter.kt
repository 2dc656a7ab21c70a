/*
 * Drives project creation between the view and the module. On subscribe, it loads case types and
 * asks whether approval is enabled, storing that answer. onSubmit later reads the stored answer to
 * choose between creating an approval or creating the project directly. File uploads first fetch
 * callback settings for each file, fill them into that FileBean, and then give it to the view to
 * upload. Each subscriber is registered through addDisposable or addEachDisposable.
 */
package com.sysator.cicada.lawcase.create.project.litigation.create

import android.util.Base64

import com.sysator.cicada.base.exception.Http400Exception
import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.bean.UploadCallbackBean
import com.sysator.cicada.tools.approval.create.ProjectCreateTempBean
import com.sysator.cicada.utils.ToastUtils

import org.json.JSONException
import org.json.JSONObject

class CreateLitigationProjectPresenter(view: CreateLitigationProjectContract.View,
                                       model: CreateLitigationProjectContract.Module)
    : BasePresenterImpl<CreateLitigationProjectContract.View, CreateLitigationProjectContract.Module>(view, model), CreateLitigationProjectContract.Presenter {

    /** 是否使用审批 */
    private var useApproval = true

    override fun subscribe() {
        onLoadCaseType()
        // Queries with an empty project id; the answer both sets the flag read by onSubmit and is
        // shown by the view.
        module.useApproval("", object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                useApproval = t
                view.showUseApproval(t)
            }
        }.also { addDisposable(it) })

    }

    override fun onLoadCaseType() {
        // Uses business type "1" and passes false as the adapter's second argument, unlike the
        // other subscribers in this class.
        module.loadCaseType("1", object : DisposableSubscriberAdapter<ProjectCreateListBean>(view, false) {
            override fun onNext(t: ProjectCreateListBean) {
                view.showProjectScope(t)
            }
        }.also { addDisposable(it) })
    }

    override fun useApproval(): Boolean {
        return useApproval
    }

    override fun onSubmit(bean: ProjectCreateTempBean) {
        // A null or empty priority becomes "0". approvalName always copies projectName, replacing
        // any earlier value.
        if (bean.priority.isNullOrEmpty()) {
            bean.priority = "0"
        }

        bean.approvalName = bean.projectName

        if (useApproval) {
            module.createApproval(bean, object : DisposableSubscriberAdapter<String>(view) {
                override fun onNext(t: String) {
                    view.showApprovalCreated(t)
                }

                // After the adapter's own error handling, a 400 error that carries a message is
                // also shown as a toast.
                override fun onError(t: Throwable?) {
                    super.onError(t)
                    if (t is Http400Exception) {
                        val msg = t.message
                        if (msg != null)
                            ToastUtils.showToast(msg)
                    }
                }
            }.also { addDisposable(it) })
        } else {
            // Both branches report success through showApprovalCreated with the returned id, which
            // is "" when the response had no readable id.
            module.createProject(bean, object : DisposableSubscriberAdapter<String>(view) {
                override fun onNext(t: String) {
                    view.showApprovalCreated(t)
                }

                override fun onError(t: Throwable?) {
                    super.onError(t)
                    if (t is Http400Exception) {
                        val msg = t.message
                        if (msg != null)
                            ToastUtils.showToast(msg)
                    }
                }
            }.also { addDisposable(it) })
        }
    }

    override fun onUploadFile(files: ArrayList<FileBean>?) {
        upload(files)
    }

    private fun upload(files: ArrayList<FileBean>?) {
        if (files == null)
            return

        // Each file starts its own request, so replies may arrive in any order; each handler
        // updates only its own fileBean.
        for (fileBean in files) {
            // 上传GetCallback结果回调
            module.getCallback(fileBean.name, fileBean.isOfficeOnline, object : DisposableSubscriberAdapter<UploadCallbackBean>(view) {
                override fun onNext(pair: UploadCallbackBean) {
                    fileBean.fileId = pair.fileId              //文件id
                    fileBean.id = pair.uniqueId                //后台唯一ID
                    fileBean.uploadInfo.objectKey = pair.uniqueId
                    val callback = pair.callback
                    // The callback field is Base64 text that decodes to a JSON object holding
                    // callbackUrl and callbackBody.
                    val decodedCallback = String(Base64.decode(callback, Base64.DEFAULT))

                    var callbackUrl: String? = null
                    var callbackBody: String? = null

                    // A parse failure calls showUploadFailed, but execution continues: the unread
                    // values stay null, and handleUploadFile is still called. When callbackUrl
                    // parses but callbackBody does not, only the body is null.
                    try {
                        val `object` = JSONObject(decodedCallback)
                        callbackUrl = `object`.getString("callbackUrl")
                        try {
                            callbackBody = `object`.getString("callbackBody")
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            view.showUploadFailed(fileBean)
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                        view.showUploadFailed(fileBean)
                    }
                    fileBean.uploadInfo.callbackUrl = callbackUrl
                    fileBean.uploadInfo.callbackBody = callbackBody
                    fileBean.uploadInfo.host = pair.host
                    view.handleUploadFile(fileBean)
                }
            }.also { addEachDisposable(it) })
        }
    }
}
