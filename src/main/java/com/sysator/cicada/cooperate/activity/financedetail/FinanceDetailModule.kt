/*
 * Loads finance record details and runs the urge, recall and delete approval actions against the
 * cooperate project service, passing each result to a subscriber the caller supplies. Every
 * request uses the same chain: retryWhen with RetryFilterFun, map through HttpBodyFun, map through
 * ApiRequestWrapFun (or EmptyApiResponseWrapFun for actions), compose with SchedulersTransformer,
 * then subscribe. The three action methods sort a FinanceDetail by subtype through
 * judgeFinanceType, cast it, and call the endpoint for that subtype with its own id plus
 * projectId. The only shared state is the lazily created service, which every method reuses.
 */
package com.sysator.cicada.cooperate.activity.financedetail

import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.activity.projectdetail.finance.ProjectFinanceFragment
import com.sysator.cicada.cooperate.entity.EmptyApiResponse
import com.sysator.cicada.cooperate.entity.FinanceContractDetail
import com.sysator.cicada.cooperate.entity.FinanceDetail
import com.sysator.cicada.cooperate.entity.FinanceIncomeDetail
import com.sysator.cicada.cooperate.entity.FinanceInvoiceDetail
import com.sysator.cicada.cooperate.entity.FinancePayDetail
import com.sysator.cicada.cooperate.entity.FinanceProjectDetail
import com.sysator.cicada.cooperate.entity.FinanceStampDetail
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.EmptyApiResponseWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer

class FinanceDetailModule : FinanceDetailContract.Module {

    /**
     * Built on first access rather than in the constructor, so creating the module does no network
     * setup; all methods share this one instance.
     */
    private val coopProjectService by lazy {
        NetRequestFactory.createCooperateProjectService()
    }

