/*
 * Loads and summarises one project's finance records of a single type. When the presenter is
 * subscribed it first shows the empty view for that type, then loads the list. Each loaded list is
 * turned into a header line (a total amount or a count), and then the list itself is passed to the
 * view. Every subscriber is registered through addDisposable. Creating a record reloads the list
 * through onRefresh, and projectInfo is rebuilt from projectBean each time it is read.
 */
package com.sysator.cicada.tools.finance.list

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.ProjectDetailBean
import com.sysator.cicada.tools.finance.contract.create.ProjectInfo
import com.sysator.cicada.utils.FormatNumber
import java.math.BigDecimal
import java.text.DecimalFormat

/**
 * financeType selects both which list the module loads and which header rule onRefresh applies;
 * projectBean supplies the project id and the projectInfo fields.
 */
class FinanceListPresenter(
    view: FinanceListContract.View,
    module: FinanceListContract.Module,
    private val financeType: Int,
    private val projectBean: ProjectDetailBean
) :
    BasePresenterImpl<FinanceListContract.View, FinanceListContract.Module>(view, module),
    FinanceListContract.Presenter {

    override fun subscribe() {
        // The empty view for this type is shown before the load starts, so the screen has a state
        // while the request runs.
        view.showEmptyView(financeType)
        onRefresh()
    }

    override fun onRefresh() {
        with(module) {
            val subscriber = object :
                DisposableSubscriberAdapter<List<FinanceBean>>(view) {
                override fun onNext(t: List<FinanceBean>) {
                    // Amounts arrive as strings and are summed as BigDecimal, and a null or
                    // unparseable amount adds zero. The sum is formatted as "0.00" and then passed
                    // to FormatNumber.addThousandSeparator; for example, "1200.5" and "abc" sum to
                    // 1200.50. Items are cast to the concrete info class only after filtering, so
                    // each type's list must hold that class.
                    view.showHeader(
                        when (financeType) {
                            // invoices: issued or received
                            4 -> "合计金额：${
                                FormatNumber.addThousandSeparator(
                                    DecimalFormat("0.00").format(t.filter { entity -> entity.status in listOf(Invoice.STATUS_STAMP_COMPLETE, Invoice.STATUS_RECEIVE) }.fold(BigDecimal.ZERO){
                                            acc, i -> acc.add((i as InvoiceInfo).amount.toBigDecimalOrNull() ?: BigDecimal.ZERO) })
                            )}"

                            // receipts: completed only
                            3 -> "收款金额：${
                                FormatNumber.addThousandSeparator(
                                    DecimalFormat("0.00").format(t.filter { info ->
                                        info.status == Receipt.STATUS_COMPLETE
                                    }.fold(BigDecimal.ZERO) { sum, value -> sum.add((value as ReceiptInfo).amount?.toBigDecimalOrNull() ?: BigDecimal.ZERO) }
                                    )
                                )
                            }"

                            // contracts: status 2 or 5
                            2 -> "合同金额：${
                                FormatNumber.addThousandSeparator(
                                    DecimalFormat("0.00").format(t.filter { info ->
                                        info.status in listOf(2, 5) }
                                        .fold(BigDecimal.ZERO) { sum, value -> sum.add((value as ContractInfo).amount.toBigDecimalOrNull() ?: BigDecimal.ZERO)} ))
                                }"

                            // payments: completed only
                            5 -> "合计金额：${
                                FormatNumber.addThousandSeparator(
                                    DecimalFormat("0.00").format(t.filter { it.status == Pay.STATUS_COMPLETE }
                                        .fold(BigDecimal.ZERO) { sum, value -> sum.add((value as PayInfo).amount?.toBigDecimalOrNull() ?: BigDecimal.ZERO) }
                                    ))
                                }"

                            // stamp records: count of completed ones
                            1 -> "用章次数：${t.filter { it.status == 3 }.size}"
                            else -> "合计金额：${
                                FormatNumber.addThousandSeparator(
                                    DecimalFormat("0.00").format(
                                        t.fold(BigDecimal.ZERO) { acc, i ->
                                            acc.add(
                                                (i as ReceiptInfo).amount?.toBigDecimalOrNull()
                                                    ?: BigDecimal.ZERO
                                            )
                                        }
                                    )
                                )
                        }"
                    })
                    // The header is set before the list rows are shown.
                    view.showRefresh(t)
                }
            }.apply { addDisposable(this) }

            // The module receives the type, the project id (or "" when the id is null) and the
            // subscriber, which is already registered for disposal.
            loadFinanceList(
                financeType,
                projectBean.id ?: "",
                subscriber
            )
        }
    }

    /**
     * onNext ignores the Boolean it receives, so any emitted value, true or false, triggers a full
     * reload.
     */
    override fun onNewFinance(financeBean: FinanceBean) {
        with(module) {
            val subscriber = object :
                DisposableSubscriberAdapter<Boolean>(view) {
                override fun onNext(t: Boolean) {
                    onRefresh()
                }
            }.apply { addDisposable(this) }
            newFinance(financeBean, subscriber)
        }
    }

    /**
     * projectScope is inserted through a string template, so a null value becomes the text "null".
     */
    override val projectInfo: ProjectInfo get() {
        return ProjectInfo(
            projectBean.id ?: "",
            // fall back to the custom number when the name is missing or empty
            projectBean.name.takeUnless { it.isNullOrEmpty() } ?: projectBean.customNumber ?: "",
            projectBean.customerName ?: "",
            "${projectBean.projectScope}",
            projectBean.subjectMatter ?: ""
        )
    }

    override fun onLoadMore(count: Int) {

    }
}
