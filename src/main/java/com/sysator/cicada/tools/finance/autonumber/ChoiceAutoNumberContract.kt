/*
 * Defines the roles of the case-number list screen. The Presenter's getAutoNumberList asks the
 * Module's requestAutoNumberList for entries by categoryId and lawFirmId. The resulting list
 * reaches the View through responseAutoNumberList.
 */
package com.sysator.cicada.tools.finance.autonumber

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.tools.approval.create.CaseNumberInfo

import io.reactivex.subscribers.DisposableSubscriber

import java.util.ArrayList

interface ChoiceAutoNumberContract {

    interface View: BaseView {
        //获取自动办案字列表
        fun responseAutoNumberList(autoNumberList: ArrayList<CaseNumberInfo>)

    }

    interface Presenter: BasePresenter {
        //获取自动办案字列表
        fun getAutoNumberList(categoryId: String, lawFirmId: String)

    }

    interface Module: BaseModule {
        //获取自动办案字列表
        fun requestAutoNumberList(categoryId: String, lawFirmId: String, subscriber: DisposableSubscriber<ArrayList<CaseNumberInfo>>)

    }
}
