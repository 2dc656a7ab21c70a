/*
 * Declares the lawyer card screen's view, presenter and module roles. The presenter asks the
 * module for data and forwards each success to the view.
 */
package com.sysator.cicada.lawyer_card

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.EditLawyerCardVO
import com.sysator.cicada.bean.LawyerCardVO
import com.sysator.cicada.http.ApiResponse

interface LawyerCardContract {
    interface View : BaseView {
        /**
         * The card may be null when the server returns no data.
         */
        fun setLawyerCardInfo(vo: LawyerCardVO?)
        fun editSuccess()
        fun applySuccess()
    }

    interface Presenter : BasePresenter {
        fun getLawyerCardInfo()
        fun editLawyerCardInfo(vo: EditLawyerCardVO)
        /**
         * The presenter accepts a null release id, but the module requires a non-null one.
         */
        fun caseApply(releaseId: String?)
    }

    interface Module : BaseModule {
        fun getLawyerCard(subscriber: DisposableSubscriberAdapter<ApiResponse<LawyerCardVO?>>)
        fun editLawyerCard(vo: EditLawyerCardVO, subscriber: DisposableSubscriberAdapter<Any>)
        fun caseApply(releaseId: String, subscriber: DisposableSubscriberAdapter<Boolean>)
    }
}
