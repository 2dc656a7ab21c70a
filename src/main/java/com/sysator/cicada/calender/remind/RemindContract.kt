/*
 * Defines the contract for reminder settings. The presenter gives the view the reminder choices,
 * passes a chosen reminder and optional detail time to the module, and reports the saved choice
 * back to the view.
 */
package com.sysator.cicada.calender.remind

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import io.reactivex.subscribers.DisposableSubscriber
import java.util.ArrayList

/**
 * 提醒设置
 */
interface RemindContract{
    interface View: BaseView {
        fun showUpdateRemindSuccess(newRemind: String, detailTime: String?)

        /**
         * oldRemind is the index of the current choice in reminds, or -1 when nothing matches.
         */
        fun showReminds(reminds: ArrayList<Pair<String, String>>, oldRemind: Int)
    }

    interface Module : BaseModule {
        fun updateRemind(
            calendarId: String, newRemind: String, detailTime: String?,
            subscriber: DisposableSubscriber<Boolean>
        )
    }

    interface Presenter : BasePresenter {
        fun onUpdateRemind(newRemind: String, detailTime: String?)
    }
}
