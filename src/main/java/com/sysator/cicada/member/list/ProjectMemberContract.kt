/*
 * MVP contract for the member list. The presenter asks the Module for members by Params type, then
 * sends the list and the add button visibility to the View.
 */
package com.sysator.cicada.member.list

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.MemberBean

import io.reactivex.subscribers.DisposableSubscriber

interface ProjectMemberContract {

    interface Module : BaseModule {
        /**
         * Returns nothing; results and errors arrive only through subscriber.
         */
        fun getProjectMembers(projectId: String?, parentId: String?, type: Int, subscriber: DisposableSubscriber<List<MemberBean>>)
    }

    interface Presenter : BasePresenter {
        fun isSingleChoice(): Boolean
    }

    interface View : BaseView {
        fun showProjectMembers(data: List<MemberBean>)

        /**
         * 是否显示添加的浮动栏
         */
        fun showFloatingActionBar(canAdd: Boolean)
    }
}
