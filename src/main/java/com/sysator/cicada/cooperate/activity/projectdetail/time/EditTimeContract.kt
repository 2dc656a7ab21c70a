/*
 * Declares the Presenter, View and Module roles of the time-editing screen. Presenter offers three
 * actions: add, edit and load categories. Module declares the same three operations, each taking a
 * DisposableSubscriberAdapter that is handed the result. View declares one callback for each
 * successful outcome.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.time

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.EditTimeBean
import com.sysator.cicada.cooperate.entity.EmptyApiResponse
import com.sysator.cicada.tools.finance.single.SingleItemBean

import java.util.ArrayList

interface EditTimeContract {
    interface Presenter : BasePresenter {
        /**
         * isManual is passed on unchanged to Module.addWorkTimer; nothing here gives it a meaning.
         */
        fun addWorkTimer(bean: EditTimeBean, isManual: Boolean)
        fun editTime(bean: EditTimeBean)
        fun loadTimerCategory()
    }

    interface View : BaseView {
        fun onEditSuccess()
        fun onWorkTimeAddSuccess()
        fun onTimerCategoryLoaded(result: ArrayList<SingleItemBean>)
    }

    interface Module : BaseModule {
        /**
         * Add and edit both deliver an EmptyApiResponse, so the subscriber learns only success or
         * failure, with no saved record.
         */
        fun addWorkTimer(
            timeNeedToEdit: EditTimeBean,
            isManual: Boolean,
            subscriber: DisposableSubscriberAdapter<EmptyApiResponse>
        )

        fun editTime(
            timeNeedToEdit: EditTimeBean,
            subscriber: DisposableSubscriberAdapter<EmptyApiResponse>
        )

        /**
         * Categories arrive as an ArrayList of SingleItemBean, the same type that
         * View.onTimerCategoryLoaded receives.
         */
        fun loadTimerCategory(subscriber: DisposableSubscriberAdapter<ArrayList<SingleItemBean>>)
    }
}
