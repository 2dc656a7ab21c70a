/*
 * Splits the big-data home screen into three roles: the Module starts network requests and hands
 * each result to an RxJava subscriber, the Presenter calls the Module and forwards results, and
 * the View displays case counts, the token, or an expired-permission dialog.
 */
package com.sysator.cicada.special_version_bigdata

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.CurrentCaseNum
import com.sysator.cicada.bean.NetResBean
import com.sysator.cicada.bean.UserBean
import com.sysator.cicada.bean.YuanDianToken

import io.reactivex.subscribers.DisposableSubscriber

import java.util.ArrayList

interface SpecialVersionBigDataHomeContract {
    interface View : BaseView{

        /**
         * These parameters are nullable, but the presenter shown only passes the non-null value it
         * receives in onNext.
         */
        fun showCurrentNum(t : ArrayList<CurrentCaseNum>?)

        fun showYuanDianToken(t: YuanDianToken?)

        //检测到过期的权限
        fun showBigDataExpiredDataDialog(errorMessage : String?)
    }

    interface Module : BaseModule{
        fun getCurrentCaseNum(subscriber : DisposableSubscriber<ArrayList<CurrentCaseNum>>)
        fun getYuandianToken(subscriber: DisposableSubscriber<YuanDianToken>)
        fun getHasWeiKePremess(subscriber: DisposableSubscriber<NetResBean<UserBean>>)

        fun requestAuthorize(subscriber: DisposableSubscriber<Boolean>)

        /**
         * functionType is sent to the server as the function_type request field.
         */
        fun uploadPageStatistics(functionType : Int , subscriberAdapter: DisposableSubscriberAdapter<Boolean>)
    }

    interface Presenter : BasePresenter{
        fun getYuandianToken()
        fun requestUploadPageStatistics(functionType : Int )
    }
}
