/*
 * Runs the invoice screen for both a new application and a resubmission, chosen by whether an
 * existing invoice was passed in. subscribe fetches a finance id, normalises the passed invoice,
 * then calls checkUseApproval, which asks the module whether the project uses approval and shows
 * the bean to edit. The bean shown there becomes the baseline that isInvoiceChanged compares
 * against. onCreate reads finiceId and useApproval, both set only by earlier asynchronous
 * callbacks, to choose the submit call. Uploads request a callback per file, decode it, fill the
 * file's upload info and hand the file back to the view.
 */
package com.sysator.cicada.tools.finance.invoice.create

import android.util.Base64
import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.FinanceIdBean
import com.sysator.cicada.bean.UploadCallbackBean
import com.sysator.cicada.task.upload.OptionsUploadService
import com.sysator.cicada.tools.approval.process.ApprovalProcessBean
import com.sysator.cicada.tools.finance.contract.create.ProjectInfo
import com.sysator.cicada.tools.finance.invoice.InvoiceBean
import org.json.JSONException
import org.json.JSONObject
import java.text.DecimalFormat

class InvoiceEditPresenter(view: IInvoiceEditView, module: IInvoiceEditModule, projectInfo: ProjectInfo?, private val invoiceBean: InvoiceBean?) :
        BasePresenterImpl<IInvoiceEditView, IInvoiceEditModule>(view, module), IInvoiceEditPresenter {

    /**
     * Starts as a blank bean built from projectInfo, with the client in two slots, and is replaced
     * in checkUseApproval; it is the baseline for change detection.
     */
    private var initInvoiceBean: InvoiceBean =  InvoiceBean("", projectInfo, projectInfo?.client, null, projectInfo?.client)
    private var useApproval: Boolean = false
    private var finiceId: String = ""

    /**
     * True only when an invoice was passed in; it picks the title, the display path and the
     * package id used for uploads.
     */
    private val editStatus: Boolean = invoiceBean != null

    fun getInitInvoiceBean(): InvoiceBean {
        // Returns a copy so callers that change it leave the baseline as it is.
        return initInvoiceBean.copy()
    }

    override fun subscribe() {
        module.getFinanceId(object : DisposableSubscriberAdapter<FinanceIdBean>(view) {
            override fun onNext(t: FinanceIdBean) {
                finiceId = t.code
            }
        }.also { addDisposable(it) })
        if (editStatus) {
            invoiceBean?.files?.clear()
        }
        // Existing files are marked as uploaded
        invoiceBean?.files?.forEach {
            it.uploadInfo.state = OptionsUploadService.STATUS_SUCCESS
        }
        // Normalises the amount to two decimals, e.g. "12.5" becomes "12.50"; a non-numeric amount
        // becomes null.
        invoiceBean?.amount = invoiceBean?.amount?.toBigDecimalOrNull()?.let { DecimalFormat("0.00").format(it) }
        view.showTitle(if (editStatus) "重新提交发票" else "发票申请")
        // Project id comes from the passed invoice, then from the initial bean, else an empty
        // string.
        checkUseApproval(invoiceBean?.projectInfo?.id
                ?: getInitInvoiceBean().projectInfo?.id ?: "", invoiceBean)
    }

    override fun checkUseApproval(projectId: String, invoiceBean: InvoiceBean?) {
        // Uses data-class equality, so the baseline is replaced only by a bean whose contents
        // differ.
        if (invoiceBean != null && invoiceBean != getInitInvoiceBean()) {
            initInvoiceBean = invoiceBean
        }
        val disposableSubscriber = object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                useApproval = t
                view.showUseApproval(useApproval)
                // In edit mode with approval on and a stored process id, the process is fetched
                // before display; otherwise a copy of the invoice is shown directly, and a new
                // application shows the blank baseline.
                if (editStatus) {
                    if (useApproval && !invoiceBean?.approvalProcessBean?.id.isNullOrEmpty()) {
                        val disposableSubscriber = object : DisposableSubscriberAdapter<ApprovalProcessBean>(view) {
                            override fun onNext(t: ApprovalProcessBean) {
                                // The baseline now holds the fetched process, so an unchanged
                                // resubmission compares equal.
                                initInvoiceBean = invoiceBean!!.copy(approvalProcessBean = t)
                                view.showInvoiceBean(getInitInvoiceBean())
                            }
                        }
                        addDisposable(disposableSubscriber)
                        module.getApprovalProcess(invoiceBean?.approvalProcessBean?.id
                                ?: "", disposableSubscriber)
                    } else {
                        initInvoiceBean = invoiceBean!!.copy()
                        view.showInvoiceBean(getInitInvoiceBean())
                    }
                } else {
                    view.showInvoiceBean(getInitInvoiceBean())
                }
            }
        }
        addDisposable(disposableSubscriber)
        module.checkUseApproval(projectId, disposableSubscriber)
    }

    override fun onCreate(invoiceBean: InvoiceBean) {
        // Empty until the finance-id request in subscribe has returned.
        invoiceBean.id = finiceId
        // Both branches report success the same way and differ only in the module call.
        if (!useApproval) {
            val disposableSubscriber = object : DisposableSubscriberAdapter<Boolean>(view) {
                override fun onNext(t: Boolean) {
                    view.showCreateSuccess()
                }
            }
            addDisposable(disposableSubscriber)
            module.createInvoice(invoiceBean, disposableSubscriber)
        } else {
            val disposableSubscriber = object : DisposableSubscriberAdapter<Boolean>(view) {
                override fun onNext(t: Boolean) {
                    view.showCreateSuccess()
                }
            }
            addDisposable(disposableSubscriber)
            module.createInvoiceWithApproval(invoiceBean, disposableSubscriber)
        }
    }

    override fun isEditStatus() = editStatus

    override fun isInvoiceChanged(invoiceBean: InvoiceBean): Boolean {
        // True when any field differs from the baseline under data-class equality.
        return invoiceBean != getInitInvoiceBean()
    }

    override fun onUploadFile(projectId: String, files: ArrayList<FileBean>?) {
        upload(projectId, files)
    }

    private fun upload(projectId: String, files: List<FileBean>?) {
        files?.forEach { bean ->
            val pkgId = if (editStatus) invoiceBean?.id ?: "" else finiceId
            // Each file gets its own callback request and its own disposable.
            module.getCallback(projectId, pkgId, bean.name, bean.isOfficeOnline, object : DisposableSubscriberAdapter<UploadCallbackBean>(view) {
                override fun onNext(pair: UploadCallbackBean) {
                    bean.id = pair.uniqueId
                    bean.fileId = pair.fileId
                    bean.uploadInfo.objectKey = pair.uniqueId
                    bean.uploadInfo.host = pair.host
                    // The callback is Base64-encoded JSON holding callbackUrl and callbackBody.
                    val callbackBytes = Base64.decode(pair.callback, Base64.DEFAULT)
                    var bodyUrl: String? = null
                    var bodyBody: String? = null
                    try {
                        val jo = JSONObject(String(callbackBytes))
                        bodyUrl = jo.getString("callbackUrl")
                        bodyBody = jo.getString("callbackBody")

                    } catch (e: JSONException) {
                        e.printStackTrace()

                        view.showUploadFailed(bean)
                    }
                    bean.uploadInfo.callbackUrl = bodyUrl
                    bean.uploadInfo.callbackBody = bodyBody
                    view.handleUploadFile(bean)
                }

                override fun onError(t: Throwable) {
                    super.onError(t)

                    // Marks the file as failed so the view can show its error state.
                    bean.uploadInfo.state = OptionsUploadService.STATUS_ERROR

                    view.showUploadFailed(bean)
                }
            }.also { addEachDisposable(it) })
        }
    }
}
