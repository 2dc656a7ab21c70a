/*
 * Groups the MVP roles for the notice list: the Presenter requests it, the Module fetches it and
 * pushes it into a DisposableSubscriber, and the View receives the list. The history string passes
 * unchanged down this chain.
 */
package com.sysator.cicada.tools.lawfirmnotice.list

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.tools.lawfirmnotice.LawFirmNoticeBean

import io.reactivex.subscribers.DisposableSubscriber

import java.util.ArrayList

interface LawFirmNoticeListContract {
    interface Presenter : BasePresenter{
        fun requestLawFirmNoticeList(history: String)
    }

    interface Module : BaseModule {
        fun getLawFirmNotice(history: String, subscriber: DisposableSubscriber<ArrayList<LawFirmNoticeBean>>)
    }

    interface View : BaseView {
        fun responseLawFirmNoticeList(noticeList: ArrayList<LawFirmNoticeBean>)
    }
}
