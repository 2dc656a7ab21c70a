/*
 * Drives the screen for registering a new receipt or resubmitting an existing one, depending on
 * whether a receipt is passed in. subscribe fetches a new finance id, normalises the edited
 * receipt and asks the module whether the project requires approval. The answer sets useApproval,
 * which picks the create endpoint in onCreate, and also picks the receipt shown by the view.
 * initReceiptBean is the baseline that isReceiptChanged compares against. Attachments get upload
 * callback data per file through upload, which fills each FileBean before handing it back to the
 * view.
 */
package com.sysator.cicada.tools.finance.receipt.create

import android.util.Base64

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.FinanceIdBean
import com.sysator.cicada.bean.UploadCallbackBean
import com.sysator.cicada.task.upload.OptionsUploadService
import com.sysator.cicada.tools.approval.process.ApprovalProcessBean
import com.sysator.cicada.tools.finance.contract.create.ProjectInfo
import com.sysator.cicada.tools.finance.receipt.ReceiptBean

import java.text.DecimalFormat

import org.joda.time.DateTime
import org.json.JSONException
import org.json.JSONObject

class ReceiptEditPresenter(
    view: ReceiptEditContract.View,
    module: ReceiptEditContract.Module,
    projectInfo: ProjectInfo?,
    val receiptBean: ReceiptBean?
): BasePresenterImpl<ReceiptEditContract.View, ReceiptEditContract.Module>(view,
    module), ReceiptEditContract.Presenter {

    /**
     * Edit mode means a receipt was passed to the constructor; a null receiptBean means a new
     * registration.
     */
    val editStatus = receiptBean != null

    /**
     * Baseline receipt; it is replaced when the project changes or when edit data arrives, and is
     * only ever handed out as a copy.
     */
    private var initReceiptBean: ReceiptBean = ReceiptBean(projectInfo?.id, projectInfo?.name, incomeTime = DateTime.now().toString("yyyy.MM.dd"))
    private var useApproval = false

    /**
     * Filled asynchronously by getFinanceId in subscribe; until that emits, onCreate and upload
     * use its initial value.
     */
    private var finiceId = ""

    /**
     * Returns a copy so the view can change what it gets without moving the baseline.
     */
    private fun getInitReceiptBean(): ReceiptBean{
        return initReceiptBean.copy()
    }

    override fun subscribe() {
        module.getFinanceId(object : DisposableSubscriberAdapter<FinanceIdBean>(view){
            override fun onNext(t: FinanceIdBean) {
                finiceId = t.code
            }
        }.also { addDisposable(it) })

        if (editStatus){
            receiptBean?.files?.clear()
        }
        receiptBean?.files?.forEach {
            it.uploadInfo.state = OptionsUploadService.STATUS_SUCCESS
        }

        view.showTitle(if (editStatus) "重新提交收款" else "收款登记")

        // Normalises the amount to two decimals, e.g. "12.5" becomes "12.50"; a value that is not
        // a number becomes null.
        receiptBean?.incomeMoney = receiptBean?.incomeMoney?.toBigDecimalOrNull()?.let {
            DecimalFormat("0.00").format(it)
        }

        val projectId = if (editStatus) receiptBean?.projectId else getInitReceiptBean().projectId
        checkUseApproval(projectId, getInitReceiptBean().projectName)
    }

    override fun checkUseApproval(projectId: String?, projectName: String?) {
        // A different project resets the baseline, keeping the edited receipt's incomeTime when
        // there is one, otherwise today's date.
        if (projectId != getInitReceiptBean().projectId){
            initReceiptBean = ReceiptBean(projectId, projectName, incomeTime = receiptBean?.incomeTime?: DateTime.now().toString("yyyy.MM.dd"))
        }

        val disposableSubscriber = object : DisposableSubscriberAdapter<Boolean>(view){
            override fun onNext(t: Boolean) {
                useApproval = t
                view.showUseApproval(t)
                if (editStatus){
                    // The stored approval process is fetched again only when approval is on and
                    // the receipt names a process id; otherwise the receipt is shown as passed in.
                    if (useApproval && !receiptBean?.approvalProcessBean?.id.isNullOrEmpty()){
                        val approvalSubscriber = object : DisposableSubscriberAdapter<ApprovalProcessBean>(view){
                            override fun onNext(t: ApprovalProcessBean) {
                                // The baseline becomes the edited receipt with the fetched
                                // process, so an unchanged form compares as equal.
                                initReceiptBean = receiptBean!!.copy(approvalProcessBean = t)
                                view.showReceiptBean(getInitReceiptBean())
                            }
                        }
                        addDisposable(approvalSubscriber)
                        module.getApprovalProcess(receiptBean?.approvalProcessBean?.id ?: "", approvalSubscriber)
                    }else{
                        initReceiptBean = receiptBean!!.copy()
                        view.showReceiptBean(getInitReceiptBean())
                    }
                }else{
                    view.showReceiptBean(getInitReceiptBean())
                }
            }
        }
        addDisposable(disposableSubscriber)
        module.checkUseApproval(projectId?:"", disposableSubscriber)
    }

    override fun onCreate(receiptBean: ReceiptBean) {
        // The id comes from getFinanceId, so it is the value emitted by the time of the call.
        receiptBean.id = finiceId
        // useApproval holds the latest answer from checkUseApproval and selects between the two
        // create calls.
        if (!useApproval){
            val disposableSubscriber = object : DisposableSubscriberAdapter<Boolean>(view){
                override fun onNext(t: Boolean) {
                    view.showCreateSuccess()
                }
            }
            addDisposable(disposableSubscriber)
            module.createReceipt(receiptBean, disposableSubscriber)
        }else{
            val disposableSubscriber = object : DisposableSubscriberAdapter<Boolean>(view){
                override fun onNext(t: Boolean) {
                    view.showCreateSuccess()
                }
            }
            addDisposable(disposableSubscriber)
            module.createReceiptWithApproval(receiptBean, disposableSubscriber)
        }
    }

    override fun isReceiptChanged(receiptBean: ReceiptBean): Boolean {
        // Uses ReceiptBean equality against a fresh copy of the baseline, e.g. only changing
        // incomeTime already counts as a change.
        return receiptBean != getInitReceiptBean()
    }

    override fun isEditStatus(): Boolean {
        return editStatus
    }

    override fun onUploadFile(projectId: String, files: ArrayList<FileBean>?) {
        upload(projectId, files)
    }

    private fun upload(projectId: String, files: List<FileBean>?){
        files?.forEach {bean ->
            val id = if (editStatus) receiptBean?.id ?: "" else finiceId
            module.getCallback(projectId, id, bean.name, bean.isOfficeOnline,
                object : DisposableSubscriberAdapter<UploadCallbackBean>(view){
                    override fun onNext(pair: UploadCallbackBean) {
                        bean.fileId = pair.fileId
                        bean.id = pair.uniqueId
                        bean.uploadInfo.objectKey = pair.uniqueId
                        bean.uploadInfo.host = pair.host
                        // The callback field is Base64 text holding JSON with callbackUrl and
                        // callbackBody.
                        val decodeBase64 = Base64.decode(pair.callback, Base64.DEFAULT)
                        var callbackUrl: String? = null
                        var callbackBody: String? = null
                        try {
                            val jsonObject = JSONObject(String(decodeBase64))
                            callbackUrl = jsonObject.getString("callbackUrl")
                            callbackBody = jsonObject.getString("callbackBody")
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            view.showUploadFailed(bean)
                        }
                        bean.uploadInfo.callbackUrl = callbackUrl
                        bean.uploadInfo.callbackBody = callbackBody
                        view.handleUploadFile(bean)
                    }

                    override fun onError(t: Throwable) {
                        super.onError(t)
                        // Marks the file as errored so the view can show it as failed.
                        bean.uploadInfo.state = OptionsUploadService.STATUS_ERROR
                        view.showUploadFailed(bean)
                    }
                }.also { addEachDisposable(it) })
        }
    }
}
