/*
 * Declares the MVP contract for the retrieval home screen. The Presenter exposes the three actions
 * the screen triggers. The Module fetches data through RxJava DisposableSubscriber callbacks. The
 * View receives the results as the counts, token, login state, authorization reply and enable
 * config.
 */
package com.sysator.cicada.tools.yuandianbigdata

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.CurrentCaseNum
import com.sysator.cicada.bean.NetResBean
import com.sysator.cicada.bean.UserBean
import com.sysator.cicada.bean.YuanDianToken
import com.sysator.cicada.bean.YuandianConfigBean

import io.reactivex.subscribers.DisposableSubscriber

interface RetrievalHomeContract {

    interface View : BaseView{
        fun responseAuthorize()
        fun showCurrentNum(t: ArrayList<CurrentCaseNum>?)
        fun showYuanDianToken(t: YuanDianToken?)
        /**
         * hasWeiKe and isAuthorize come from the user data; name, phone and lawFirm are shown in
         * the authorization dialog.
         */
        fun getHasWeiKe(hasWeiKe: Boolean, isAuthorize: Boolean, name: String, phone: String, lawFirm: String)
        fun onCheckYuandianEnable(config: YuandianConfigBean)
    }

    interface Module : BaseModule{
        /**
         * Each call delivers its result or error to the supplied subscriber instead of returning a
         * value.
         */
        fun requestAuthorize(subscriber: DisposableSubscriber<Boolean>)
        fun getCurrentCaseNum(subscriber: DisposableSubscriber<ArrayList<CurrentCaseNum>>)
        fun getYuandianToken(subscriber: DisposableSubscriber<YuanDianToken>)
        fun getHasWeiKePremess(subscriber: DisposableSubscriber<NetResBean<UserBean>>)
        fun checkYuandianEnable(subscriber: DisposableSubscriber<YuandianConfigBean>)
    }

    interface Presenter : BasePresenter{
        fun requestAuthorize()
        fun getYuandianToken()
        fun checkYuandianEnable()
    }

}
