package com.sysator.cicada.tools.bigdata.more

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.tools.bigdata.ChildCondition
import com.sysator.cicada.tools.bigdata.TopLevelCondition

import io.reactivex.subscribers.DisposableSubscriber

import java.util.ArrayList

import kotlin.Triple

/**
 * Declares the view, presenter and module roles of a popup that shows a top-level condition and
 * loads child conditions on demand: the presenter asks the module for the children of one
 * condition and hands the list back to the view together with that parent.
 */
interface SecondPopContract {

    // view 对外暴露的方法
    interface View : BaseView {
        fun showConditions(condition: TopLevelCondition)
        fun showChildConditions(parent: ChildCondition, children: ArrayList<ChildCondition>)
    }

    // presenter 方法
    interface Presenter : BasePresenter {
        fun onGetChildConditions(condition: ChildCondition)
    }

    // net
    interface Module : BaseModule {
        /**
         * @param type 0 时加载普通子条件，其他值加载案例子条件
         */
        fun getChildConditions(type: Int, conditions: ArrayList<Triple<String, String, String>>, subscriber: DisposableSubscriber<ArrayList<ChildCondition>>)
    }

}
