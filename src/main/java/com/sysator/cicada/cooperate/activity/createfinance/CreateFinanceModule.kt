/*
 * Sends the finance approval check and each create, edit and income-execute request for contracts,
 * stamps, incomes, invoices and payments through the service that NetRequestFactory builds. Every
 * method builds an Rx chain, lets RetryFilterFun decide retries, unwraps the body with
 * HttpBodyFun, wraps it with a wrap function and composes SchedulersTransformer before it
 * subscribes the caller's subscriber. The results reach only that subscriber, which the presenter
 * builds and registers first. The approval check is the only chain that changes a server result.
 * updateIncomeExecuteState is the only method that changes its input bean before sending it.
 */
package com.sysator.cicada.cooperate.activity.createfinance

import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.activity.create.ApprovalType
import com.sysator.cicada.cooperate.entity.ApprovalSwitchInfo
import com.sysator.cicada.cooperate.entity.EditFinanceContractBean
import com.sysator.cicada.cooperate.entity.EditFinanceIncomeBean
import com.sysator.cicada.cooperate.entity.EditFinanceInvoiceBean
import com.sysator.cicada.cooperate.entity.EditFinancePayBean
import com.sysator.cicada.cooperate.entity.EditFinanceStampBean
import com.sysator.cicada.cooperate.entity.EmptyApiResponse
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.ApiResponse
import com.sysator.cicada.http.EmptyApiResponseWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.service.CoopProjectService

class CreateFinanceModule : CreateFinanceContract.Module {

    /**
     * Built on the first request made through this module, then reused by every later call on the
     * same instance.
     */
    private val coopProjectService: CoopProjectService by lazy { NetRequestFactory.createCooperateProjectService() }

    override fun checkUserNeedApproval(
        financeType: ApprovalType,
        subscriber: DisposableSubscriberAdapter<ApprovalSwitchInfo>
    ) {
        // The server reads the approval kind from the "approve_type" key, filled from
        // ApprovalType.type.
        val params = hashMapOf<String, Any>().apply {
            put("approve_type", financeType.type)
        }
        // retryWhen sits right after the service call, so a retry re-runs the request itself and
        // not the maps below it.
        coopProjectService.checkUserNeedApproval(params)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            // Code 4003001 is turned into a successful response with the approval switch off
            .map {
                // This step reads it.code, so it has to come after HttpBodyFun, and before
                // ApiRequestWrapFun so the wrapper sees code 0. For example, a body with code
                // 4003001 leaves here as ApiResponse(0, "success", ApprovalSwitchInfo(0)), and the
                // presenter then reports that no approval is needed. Any other code passes through
                // unchanged.
                if (it.code == 4003001) {
                    ApiResponse(0, "success", ApprovalSwitchInfo(0))
                } else {
                    it
                }
            }
            .map(ApiRequestWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun createContract(
        bean: EditFinanceContractBean,
        subscriber: DisposableSubscriberAdapter<EmptyApiResponse>
    ) {
        // No result code is rewritten here. The body goes straight to EmptyApiResponseWrapFun, so
        // the subscriber gets an EmptyApiResponse and no data payload.
        coopProjectService.createContract(bean)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(EmptyApiResponseWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun createStamp(
        stamp: EditFinanceStampBean,
        subscriber: DisposableSubscriberAdapter<EmptyApiResponse>
    ) {
        // The stamp bean is passed to the service unchanged. The same holds for the income,
        // invoice and payment create calls below.
        coopProjectService.createStamp(stamp)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(EmptyApiResponseWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun createIncome(
        income: EditFinanceIncomeBean,
        subscriber: DisposableSubscriberAdapter<EmptyApiResponse>
    ) {
        coopProjectService.createIncome(income)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(EmptyApiResponseWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun createInvoice(
        invoice: EditFinanceInvoiceBean,
        subscriber: DisposableSubscriberAdapter<EmptyApiResponse>
    ) {
        coopProjectService.createInvoice(invoice)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(EmptyApiResponseWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun createPay(
        pay: EditFinancePayBean,
        subscriber: DisposableSubscriberAdapter<EmptyApiResponse>
    ) {
        coopProjectService.createPay(pay)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(EmptyApiResponseWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun editContract(
        bean: EditFinanceContractBean,
        subscriber: DisposableSubscriberAdapter<EmptyApiResponse>
    ) {

        // Create and edit take the same bean type, so only the service method chosen here decides
        // whether the server creates or updates the record.
        coopProjectService.editContract(bean)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(EmptyApiResponseWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun editStamp(
        stamp: EditFinanceStampBean,
        subscriber: DisposableSubscriberAdapter<EmptyApiResponse>
    ) {
        // Same chain as the create calls, aimed at the stamp edit endpoint.
        coopProjectService.editStamp(stamp)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(EmptyApiResponseWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun editIncome(
        income: EditFinanceIncomeBean,
        subscriber: DisposableSubscriberAdapter<EmptyApiResponse>
    ) {
        coopProjectService.editIncome(income)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(EmptyApiResponseWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun editInvoice(
        invoice: EditFinanceInvoiceBean,
        subscriber: DisposableSubscriberAdapter<EmptyApiResponse>
    ) {
        // The invoice bean is sent as given. Unlike updateIncomeExecuteState, nothing in it is
        // rewritten first.
        coopProjectService.editInvoice(invoice)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(EmptyApiResponseWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun editPay(
        pay: EditFinancePayBean,
        subscriber: DisposableSubscriberAdapter<EmptyApiResponse>
    ) {
        coopProjectService.editPay(pay)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(EmptyApiResponseWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun updateIncomeExecuteState(
        incomeBean: EditFinanceIncomeBean,
        apply: DisposableSubscriberAdapter<EmptyApiResponse>
    ) {
        // The bean is changed in place, so the caller's object loses its invoices. If the same
        // bean is passed a second time, invoiceIds is set to null, so fill invoices again before
        // each call.
        incomeBean.invoiceIds = incomeBean.invoices
        // Invoices is cleared after the copy, so the request body sends the values under
        // invoiceIds and not under invoices.
        incomeBean.invoices = null
        coopProjectService.updateIncomeExecute(incomeBean)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(EmptyApiResponseWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(apply)
    }
}
