/*
 * Drives the reminder-settings screen. subscribe gives the view a fixed list of label/code pairs
 * along with the index of the current code. onUpdateRemind reports the choice straight back when
 * there is no calendar id, and otherwise saves it through the module first.
 */
package com.sysator.cicada.calender.remind

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter

class RemindPresenter(
    view: RemindContract.View,
    module: RemindContract.Module,
    private val calendarId: String?,
    private val oldRemind: String
) : BasePresenterImpl<RemindContract.View, RemindContract.Module>(view, module), RemindContract.Presenter {
    override fun subscribe() {
        val reminds = arrayListOf(
            "不提醒" to "N/A",
            "事件发生时" to "ontime",
            "提前5分钟" to "b5min",
            "提前15分钟" to "b15min",
            "提前30分钟" to "b30min",
            "提前1小时" to "b1hour",
            "提前2小时" to "b2hour",
            "提前1天" to "b1day",
            "提前2天" to "b2day",
            "指定时间" to "custom_remind_time"
        )

        // The match is on the code, not the label: an oldRemind of "b15min" gives 3, and an
        // unknown code gives -1.
        val oldPosition = reminds.indexOfFirst { oldRemind == it.second }
        view.showReminds(reminds, oldPosition)
    }

    override fun onUpdateRemind(newRemind: String, detailTime: String?) {
        // Without a calendar id nothing is saved remotely, and the view gets the choice at once.
        calendarId ?: let {
            view.showUpdateRemindSuccess(newRemind, detailTime)
            return
        }


        val subscriber = object : DisposableSubscriberAdapter<Boolean>(view, false) {
            override fun onNext(t: Boolean) {
                view.showUpdateRemindSuccess(newRemind, detailTime)
            }
        }

        // The subscriber is registered before the request starts, so it is tracked with the
        // presenter's other disposables while the call is in flight.
        addDisposable(subscriber)

        module.updateRemind(calendarId, newRemind, detailTime, subscriber = subscriber)
    }
}
