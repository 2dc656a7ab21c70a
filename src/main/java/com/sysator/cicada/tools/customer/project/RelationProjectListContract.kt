/*
 * Defines the MVP contract for the related-project list. The presenter asks the module for a
 * customer's projects, and the module pushes the RelatedProjectInfo into a subscriber supplied by
 * the presenter, which then hands it to the view.
 */
package com.sysator.cicada.tools.customer.project

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.tools.customer.RelatedProjectInfo
import io.reactivex.subscribers.DisposableSubscriber

/**
 * 客户-关联项目列表
 */
interface RelationProjectListContract {
    interface View : BaseView {
        fun responseCustomerRelationProjects(customerRelationProjects: RelatedProjectInfo)
    }

    interface Module:BaseModule {
        /**
         * Returns nothing; results and errors go only through the given subscriber.
         */
        fun getCustomerRelationProject(id :String,subscriber: DisposableSubscriber<RelatedProjectInfo>)
    }

    interface Presenter: BasePresenter {
        fun requestCustomerRelationProjects(id :String)
    }
}
