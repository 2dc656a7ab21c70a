/*
 * Drives the screen for creating a new stamp-usage request or resubmitting an existing one. On
 * subscribe it fetches an id from the module, sets the title and asks whether the project needs
 * approval. That answer picks which baseline StampBean is shown, and later which create call
 * onCreate makes. The initStampBean baseline is what isStampChanged compares against. File uploads
 * first request callback data for each file, then hand the prepared FileBean to the view.
 */
package com.sysator.cicada.tools.finance.stamp.create

import android.util.Base64
import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.FinanceIdBean
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.bean.UploadCallbackBean
import com.sysator.cicada.task.upload.OptionsUploadService
import com.sysator.cicada.tools.approval.process.ApprovalProcessBean
import com.sysator.cicada.tools.finance.contract.create.ProjectInfo
import org.joda.time.DateTime
import org.json.JSONException
import org.json.JSONObject

class StampEditPresenter(view: IStampEditView,
                         module: IStampEditModule,
                         projectInfo: ProjectInfo? = null,
                         private val stampBean: StampBean? = null) : BasePresenterImpl<IStampEditView, IStampEditModule>(view, module), IStampEditPresenter {

    private var useApproval = false
    /**
     * True when an existing stampBean was passed in, and it stays fixed for the presenter's
     * lifetime. It selects the title, the baseline source and the upload objectId.
     */
    private val editStatus = stampBean != null

    //用章信息
    private var initStampBean: StampBean
        /**
         * Each read returns a data-class copy, so callers never get the stored baseline itself.
         * The copy is shallow, so nested lists are still shared.
         */
        private get() = field.copy()

    /**
     * Holds the code delivered by module.getFinanceId and stays empty until that callback fires.
     * New stamps use it as their id, and uploads use it as objectId when not editing.
     */
    private var finiceId: String = ""

    init {
        // The default baseline is today's date in yyyy.MM.dd form, plus the current session user
        // wrapped in a MemberBean. The project is null unless one was given.
        val today = DateTime.now().toString("yyyy.MM.dd")
        val session = SessionProvider.get()
        initStampBean = StampBean(null, projectInfo, null, null, today, "", null, null,
                MemberBean(session.userId, session.userName, session.avatar, session.phoneNumber, session.colorFlag)
        )
    }

    override fun subscribe() {
        val financeIdDisposable = object : DisposableSubscriberAdapter<FinanceIdBean>(view) {
            override fun onNext(t: FinanceIdBean) {
                finiceId = t.code
            }
        }
        addDisposable(financeIdDisposable)
        module.getFinanceId(financeIdDisposable)
        //初始化文件上传状态
        if (editStatus) stampBean?.files?.clear()
        stampBean?.files?.forEach {
            it.uploadInfo.state = OptionsUploadService.STATUS_SUCCESS
        }
        view.showTitle(if (editStatus) "重新提交用章" else "用章申请")
        // Takes the project id from the passed stamp first, then from the default baseline, else
        // an empty string. Passing initStampBean.project as the new project means it equals the
        // stored one, so no reset happens here.
        checkUseApproval(stampBean?.project?.id ?: initStampBean.project?.id ?: "", initStampBean.project)
    }

    override fun checkUseApproval(projectId: String, newProjectInfo: ProjectInfo?) {
        // The baseline is rebuilt only when a non-null project that differs from the current one
        // arrives. Re-selecting the same project keeps the existing baseline.
        if (newProjectInfo != null && newProjectInfo != initStampBean.project) {//判断是否更换主体，如更换再更换主体后重置用章基本信息
            val today = DateTime.now().toString("yyyy.MM.dd")
            val session = SessionProvider.get()
            initStampBean = StampBean(
                    null, newProjectInfo, null, null, today, "", null, null,
                    MemberBean(session.userId, session.userName, session.avatar, session.phoneNumber, session.colorFlag)
            )
        }

        val disposable = object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                useApproval = t
                view.showUseApproval(t)
                // In edit mode the baseline becomes a copy of the passed stamp. If approval is
                // required and the stamp has an approval process id, the detail is fetched first
                // and merged into that copy before it is shown.
                if (editStatus) {
                    if (useApproval && !stampBean?.approvalProcessBean?.id.isNullOrEmpty()) {
                        val disposable = object : DisposableSubscriberAdapter<ApprovalProcessBean>(view) {
                            override fun onNext(t: ApprovalProcessBean) {
                                initStampBean = stampBean?.copy(approvalProcessBean = t) ?: throw NullPointerException()
                                view.showStampBean(initStampBean)
                            }
                        }
                        addDisposable(disposable)
                        module.getStampDetail(stampBean?.approvalProcessBean?.id ?: "", disposable)
                    } else {
                        initStampBean = stampBean?.copy() ?: throw NullPointerException()
                        view.showStampBean(initStampBean)
                    }
                } else {
                    view.showStampBean(initStampBean)
                }
            }
        }
        addDisposable(disposable)
        module.checkUseApproval(projectId, disposable)
    }

    override fun onCreate(invoiceBean: StampBean) {
        // The id is overwritten with finiceId in both modes, so it depends on getFinanceId having
        // answered.
        invoiceBean.id = finiceId
        // The route follows the latest checkUseApproval result, so changing the project can switch
        // it.
        if (!useApproval){
            val disposable = object :DisposableSubscriberAdapter<Boolean>(view){
                override fun onNext(t: Boolean) {
                    view.showCreateSuccess()
                }
            }
            addDisposable(disposable)
            module.createInvoice(invoiceBean, disposable)
        } else {
            val disposable = object :DisposableSubscriberAdapter<Boolean>(view){
                override fun onNext(t: Boolean) {
                    view.showCreateSuccess()
                }
            }
            addDisposable(disposable)
            module.createInvoiceWithApproval(invoiceBean, disposable)
        }
    }

    override fun isEditStatus(): Boolean = editStatus

    override fun isStampChanged(stamp: StampBean): Boolean {
        // Uses data-class equality against a fresh baseline copy, so any differing field counts as
        // a change.
        return stamp != initStampBean
    }

    override fun onUploadFile(projectId: String, files: ArrayList<FileBean>?) {
        upload(projectId, files)
    }

    private fun upload(projectId: String, files: ArrayList<FileBean>?){
        files?.forEach { bean ->
            val objectId = if (editStatus) stampBean?.id ?: "" else finiceId
            // Each file gets its own callback request, and each subscriber is registered through
            // addEachDisposable.
            module.getCallback(projectId, objectId, bean.name, bean.isOfficeOnline, object : DisposableSubscriberAdapter<UploadCallbackBean>(view) {
                override fun onNext(pair: UploadCallbackBean) {
                    bean.fileId = pair.fileId
                    bean.id = pair.uniqueId
                    bean.uploadInfo.objectKey = pair.uniqueId
                    var callbackUrl: String?
                    var callbackBody: String?
                    try {
                        // The callback field is Base64-decoded with flags 0 and read as UTF-8
                        // JSON.
                        val callbackJson = JSONObject(Base64.decode(pair.callback,0).toString(charset = Charsets.UTF_8))
                        callbackUrl = callbackJson.getString("callbackUrl")
                        // If callbackBody is missing, the url is kept and only the body becomes
                        // null. The outer catch nulls both, and either path reports the failure
                        // for this bean.
                        try {
                            callbackBody = callbackJson.getString("callbackBody")
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            callbackBody = null
                            view.showUploadFailed(bean)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        callbackUrl = null
                        callbackBody = null
                        view.showUploadFailed(bean)
                    }
                    // The callback values and host are stored, and handleUploadFile runs even
                    // after a failure was reported above.
                    bean.uploadInfo.callbackUrl = callbackUrl
                    bean.uploadInfo.callbackBody = callbackBody
                    bean.uploadInfo.host = pair.host
                    view.handleUploadFile(bean)
                }
            }.also { addEachDisposable(it) })
        }
    }

}
