/*
 * Fetches the case-number list for a category and law firm through FinanceService and pushes the
 * result into the subscriber the caller supplies.
 */
package com.sysator.cicada.tools.finance.autonumber

import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.tools.approval.create.CaseNumberInfo
import com.sysator.cicada.tools.finance.FinanceService

import io.reactivex.subscribers.DisposableSubscriber

import java.util.ArrayList

class ChoiceAutoNumberModule: ChoiceAutoNumberContract.Module {
    /**
     * Created once per module instance and reused for every request.
     */
    private val service = ServiceFactory.create(FinanceService::class.java)

    //获取自动办案字列表
    override fun requestAutoNumberList(categoryId: String, lawFirmId: String, subscriber: DisposableSubscriber<ArrayList<CaseNumberInfo>>) {
        // retryWhen sits before map, so a retry re-issues the HTTP call. Errors raised inside map
        // come after it and are not retried.
        service.requestAutoNumberList(categoryId, lawFirmId)
                .retryWhen(RetryFilterFun())
                .map ( HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

}
