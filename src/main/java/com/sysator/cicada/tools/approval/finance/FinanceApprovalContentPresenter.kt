/*
 * Loads one finance approval item and lets the user approve, reject or upload files for it. On
 * subscribe, the content request fills one of five request objects, chosen by financeType, with
 * ids from the response, and then hands the content to the view. Later state changes are routed by
 * the same financeType to a per-type operation. That operation adds status, remark and file ids to
 * the same request object, sends it through the module and tells the view on success. Every
 * subscriber is registered for disposal, so loading content first is what supplies manageId and
 * the other ids each submit relies on.
 */
package com.sysator.cicada.tools.approval.finance

import android.util.Base64
import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.UploadCallbackBean
import com.sysator.cicada.lawcase.create.conflict.ConflictBean
import com.sysator.cicada.tools.approval.create.CaseNumberInfo
import java.util.ArrayList
import kotlin.text.Charsets
import org.json.JSONException
import org.json.JSONObject

/**
 * financeType selects both the request object and the submit path. A null manageId is sent as an
 * empty string when loading content, while financeId is passed through as given.
 */
class FinanceApprovalContentPresenter(view: FinanceApprovalContentContract.View,
                                           module: FinanceApprovalContentContract.Module,
                                           private val manageId: String?,
                                           private val financeType: Int,
                                           private val financeId: String?)
    : BasePresenterImpl<FinanceApprovalContentContract.View, FinanceApprovalContentContract.Module>(view, module),
        FinanceApprovalContentContract.Presenter {

    /**
     * These requests live as long as the presenter. Values set during loading or an earlier submit
     * stay in them, so each new submit only overwrites the fields it sets.
     */
    private var requestInvoice = RequestInvoice()
    private var requestStamp = RequestStamp()
    private var requestContract = RequestContract()
    private var requestReceivables = RequestReceivables()
    private var requestPay = RequestPay()

    override fun subscribe() {
        onGetApprovalContent()
    }

    override fun onGetApprovalContent() {
        val subscriber = object : DisposableSubscriberAdapter<FinanceContentBean>(view) {
            // Each branch copies only the fields its request type uses. A financeType outside the
            // handled values fills nothing but still shows the content.
            override fun onNext(t: FinanceContentBean) {
                // Finance types: 4 stamp, 5 contract, 6 invoice, 7 receivables, 8 pay
                when (financeType) {
                    4 -> {
                        requestStamp.stampId = t.id
                        // The stamp number is wrapped in a fresh CaseNumberInfo that replaces any
                        // earlier one.
                        requestStamp.caseNumberInfo = CaseNumberInfo(number = t.stampNumber)
                        requestStamp.manageId = t.manageId
                    }
                    5 -> {
                        requestContract.apply {
                            manageId = t.manageId
                            caseNumberInfo = CaseNumberInfo(number = t.contractNumber)
                        }
                    }
                    6 -> {
                        requestInvoice.apply {
                            invoiceNumber = t.invoiceNumber
                            manageId = t.manageId
                        }
                    }
                    7 -> {
                        requestReceivables.manageId = t.manageId
                    }
                    8 -> {
                        requestPay.manageId = t.manageId
                    }
                }
                view.showApprovalContent(t)
            }
        }
        // The subscriber is registered before the request starts, so it is tracked by the
        // presenter from its first emission.
        addDisposable(subscriber)
        module.getApprovalContent(manageId ?: "", financeType, financeId, subscriber)
    }

    override fun onGetContractStampConflict(projectId: String) {
        val subscriber = object : DisposableSubscriberAdapter<ConflictBean>(view) {
            override fun onNext(t: ConflictBean) {
                view.showContractStampConflict(t)
            }
        }
        addDisposable(subscriber)
        module.getContractStampConflict(projectId, subscriber)
    }

    /**
     * The number argument is used only by the invoice path, and receivables ignores the files.
     * Stamp and contract receive an empty CaseNumberInfo, which replaces the one stored during
     * loading. Any other financeType sends nothing.
     */
    override fun onChangeApprovalState(state: Int, number: String, remark: String, files: ArrayList<FileBean>) {
        when (financeType) {
            4 -> onChangeStampApprovalState(state, remark, CaseNumberInfo(), files)
            5 -> onChangeContractApprovalState(state, remark, CaseNumberInfo(), files)
            6 -> invoiceOperation(state, number, remark, files)
            7 -> receivablesOperation(state, remark)
            8 -> payOperation(state, remark, files)
        }
    }

    /**
     * Receivables has no file list, so only status and remark are added to the manageId stored at
     * load time.
     */
    private fun receivablesOperation(state: Int, remark: String) {
        requestReceivables.apply {
            operationStatus = state
            incomeRemark = remark
        }
        module.changeReceivablesState(requestReceivables, object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                view.showApprovalStateChanged()
            }

            // A failure goes to the adapter's error handling, not to the success callback.
            override fun onError(t: Throwable) {
                super.onError(t)
            }
        }.also { addDisposable(it) })
    }

    private fun payOperation(state: Int, remark: String, files: ArrayList<FileBean>) {
        requestPay.apply {
            operationStatus = state
            this.remark = remark
        }
        // The list is cleared before refilling so ids from an earlier submit don't carry over. For
        // example, submitting files A and B and then only C sends just C's id.
        requestPay.fileList.clear()
        for (bean in files) {
            requestPay.fileList.add(bean.fileId)
        }
        module.changePayState(requestPay, object : DisposableSubscriberAdapter<ChangeStateResult>(view) {
            override fun onNext(t: ChangeStateResult) {
                view.showApprovalStateChanged()
            }

            override fun onError(t: Throwable) {
                super.onError(t)
            }
        }.also { addDisposable(it) })
    }

    private fun invoiceOperation(state: Int, number: String, remark: String, files: ArrayList<FileBean>) {
        requestInvoice.apply {
            invoiceRemark = remark
            // The number typed by the user overwrites the invoice number copied from the loaded
            // content.
            invoiceNumber = number
            operationStatus = state
        }
        requestInvoice.fileList.clear()
        for (bean in files) {
            requestInvoice.fileList.add(bean.fileId)
        }
        val subscriber = object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                view.showApprovalStateChanged()
            }

            override fun onError(t: Throwable) {
                super.onError(t)
            }
        }
        addDisposable(subscriber)
        module.changeInvoiceState(requestInvoice, subscriber)
    }

    override fun onChangeStampApprovalState(state: Int, remark: String, caseNumberInfo: CaseNumberInfo?, files: ArrayList<FileBean>) {
        requestStamp.apply {
            this.remark = remark
            // The stamp request stores its status as text, so state 2 is sent as "2". The other
            // requests keep it as an Int.
            operationStatus = state.toString()
            // The value may be null and is stored as given, replacing the earlier value.
            this.caseNumberInfo = caseNumberInfo
        }
        requestStamp.fileList.clear()
        for (bean in files) {
            requestStamp.fileList.add(bean.fileId)
        }
        val subscriber = object : DisposableSubscriberAdapter<ChangeStateResult>(view) {
            override fun onNext(t: ChangeStateResult) {
                view.showApprovalStateChanged()
            }

            override fun onError(t: Throwable) {
                super.onError(t)
            }
        }
        addDisposable(subscriber)
        module.changeStampState(requestStamp, subscriber)
    }

    override fun onChangeContractApprovalState(state: Int, remark: String, caseNumberInfo: CaseNumberInfo?, files: ArrayList<FileBean>) {
        requestContract.apply {
            operationStatus = state
            this.caseNumberInfo = caseNumberInfo
            this.remark = remark
        }
        requestContract.fileList.clear()
        for (bean in files) {
            requestContract.fileList.add(bean.fileId)
        }
        module.changeContractState(requestContract, object : DisposableSubscriberAdapter<ChangeStateResult>(view) {
            override fun onNext(t: ChangeStateResult) {
                view.showApprovalStateChanged()
            }

            override fun onError(t: Throwable) {
                super.onError(t)
            }
        }.also { addDisposable(it) })
    }

    /**
     * The auto-number list is passed unchanged to the view. Nothing here is stored in a request
     * object.
     */
    override fun getAutoNumberList(categoryId: String, lawFirmId: String) {
        module.requestAutoNumberList(categoryId, lawFirmId, object : DisposableSubscriberAdapter<ArrayList<CaseNumberInfo>>(view) {
            override fun onNext(t: ArrayList<CaseNumberInfo>) {
                view.responseAutoNumberList(t)
            }
        }.also { addDisposable(it) })
    }

    override fun onUploadFile(files: ArrayList<FileBean>?) {
        upload(files)
    }

    /**
     * A null list does nothing. Each file gets its own callback request and subscriber, registered
     * with addEachDisposable. Results are written straight into the FileBean objects passed in, so
     * the caller's list sees the changes.
     */
    private fun upload(files: ArrayList<FileBean>?) {
        files?.forEach {
            module.getCallback(it.name, it.projectId, it.isOfficeOnline,
                    object : DisposableSubscriberAdapter<UploadCallbackBean>(view) {
                        override fun onNext(pair: UploadCallbackBean) {
                            // The server fileId becomes the file's fileId, and the uniqueId serves
                            // as both its id and its upload object key.
                            it.fileId = pair.fileId
                            it.id = pair.uniqueId
                            it.uploadInfo.objectKey = pair.uniqueId

                            // The callback is a Base64-encoded JSON object holding the upload callback url and body
                            val base64Str = pair.callback
                            // The string is decoded with default Base64 flags, and the resulting
                            // bytes are read as UTF-8 JSON.
                            val base64Code: ByteArray = Base64.decode(base64Str, 0)
                            var callbackUrl: String? = null
                            var callbackBody: String? = null
                            // A parse error or a missing callbackUrl is caught by the outer block
                            // and leaves both values null. A missing callbackBody is caught by the
                            // inner block and leaves the url set but the body null.
                            try {
                                val jSONObject = JSONObject(String(base64Code, Charsets.UTF_8))
                                callbackUrl = jSONObject.getString("callbackUrl")
                                try {
                                    callbackBody = jSONObject.getString("callbackBody")
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                    view.showUploadFailed(it)
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                                view.showUploadFailed(it)
                            }
                            // These are assigned after both try blocks, so any value that failed
                            // to parse is stored as null.
                            it.uploadInfo.callbackUrl = callbackUrl
                            it.uploadInfo.callbackBody = callbackBody
                            it.uploadInfo.host = pair.host
                            view.handleUploadFile(it)
                        }
                    }.also { addEachDisposable(it) })
        }
    }

}
