/*
 * Once the server accepts the share request, replaces the calendar's shareUsers with the submitted
 * member list and shows it. The emitted Boolean is not checked.
 */
package com.sysator.cicada.calender

import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.MemberBean

class ShareUserSubscriber(private val presenter: CalendarPresenter
                          , private val userIds: ArrayList<MemberBean>
                          , view: BaseView
                          , showLoading: Boolean) : DisposableSubscriberAdapter<Boolean>(view, showLoading) {
    override fun onNext(aBoolean: Boolean?) {
        presenter.calendar!!.shareUsers = userIds
        presenter.calendarView.showShareList(userIds)
    }
}
