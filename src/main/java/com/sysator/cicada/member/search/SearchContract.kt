/*
 * Declares the search contract: the view shows results tagged with a state code and reports add
 * outcomes, the module runs a phone-number search into a subscriber, and the presenter handles
 * keywords and add clicks.
 */
package com.sysator.cicada.member.search

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.MemberBean

import io.reactivex.subscribers.DisposableSubscriber

interface SearchContract {

    interface View : BaseView {

        fun showSearchResult(t: List<MemberBean>, state: Int)

        fun showAddStatus(memberBean: MemberBean, success: Boolean)

    }

    interface Module : BaseModule {

        fun searchMember(phoneNumber: String, forCalendar: Boolean, subscriber: DisposableSubscriber<List<MemberBean>>)

    }

    interface Presenter : BasePresenter {

        fun onSearchMember(keyword: String)

        fun onAddClicked(memberBean: MemberBean)

    }

}
