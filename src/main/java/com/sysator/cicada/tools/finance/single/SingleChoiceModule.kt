/*
 * Supplies the option lists for a single-choice picker, each delivered to a caller-supplied
 * DisposableSubscriber as one List<SingleItemBean>. Some lists come from ToolsService requests,
 * which pass through retryWhen with RetryFilterFun, then map with HttpBodyFun, then
 * SchedulersTransformer before reaching the subscriber. The others are fixed id and name pairs
 * built in place and emitted with Flowable.just. Those skip all three steps and reach the
 * subscriber on the calling thread. The only state shared between calls is the single service
 * instance.
 */
package com.sysator.cicada.tools.finance.single

import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService

import io.reactivex.Flowable
import io.reactivex.subscribers.DisposableSubscriber

class SingleChoiceModule : ISingleChoiceModule {

    /**
     * One ToolsService proxy from ServiceFactory, created with the module and reused by every
     * remote loader.
     */
    private val service = ServiceFactory.create(ToolsService::class.java)

    /**
     * Option group "4" of getFinanceOptionList; loadReceiptType passes "7" and loadPayType "8" to
     * the same endpoint with the same chain, so only the group code differs.
     */
    override fun loadStampTypeList(subscriber: DisposableSubscriber<List<SingleItemBean>>) {
        // 获取印章用途
        service.getFinanceOptionList("4")
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun loadAgencyModeList(subscriber: DisposableSubscriber<List<SingleItemBean>>) {
        // 获取代理模式
        ArrayList<SingleItemBean>().apply {
            add(SingleItemBean("1","全风险代理"))
            add(SingleItemBean("2","半风险代理"))
        }.run {
            // Flowable.just emits the list and completes inside subscribe on the current thread,
            // so onNext has already run when this method returns; no retry or scheduler change
            // applies to these fixed lists.
            Flowable.just(this).subscribe(subscriber)
        }
    }

    override fun loadPaymentList(subscriber: DisposableSubscriber<List<SingleItemBean>>) {
        // 获取诉讼付款方式
        ArrayList<SingleItemBean>().apply {
            add(SingleItemBean("1","一次性付费"))
            add(SingleItemBean("2","阶段性付费"))
            add(SingleItemBean("3","风险收费"))
        }.run {
            Flowable.just(this).subscribe(subscriber)
        }
    }

    override fun loadPaymentList2(subscriber: DisposableSubscriber<List<SingleItemBean>>) {
        // 获取其他付款方式
        ArrayList<SingleItemBean>().apply {
            add(SingleItemBean("1","一次性付费"))
            add(SingleItemBean("2","阶段性付费"))
        }.run {
            Flowable.just(this).subscribe(subscriber)
        }
    }

    override fun loadInvoiceType(subscriber: DisposableSubscriber<List<SingleItemBean>>) {
        // 获取发票类型
        ArrayList<SingleItemBean>().apply {
            add(SingleItemBean("1","普通发票"))
            add(SingleItemBean("2","专用发票"))
            add(SingleItemBean("3","其他发票"))
        }.run {
            Flowable.just(this).subscribe(subscriber)
        }
    }

    override fun loadPay(subscriber: DisposableSubscriber<List<SingleItemBean>>) {
        // 获取支付方式
        ArrayList<SingleItemBean>().apply {
            add(SingleItemBean("1", "转账"))
            add(SingleItemBean("2", "现金"))
            add(SingleItemBean("3", "支票"))
            add(SingleItemBean("4", "汇票"))
            add(SingleItemBean("5", "支付宝"))
            add(SingleItemBean("6", "微信"))
            // Position in the list, not the id, decides the order the subscriber receives, so id
            // "8" is emitted before id "7".
            add(SingleItemBean("8", "刷卡"))
            add(SingleItemBean("7", "其他"))
        }.run {
            Flowable.just(this).subscribe(subscriber)
        }
    }

    override fun loadReceiptType(subscriber: DisposableSubscriber<List<SingleItemBean>>) {
        // 获取收款类型
        service.getFinanceOptionList("7")
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun loadPayType(subscriber: DisposableSubscriber<List<SingleItemBean>>) {
        // 获取支出类型
        service.getFinanceOptionList("8")
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * Takes no option code; the response otherwise goes through the same retry, HttpBodyFun and
     * scheduler steps as the other remote loaders.
     */
    override fun loadTimeType(subscriber: DisposableSubscriber<List<SingleItemBean>>) {
        // 获取 工作类型
        service.getTimeTypeList()
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * The numeric argument selects the kind of list: 2 here, 3 in loadSigningCustomerType and 1 in
     * loadCustomerTag, all on the same endpoint and chain.
     */
    override fun loadDevelopCustomerType(subscriber: DisposableSubscriber<List<SingleItemBean>>) {
        // 获取 开发客户状态
        service.requestTagDevelopOrSigningStateOrList(2)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun loadSigningCustomerType(subscriber: DisposableSubscriber<List<SingleItemBean>>) {
        // 获取 签约客户状态
        service.requestTagDevelopOrSigningStateOrList(3)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun loadCustomerTag(subscriber: DisposableSubscriber<List<SingleItemBean>>) {
        // 获取 客户标签
        service.requestTagDevelopOrSigningStateOrList(1)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * The only remote loader that reshapes its payload: the case-type response is converted into
     * SingleItemBean items inside flatMap, before the scheduler step, so the subscriber still
     * receives a List<SingleItemBean>.
     */
    override fun loadProjectType(subscriber: DisposableSubscriber<List<SingleItemBean>>) {
        // 获取业务类型
        service.loadCaseType()
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .flatMap {
                    ArrayList<SingleItemBean>().apply {
                        // A null data list yields an empty list rather than an error, and entries
                        // missing either id or name are dropped: a payload of three entries where
                        // one has a null name gives two items.
                        it.data?.forEach {
                            if (it.id != null && it.name != null) {
                                add(SingleItemBean(id = it.id!!, name = it.name!!))
                            }
                        }
                    }.run {
                        // flatMap must return a Flowable, so the built list is wrapped as a single
                        // emission.
                        Flowable.just(this)
                    }
                }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun loadRecordType(subscriber: DisposableSubscriber<List<SingleItemBean>>) {
        // 获取沟通方式
        ArrayList<SingleItemBean>().apply {
            add(SingleItemBean("1", "电话"))
            add(SingleItemBean("2", "微信"))
            add(SingleItemBean("3", "拜访"))
        }.run {
            Flowable.just(this).subscribe(subscriber)
        }
    }

}
