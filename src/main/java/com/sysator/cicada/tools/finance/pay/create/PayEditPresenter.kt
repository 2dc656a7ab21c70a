/*
 * Drives the screen for creating or resubmitting a pay record. subscribe fetches a new finance id,
 * sets the title and asks the module whether the project uses approval. That answer picks which
 * bean the view shows and which create call onCreate makes. initPayBean is the baseline that the
 * view is filled from and that isPayChanged compares against. upload asks the module for callback
 * data per file, then hands each file back to the view to upload. Until their requests emit,
 * finiceId stays empty and useApproval stays false.
 */
package com.sysator.cicada.tools.finance.pay.create

import android.util.Base64

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.FinanceIdBean
import com.sysator.cicada.bean.UploadCallbackBean
import com.sysator.cicada.task.upload.OptionsUploadService
import com.sysator.cicada.tools.approval.process.ApprovalProcessBean
import com.sysator.cicada.tools.finance.contract.create.ProjectInfo
import com.sysator.cicada.tools.finance.pay.PayBean

import org.json.JSONException
import org.json.JSONObject

/**
 * 创建支出presenter
 */
class PayEditPresenter(view: IPayEditView, module: IPayEditModule, projectInfo: ProjectInfo?, private val payBean: PayBean?)
    : BasePresenterImpl<IPayEditView, IPayEditModule>(view, module), IPayEditPresenter {

    /**
     * 初始化支出，可配置相关数据
     */
    private var initPayBean = PayBean(projectInfo = projectInfo, client = projectInfo?.client)

    /**
     * Returns a shallow data-class copy: reassigning its fields leaves initPayBean alone, but
     * lists such as files are still shared with it.
     */
    fun getInitPayBean() = initPayBean.copy()

    //是否使用审批
    var useApproval = false;
    //是否为编辑状态
    val editStatus = payBean != null
    //获取的支出id
    private var finiceId = ""

    override fun subscribe() {
        //获取支出id
        module.getFinanceId(object : DisposableSubscriberAdapter<FinanceIdBean>(view = view) {
            override fun onNext(t: FinanceIdBean) {
                finiceId = t.code
            }
        }.also { addDisposable(it) })
        //清空原支出的附件列表
        if (editStatus) {
            // In edit mode the original pay loses its attachments here, so the copies later taken
            // from it for the view also start with no files.
            payBean?.files?.clear()
        }
        // Since the copy shares its files, this marks the FileBean items held by initPayBean
        // itself as uploaded.
        getInitPayBean().files?.forEach {
            it.uploadInfo.state = OptionsUploadService.STATUS_SUCCESS
        }
        //先判断是否使用审批，之后再决定刷新哪些UI
        view.showTitle(title = if (editStatus) "重新提交支出" else "支出登记")
        // Prefers the edited pay's project, then the project passed in, and falls back to "" when
        // neither has an id.
        val projectId = payBean?.projectInfo?.id
                ?: getInitPayBean().projectInfo?.id ?: ""
        checkUseApproval(projectId, payBean)
    }

    /**
     * check approval status
     */
    override fun checkUseApproval(projectId: String, payBean: PayBean?) {
        //传入的支出与初始支出不同时，以传入的支出作为初始支出
        if (payBean != null && payBean != getInitPayBean())
            // The comparison is data-class equality, so an equal bean leaves initPayBean as it
            // was; a different one is stored by reference, not copied.
            initPayBean = payBean
        module.checkUseApproval(projectId,
                object : DisposableSubscriberAdapter<Boolean>(view = view) {
                    override fun onNext(pair: Boolean) {
                        useApproval = pair
                        //是否使用审批
                        view.showUseApproval(pair)
                        //设置初始值
                        if (editStatus) {
                            // The approval process is fetched only in edit mode with approval on
                            // and a non-empty saved process id; for example, approval on but an
                            // empty id takes the else branch and shows the pay as is.
                            if (useApproval && !payBean?.approvalProcessBean?.id.isNullOrEmpty()) {//有审批流并且已经配置
                                //获取审批流
                                module.getApprovalProcess(payBean?.approvalProcessBean?.id
                                        ?: "", object : DisposableSubscriberAdapter<ApprovalProcessBean>(view = view) {
                                    override fun onNext(t: ApprovalProcessBean) {
                                        // The baseline becomes the pay with the fetched process,
                                        // so later isPayChanged checks compare against the full
                                        // process data.
                                        initPayBean = payBean!!.copy(approvalProcessBean = t)
                                        view.showPayBean(getInitPayBean())
                                    }
                                }.also { addDisposable(it) })
                            } else {
                                initPayBean = payBean!!.copy()
                                view.showPayBean(getInitPayBean())
                            }
                        } else {
                            view.showPayBean(getInitPayBean())
                        }
                    }
                }.also { addDisposable(it) })
    }

    /**
     * create pay bean
     */
    override fun onCreate(payBean: PayBean) {
        // Overwrites any id already on the given bean with the fetched finance id.
        payBean.id = finiceId
        //根据是否使用审批选择创建方式
        if (!useApproval) {
            module.createPay(payBean,
                    object : DisposableSubscriberAdapter<Boolean>(view = view) {
                        override fun onNext(t: Boolean) {
                            view.showCreateSuccess()
                        }
                    }.also { addDisposable(it) })
        } else {
            module.createPayWithApproval(payBean,
                    object : DisposableSubscriberAdapter<Boolean>(view = view) {
                        override fun onNext(t: Boolean) {
                            view.showCreateSuccess()
                        }
                    }.also { addDisposable(it) })
        }
    }

    override fun isEditStatus(): Boolean {
        return editStatus
    }

    /**
     * whether pay is changed from the initPay value
     */
    override fun isPayChanged(payBean: PayBean): Boolean {
        // Data-class equality over all properties; true means the form's pay differs from the
        // baseline the view was last filled from.
        return payBean != getInitPayBean()
    }


    override fun onUploadFile(projectId: String, files: ArrayList<FileBean>?) {
        upload(projectId, files)
    }

    /**
     * 上传附件，编辑状态下使用原支出的id
     */
    private fun upload(projectId: String, files: List<FileBean>?) {
        // Each file gets its own callback request; in edit mode the original pay's id (or "" if it
        // has none) ties the upload to that pay, otherwise the fetched finiceId does.
        files?.forEach { bean ->
            module.getCallback(projectId = projectId,
                    id = if (editStatus) payBean?.id ?: "" else finiceId,
                    name = bean.name,
                    isOffice = bean.isOfficeOnline,
                    subscriber = object : DisposableSubscriberAdapter<UploadCallbackBean>(view = view) {
                        override fun onNext(pair: UploadCallbackBean) {
                            //获取objectkey host
                            bean.fileId = pair.fileId
                            // uniqueId serves both as the file's id and as its upload object key.
                            bean.id = pair.uniqueId
                            bean.uploadInfo.objectKey = pair.uniqueId
                            bean.uploadInfo.host = pair.host
                            //解析
                            val bytes = Base64.decode(pair.callback, Base64.DEFAULT)
                            var callbackUrl: String? = null
                            var callbackBody: String? = null
                            try {
                                val json = JSONObject(String(bytes))
                                callbackUrl = json.getString("callbackUrl")
                                callbackBody = json.getString("callbackBody")
                            } catch (e: JSONException) {
                                e.printStackTrace()
                                view.showUploadFailed(bean)
                            }
                            //开启上传
                            bean.uploadInfo.callbackUrl = callbackUrl
                            bean.uploadInfo.callbackBody = callbackBody
                            // The view starts the actual upload using the host, key and callback
                            // data just set on the bean.
                            view.handleUploadFile(bean)
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            // Marks the file failed before reporting the failure to the view.
                            bean.uploadInfo.state = OptionsUploadService.STATUS_ERROR
                            view.showUploadFailed(bean)
                        }
                    }.also { addEachDisposable(it) })
        }
    }
}
