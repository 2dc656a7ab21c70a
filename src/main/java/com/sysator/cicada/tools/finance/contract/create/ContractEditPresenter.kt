/*
 * Drives the screen for creating a contract or resubmitting an existing one. subscribe fetches a
 * finance id, formats the amounts to two decimals, sets the title, and checks whether approval
 * applies to the project; only after that answer does the view get its initial contract.
 * initContractBean is the baseline that isContractChanged compares edits against. Each file upload
 * requests a callback, decodes its Base64 JSON into the file's upload info, and hands the file
 * back to the view. finiceId is filled asynchronously, so onSubmit and create-mode uploads depend
 * on that request having answered.
 */
package com.sysator.cicada.tools.finance.contract.create

import android.util.Base64
import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.FinanceIdBean
import com.sysator.cicada.bean.UploadCallbackBean
import com.sysator.cicada.task.upload.OptionsUploadService
import com.sysator.cicada.tools.approval.process.ApprovalProcessBean
import org.joda.time.DateTime
import org.json.JSONException
import org.json.JSONObject
import java.text.DecimalFormat

class ContractEditPresenter(view: ContractEditContract.View,
                            module: ContractEditContract.Module,
                            private val project: ProjectInfo?,
                            bean: ContractBean?)
    : BasePresenterImpl<ContractEditContract.View, ContractEditContract.Module>(view, module), ContractEditContract.Presenter {

    /**
     * Falls back to an empty string when no project was supplied.
     */
    override val lawFirmId get() = project?.lawFirmId.orEmpty()

    /**
     * Edit (resubmit) mode is chosen only by whether an existing bean was passed in.
     */
    val isEditStatus = bean != null

    /**
     * Set when the finance-id request in subscribe answers; it stays empty until then.
     */
    private var finiceId = ""

    /**
     * Set from the server answer in checkUseApproval and read by onSubmit to pick the create call.
     */
    var useApproval = false

    val contractBean = bean

    /**
     * Default for a new contract: the name is the project name plus a suffix, and the term runs
     * from today to the same day next year, both as yyyy.MM.dd.
     */
    var initContractBean = ContractBean(projectInfo = project,
            name = (project?.name.orEmpty() + "委托合同"),
            client = project?.client.orEmpty(),
            startTime = DateTime.now().toString("yyyy.MM.dd"),
            endTime = DateTime.now().plusYears(1).toString("yyyy.MM.dd"))

    /**
     * Hands out a data-class copy, which is shallow, so edits to scalar fields don't change the
     * baseline.
     */
    internal fun getInitContractBean() = initContractBean.copy()

    override fun subscribe() {
        module.getFinanceId(object : DisposableSubscriberAdapter<FinanceIdBean>(view) {
            override fun onNext(t: FinanceIdBean) {
                finiceId = t.code
            }
        }.also { addDisposable(it) })
        if (isEditStatus) {
            contractBean?.attachments?.clear()
        }
        contractBean?.attachments?.forEach {
            it.uploadInfo.state = OptionsUploadService.STATUS_SUCCESS
        }
        // For example, "1200.5" becomes "1200.50", and text that doesn't parse as a number becomes
        // null.
        contractBean?.fixedAmount = contractBean?.fixedAmount?.toBigDecimalOrNull()?.let{DecimalFormat("0.00").format(it)}
        contractBean?.amount = contractBean?.amount?.toBigDecimalOrNull()?.let{DecimalFormat("0.00").format(it)}
        view.showTitle(if (isEditStatus) "重新提交合同" else "新建合同")
        // Uses the existing contract's project id, then the new-contract default's, and finally an
        // empty id.
        val projectId = contractBean?.projectInfo?.id ?: getInitContractBean().projectInfo?.id.orEmpty()
        checkUseApproval(projectId)
    }

    private fun checkUseApproval(projectId: String) {
        module.checkUseApproval(projectId, object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                useApproval = t
                view.showUseApproval(useApproval)
                if (isEditStatus) {
                    // Approval details are fetched only when approval is on and the bean carries a
                    // process id; otherwise the process is cleared from the baseline.
                    if (useApproval && contractBean?.approvalProcessBean?.id.isNullOrEmpty().not()) {
                        module.getApprovalDetail(contractBean?.approvalProcessBean?.id.orEmpty(), object : DisposableSubscriberAdapter<ApprovalProcessBean>(view) {
                            override fun onNext(approvalBean: ApprovalProcessBean) {
                                // The copy with fresh approval details becomes the baseline before
                                // the view is initialised, so an unchanged form compares equal.
                                initContractBean = contractBean?.copy(approvalProcessBean = approvalBean)
                                        ?: throw NullPointerException()
                                view.init(getInitContractBean())
                            }
                        }.also { addDisposable(it) })
                    } else {
                        initContractBean = contractBean?.copy(approvalProcessBean = null)
                                ?: throw NullPointerException()
                        view.init(getInitContractBean())
                    }
                } else {
                    view.init(getInitContractBean())
                }
            }
        }.also { addDisposable(it) })
    }

    override fun onSubmit(contractBean: ContractBean) {
        contractBean.id = finiceId
        if (useApproval) {
            module.createContractWithoutApproval(contractBean, object : DisposableSubscriberAdapter<Boolean>(view) {
                override fun onNext(t: Boolean) {
                    view.showCreateComplete()
                }
            }.also { addDisposable(it) })
        } else {
            module.createContract(contractBean, object : DisposableSubscriberAdapter<Boolean>(view) {
                override fun onNext(t: Boolean) {
                    view.showCreateComplete()
                }
            }.also { addDisposable(it) })
        }
    }

    override fun isContractChanged(contractBean: ContractBean): Boolean {
        // Uses data-class equality over the constructor properties, so any differing field counts
        // as a change.
        return contractBean != getInitContractBean()
    }

    override fun onUploadFile(projectId: String, files: ArrayList<FileBean>) {
        upload(projectId, files)
    }

    override fun isEdit() = isEditStatus

    private fun upload(projectId: String, files: List<FileBean>?) {
        // In edit mode the callback is keyed by the existing contract id, otherwise by the fetched
        // finance id.
        files?.forEach { fileBean ->
            module.getCallback(projectId, if (isEditStatus) contractBean?.id else finiceId,
                    fileBean.name,
                    fileBean.isOfficeOnline, object : DisposableSubscriberAdapter<UploadCallbackBean>(view) {
                override fun onError(t: Throwable) {
                    super.onError(t)
                    fileBean.uploadInfo.state = OptionsUploadService.STATUS_ERROR
                    view.showUploadFailed(fileBean)
                }

                override fun onNext(pair: UploadCallbackBean) {
                    fileBean.run {
                        fileId = pair.fileId
                        id = pair.uniqueId
                        uploadInfo.objectKey = pair.uniqueId
                        uploadInfo.host = pair.host
                        // The callback arrives as Base64 text that decodes to JSON holding
                        // callbackUrl and callbackBody.
                        val callbackDecode = String(Base64.decode(pair.callback, Base64.DEFAULT))
                        var callbackUrl: String? = null
                        var callbackBody: String? = null
                        try {
                            val jo = JSONObject(callbackDecode)
                            callbackUrl = jo.getString("callbackUrl")
                            callbackBody = jo.getString("callbackBody")
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            this@ContractEditPresenter.view.showUploadFailed(fileBean)
                        }
                        uploadInfo.callbackUrl = callbackUrl
                        uploadInfo.callbackBody = callbackBody
                    }
                    view.handleUploadFile(fileBean)
                }
            }.also { addEachDisposable(it) })
        }
    }
}
