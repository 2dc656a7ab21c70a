/*
 * Declares the module, presenter and view interfaces for loading a project's conflict information
 * and its customer. The module takes one DisposableSubscriberAdapter per request, and the
 * presenter starts each load by project id. The view receives the loaded ConflictBean or
 * ProjectCustomerInfo, either of which may be null.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.customer

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.ProjectCustomerInfo
import com.sysator.cicada.lawcase.create.conflict.ConflictBean

interface ProjectCustomerContract {
    interface Module : BaseModule {
        fun loadProjectConflictInfo(projectId:String?, apply: DisposableSubscriberAdapter<ConflictBean>)

        fun loadProjectCustomer(projectId: String?,apply: DisposableSubscriberAdapter<ProjectCustomerInfo>)
    }

    interface Presenter:BasePresenter{
        /**
         * isSkip defaults to false here and in onProjectConflictInfoLoad.
         */
        fun loadProjectConflict(projectId: String?,isSkip: Boolean = false)

        fun loadProjectCustomer(projectId: String?)
    }

    interface View:BaseView{
        fun onProjectConflictInfoLoad(it: ConflictBean?,isSkip: Boolean = false)

        fun onProjectCustomerInfoLoad(it:ProjectCustomerInfo?)

    }

}
