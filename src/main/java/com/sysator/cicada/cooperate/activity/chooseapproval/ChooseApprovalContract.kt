/*
 * Declares the choose-approval MVP contract: the presenter takes an approval type and asks the
 * module to load that list through a DisposableSubscriberAdapter, and the view has separate
 * callbacks for a loaded list and for empty data.
 */
package com.sysator.cicada.cooperate.activity.chooseapproval

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.ApprovalDetail
import java.util.ArrayList

interface ChooseApprovalContract {

    /**
     * Module 接口
     */
    interface Module : BaseModule {

        /**
         * 获取审批列表
         */
        fun loadApprovalList(
            type: Int,
            subscriber: DisposableSubscriberAdapter<ArrayList<ApprovalDetail>>
        )
    }

    /**
     * Presenter 接口
     */
    interface Presenter : BasePresenter {

        /**
         * 加载审批列表
         */
        fun loadApprovalList(type: Int)
    }

    /**
     * View 接口
     */
    interface View : BaseView {

        /**
         * 空数据完成
         */
        fun onLoadEmptyFinish()

        /**
         * Takes the same ArrayList type the module's subscriber delivers, so a presenter can pass
         * the loaded result straight through.
         */
        fun showApprovalList(approvalList: ArrayList<ApprovalDetail>)
    }


}
