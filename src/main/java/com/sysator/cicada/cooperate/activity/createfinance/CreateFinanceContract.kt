/*
 * MVP contract for creating and editing finance records of five kinds: contract, invoice, pay,
 * income and stamp. Each of the twelve Presenter methods has a Module method of the same name that
 * takes the same argument plus a DisposableSubscriberAdapter receiving the result. Every Presenter
 * operation has a matching View callback, so a success is reported to the View through exactly one
 * method. Besides the create and edit pairs, the contract covers updating an income's execute
 * state and asking whether the current user needs approval for an ApprovalType.
 */
package com.sysator.cicada.cooperate.activity.createfinance

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.activity.create.ApprovalType
import com.sysator.cicada.cooperate.entity.ApprovalSwitchInfo
import com.sysator.cicada.cooperate.entity.EditFinanceContractBean
import com.sysator.cicada.cooperate.entity.EditFinanceIncomeBean
import com.sysator.cicada.cooperate.entity.EditFinanceInvoiceBean
import com.sysator.cicada.cooperate.entity.EditFinancePayBean
import com.sysator.cicada.cooperate.entity.EditFinanceStampBean
import com.sysator.cicada.cooperate.entity.EmptyApiResponse

/**
 * 新建合作财务模块合同-Contract
 */
interface CreateFinanceContract {

    /**
     * Callbacks reporting completed operations back to the screen. The eleven create, edit and
     * execute-state callbacks carry no data, so the View learns only that the matching request
     * succeeded. onUserNeedApprovalLoaded is the only callback with a value: a Boolean saying
     * whether approval is required.
     */
    interface View : BaseView {

        /**
         * 合同新建成功
         */
        fun onContractCreateSuccess()

        /**
         * 发票新建成功
         */
        fun onInvoiceCreateSuccess()

        /**
         * 收款新建成功
         */
        fun onPayCreateSuccess()

        /**
         * 付款新建成功
         */
        fun onIncomeCreateSuccess()

        /**
         * 加盖新建成功
         */
        fun onStampCreateSuccess()

        /**
         * 更新付款状态
         */
        fun onUpdateIncomeExecuteSuccess()

        /**
         * 合同更新成功
         */
        fun onContractEditSuccess()

        /**
         * 发票更新成功
         */
        fun onInvoiceEditSuccess()

        /**
         * 收款更新成功
         */
        fun onPayEditSuccess()

        /**
         * 付款更新成功
         */
        fun onIncomeEditSuccess()

        /**
         * 加盖更新成功
         */
        fun onStampEditSuccess()

        /**
         * 当前用户是否需要审批
         */
        fun onUserNeedApprovalLoaded(needApproval: Boolean)
    }

    /**
     * Requests the View can make. Create and edit methods take the same bean types, so one bean
     * class serves both the new and edit flows of each record kind. updateIncomeExecuteState takes
     * an income bean, and checkUserNeedApproval takes an ApprovalType rather than a bean.
     */
    interface Presenter : BasePresenter {

        /**
         * 新建合同
         */
        fun createContract(bean: EditFinanceContractBean)


        /**
         * 新建发票
         */
        fun createInvoice(invoice: EditFinanceInvoiceBean)

        /**
         * 新建收款
         */
        fun createPay(pay: EditFinancePayBean)

        /**
         * 新建付款
         */
        fun createIncome(income: EditFinanceIncomeBean)

        /**
         * 新建加盖
         */
        fun createStamp(stamp: EditFinanceStampBean)

        /**
         *  更新付款状态
         */
        fun updateIncomeExecuteState(incomeBean: EditFinanceIncomeBean)

        /**
         * 编辑合同
         */
        fun editContract(bean: EditFinanceContractBean)


        /**
         * 编辑发票
         */
        fun editInvoice(invoice: EditFinanceInvoiceBean)

        /**
         * 编辑收款
         */
        fun editPay(pay: EditFinancePayBean)

        /**
         * 编辑付款
         */
        fun editIncome(income: EditFinanceIncomeBean)

        /**
         * 编辑加盖
         */
        fun editStamp(stamp: EditFinanceStampBean)

        /**
         * 获取当前用户是否需要审批
         */
        fun checkUserNeedApproval(financeType: ApprovalType)

    }

    /**
     * Data-layer calls that deliver results through the subscriber instead of a return value, so
     * results come back asynchronously. Every create, edit and execute-state call delivers an
     * EmptyApiResponse, meaning success carries no payload. checkUserNeedApproval instead delivers
     * an ApprovalSwitchInfo, while the matching View callback takes a plain Boolean, so that value
     * is reduced somewhere between the two layers. In updateIncomeExecuteState the subscriber
     * parameter is named apply.
     */
    interface Module : BaseModule {

        /**
         * 新建合同
         */
        fun createContract(
            bean: EditFinanceContractBean,
            subscriber: DisposableSubscriberAdapter<EmptyApiResponse>
        )


        /**
         * 新建发票
         */
        fun createInvoice(
            invoice: EditFinanceInvoiceBean,
            subscriber: DisposableSubscriberAdapter<EmptyApiResponse>
        )

        /**
         * 新建收款
         */
        fun createPay(pay: EditFinancePayBean, subscriber: DisposableSubscriberAdapter<EmptyApiResponse>)

        /**
         * 新建付款
         */
        fun createIncome(
            income: EditFinanceIncomeBean,
            subscriber: DisposableSubscriberAdapter<EmptyApiResponse>
        )

        /**
         * 新建加盖
         */
        fun createStamp(
            stamp: EditFinanceStampBean,
            subscriber: DisposableSubscriberAdapter<EmptyApiResponse>
        )

        /**
         *  更新付款状态
         */
        fun updateIncomeExecuteState(
            incomeBean: EditFinanceIncomeBean,
            apply: DisposableSubscriberAdapter<EmptyApiResponse>
        )


        /**
         * 编辑合同
         */
        fun editContract(
            bean: EditFinanceContractBean,
            subscriber: DisposableSubscriberAdapter<EmptyApiResponse>
        )


        /**
         * 编辑发票
         */
        fun editInvoice(
            invoice: EditFinanceInvoiceBean,
            subscriber: DisposableSubscriberAdapter<EmptyApiResponse>
        )

        /**
         * 编辑收款
         */
        fun editPay(pay: EditFinancePayBean, subscriber: DisposableSubscriberAdapter<EmptyApiResponse>)

        /**
         * 编辑付款
         */
        fun editIncome(
            income: EditFinanceIncomeBean,
            subscriber: DisposableSubscriberAdapter<EmptyApiResponse>
        )

        /**
         * 编辑加盖
         */
        fun editStamp(
            stamp: EditFinanceStampBean,
            subscriber: DisposableSubscriberAdapter<EmptyApiResponse>
        )

        /**
         * 用户是否需要审批
         */
        fun checkUserNeedApproval(
            financeType: ApprovalType,
            subscriber: DisposableSubscriberAdapter<ApprovalSwitchInfo>
        )
    }
}
