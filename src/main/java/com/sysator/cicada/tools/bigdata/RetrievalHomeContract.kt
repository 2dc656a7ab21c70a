/*
 * MVP contract for the retrieval home screen: the module fetches the user record into a disposable
 * subscriber, and the view receives the entitlement flags and contact details.
 */
package com.sysator.cicada.tools.bigdata

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.NetResBean
import com.sysator.cicada.bean.UserBean
import io.reactivex.subscribers.DisposableSubscriber

interface RetrievalHomeContract {

    interface View : BaseView {
        fun getHasWeiKe(hasWeiKe: Boolean,isAuthorize:Boolean, name:String, phone:String, lawFirm:String)
    }

    interface Presenter : BasePresenter

    interface Module : BaseModule {
        fun getHasWeiKePremess(subscriber:DisposableSubscriber<NetResBean<UserBean>>)
    }
}
