/*
 * Splits the member list of readable logs into view, presenter and module roles: the module
 * delivers a mutable list of LogMemberBean to a DisposableSubscriber, and the view's showList
 * takes a read-only list.
 */
package com.sysator.cicada.tools.log.member

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import io.reactivex.subscribers.DisposableSubscriber

/**
 * 查看他人日志: the team members whose logs can be read.
 */
interface OtherLogMemberContract {
    interface View : BaseView {
        fun showList(memberList: List<LogMemberBean>)
    }

    interface Presenter : BasePresenter {
        fun onGetMemberList()
    }

    interface Module : BaseModule {
        fun getMemberList(subscriber: DisposableSubscriber<MutableList<LogMemberBean>>)
    }
}