    /**
     * retryWhen sits directly on the service call, so it resubscribes only to failures of the raw
     * request; errors raised later by the map steps arrive downstream of it and reach the
     * subscriber without a retry. Nothing is sent until subscribe runs at the end of the chain.
     */
    override fun loadFinanceProjectDetail(id: String, subscriber: DisposableSubscriberAdapter<FinanceProjectDetail>) {
        coopProjectService.loadFinanceProjectDetail(id)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(ApiRequestWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * Same chain as loadFinanceProjectDetail; only the endpoint and the result type differ, and
     * the id here is the detail record's id rather than a project id.
     */
    override fun loadFinanceContractDetail(detailId: String, subscriber: DisposableSubscriberAdapter<FinanceContractDetail>) {
        coopProjectService.loadFinanceContractDetail(detailId)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(ApiRequestWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun loadFinanceStampDetail(detailId: String, subscriber: DisposableSubscriberAdapter<FinanceStampDetail>) {
        coopProjectService.loadFinanceStampDetail(detailId)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(ApiRequestWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun loadFinanceIncomeDetail(detailId: String, subscriber: DisposableSubscriberAdapter<FinanceIncomeDetail>) {
        coopProjectService.loadFinanceIncomeDetail(detailId)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(ApiRequestWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun loadFinanceInvoiceDetail(detailId: String, subscriber: DisposableSubscriberAdapter<FinanceInvoiceDetail>) {
        coopProjectService.loadFinanceInvoiceDetail(detailId)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(ApiRequestWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun loadFinancePayDetail(detailId: String, subscriber: DisposableSubscriberAdapter<FinancePayDetail>) {
        coopProjectService.loadFinancePayDetail(detailId)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(ApiRequestWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }


    /**
     * The permission list goes through ApiRequestWrapFun just like the detail payloads, so the
     * subscriber receives the ArrayList itself.
     */
    override fun fetchUserProjectAccess(projectId: String, subscriber: DisposableSubscriberAdapter<ArrayList<String>>) {
        coopProjectService.fetchUserProjectAccess(projectId)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(ApiRequestWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * A null financeDetail sends no request, and the subscriber is never called, so callers get no
     * success or error callback in that case.
     */
    override fun urgeApproval(financeDetail: FinanceDetail?, subscriber: DisposableSubscriberAdapter<EmptyApiResponse>) {
        financeDetail?.let {
            // judgeFinanceType throws IllegalArgumentException for any other FinanceDetail
            // subtype. That exception escapes this method directly instead of reaching the
            // subscriber.
            val type = judgeFinanceType(it)
            // Each branch casts to the class judgeFinanceType just matched, so the cast agrees
            // with the check. The id sent differs by type (contractId, sealId, incomeId, invoiceId
            // or expenditureId) and projectId goes along every time.
            val flowable = when (type) {
                ProjectFinanceFragment.FinanceType.CONTRACT -> {
                    it as FinanceContractDetail
                    coopProjectService.urgeContract(it.contractId, it.projectId)
                }
                ProjectFinanceFragment.FinanceType.STAMP -> {
                    it as FinanceStampDetail
                    coopProjectService.urgeStamp(it.sealId, it.projectId)
                }
                ProjectFinanceFragment.FinanceType.INCOME -> {
                    it as FinanceIncomeDetail
                    coopProjectService.urgeIncome(it.incomeId, it.projectId)
                }
                ProjectFinanceFragment.FinanceType.INVOICE -> {
                    it as FinanceInvoiceDetail
                    coopProjectService.urgeInvoice(it.invoiceId, it.projectId)
                }
                ProjectFinanceFragment.FinanceType.PAY -> {
                    it as FinancePayDetail
                    coopProjectService.urgePay(it.expenditureId, it.projectId)
                }
                else -> null
            }
            // Actions return no payload, so EmptyApiResponseWrapFun replaces ApiRequestWrapFun
            // here; if no branch produced a flowable, nothing is sent.
            flowable?.let {
                it.retryWhen(RetryFilterFun())
                        .map(HttpBodyFun())
                        .map(EmptyApiResponseWrapFun())
                        ?.compose(SchedulersTransformer())
                        ?.subscribe(subscriber)
            }
        }
    }

    /**
     * Unlike the other actions, this takes the approval id directly with no type dispatch. A null
     * approvalId goes to the service unchanged.
     */
    override fun urgeProject(approvalId: String?, subscriber: DisposableSubscriberAdapter<EmptyApiResponse>) {
        coopProjectService.urgeProject(approvalId)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(EmptyApiResponseWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * Same dispatch as urgeApproval: null input sends nothing, and the ids are chosen the same
     * way, but each type goes to its withdraw endpoint instead of its urge endpoint.
     */
    override fun recallApproval(financeDetail: FinanceDetail?, subscriber: DisposableSubscriberAdapter<EmptyApiResponse>) {
        financeDetail?.let {
            val type = judgeFinanceType(it)
            val flowable = when (type) {
                ProjectFinanceFragment.FinanceType.CONTRACT -> {
                    it as FinanceContractDetail
                    coopProjectService.withdrawContract(it.contractId, it.projectId)
                }
                ProjectFinanceFragment.FinanceType.STAMP -> {
                    it as FinanceStampDetail
                    coopProjectService.withdrawStamp(it.sealId, it.projectId)
                }
                ProjectFinanceFragment.FinanceType.INCOME -> {
                    it as FinanceIncomeDetail
                    coopProjectService.withdrawIncome(it.incomeId, it.projectId)
                }
                ProjectFinanceFragment.FinanceType.INVOICE -> {
                    it as FinanceInvoiceDetail
                    coopProjectService.withdrawInvoice(it.invoiceId, it.projectId)
                }
                ProjectFinanceFragment.FinanceType.PAY -> {
                    it as FinancePayDetail
                    coopProjectService.withdrawPay(it.expenditureId, it.projectId)
                }
                else -> null
            }
            flowable?.let {
                it.retryWhen(RetryFilterFun())
                        .map(HttpBodyFun())
                        .map(EmptyApiResponseWrapFun())
                        ?.compose(SchedulersTransformer())
                        ?.subscribe(subscriber)
            }
        }
    }

    /**
     * Same dispatch again, but each type calls its delete endpoint. For example, a
     * FinancePayDetail calls deletePay with its expenditureId and projectId.
     */
    override fun deleteApproval(financeDetail: FinanceDetail?, subscriber: DisposableSubscriberAdapter<EmptyApiResponse>) {
        financeDetail?.let {
            val type = judgeFinanceType(it)
            val flowable = when (type) {
                ProjectFinanceFragment.FinanceType.CONTRACT -> {
                    it as FinanceContractDetail
                    coopProjectService.deleteContract(it.contractId, it.projectId)
                }
                ProjectFinanceFragment.FinanceType.STAMP -> {
                    it as FinanceStampDetail
                    coopProjectService.deleteStamp(it.sealId, it.projectId)
                }
                ProjectFinanceFragment.FinanceType.INCOME -> {
                    it as FinanceIncomeDetail
                    coopProjectService.deleteIncome(it.incomeId, it.projectId)
                }
                ProjectFinanceFragment.FinanceType.INVOICE -> {
                    it as FinanceInvoiceDetail
                    coopProjectService.deleteInvoice(it.invoiceId, it.projectId)
                }
                ProjectFinanceFragment.FinanceType.PAY -> {
                    it as FinancePayDetail
                    coopProjectService.deletePay(it.expenditureId, it.projectId)
                }
                else -> null
            }
            flowable?.let {
                it.retryWhen(RetryFilterFun())
                        .map(HttpBodyFun())
                        .map(EmptyApiResponseWrapFun())
                        ?.compose(SchedulersTransformer())
                        ?.subscribe(subscriber)
            }
        }
    }

    /**
     * Maps the runtime class to a FinanceType by is-checks tested in a fixed order: contract,
     * stamp, income, invoice, pay. The first match wins, so a FinanceStampDetail gives STAMP and
     * the action methods then use its sealId.
     */
    private fun judgeFinanceType(financeDetail: FinanceDetail): ProjectFinanceFragment.FinanceType {
        return if (financeDetail is FinanceContractDetail) {
            ProjectFinanceFragment.FinanceType.CONTRACT
        } else if (financeDetail is FinanceStampDetail) {
            ProjectFinanceFragment.FinanceType.STAMP
        } else if (financeDetail is FinanceIncomeDetail) {
            ProjectFinanceFragment.FinanceType.INCOME
        } else if (financeDetail is FinanceInvoiceDetail) {
            ProjectFinanceFragment.FinanceType.INVOICE
        } else if (financeDetail is FinancePayDetail) {
            ProjectFinanceFragment.FinanceType.PAY
        } else {
            // Any subtype outside the five listed ends up here, so adding a new FinanceDetail
            // class needs a new check here and a new branch in each action method.
            throw java.lang.IllegalArgumentException("error type")
        }
    }
}
