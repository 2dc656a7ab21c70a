/*
 * Defines the MVP contract for member selection. The presenter's loadMember hands the params and
 * keyword to the module's loadMembers, which delivers results through a subscriber. The view
 * receives the list together with the keyword that produced it.
 */
package com.sysator.cicada.cooperate.activity.selectmember

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.member.Params

interface SelectMemberContract {

    interface View : BaseView {

        fun onMemberLoadSuccess(memberList: List<MemberBean>, keyword: String)

    }

    interface Presenter : BasePresenter {

        fun loadMember(params: Params, keyword: String)

    }

    interface Module : BaseModule {

        fun loadMembers(params: Params, keyword: String, subscriber: DisposableSubscriberAdapter<List<MemberBean>>)

    }

}
