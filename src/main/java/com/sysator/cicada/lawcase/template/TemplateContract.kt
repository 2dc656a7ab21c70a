/*
 * Declares the MVP roles for picking a project template: the presenter requests template pages by
 * kind and keyword and sends the chosen template back, the module performs both calls, and the
 * view shows a fresh list, appends later pages and reacts to a successful choice.
 */
package com.sysator.cicada.lawcase.template

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.ProjectTemplateBean
import com.sysator.cicada.bean.TemplateListResponse

import io.reactivex.subscribers.DisposableSubscriber

interface TemplateContract {
    companion object {
        /**
         * These are the filter values for template kind; the presenter's own default filter is
         * "0", the same value as TEAM_TEMPLATE.
         */
        const val TEAM_TEMPLATE = "0"
        const val BUILD_IN_TEMPLATE = "1"
    }

    interface View : BaseView {
        fun showTemplateList(templateBeen: List<ProjectTemplateBean>)
        fun showLoadMoreData(templateBeen: ArrayList<ProjectTemplateBean>)
        fun showOnTemplateSelected()
    }

    interface Presenter : BasePresenter {
        fun onLoadTemplateList(filter: String, keyWord: String)
        fun loadMore(filter: String, keyWord: String)
        fun onChooseTemplate(templateBean: ProjectTemplateBean)
    }

    interface Module : BaseModule {
        /**
         * pageIndex counts from 1, which is what the presenter sends for the first page.
         */
        fun loadTemplateList(pageSize: Int, pageIndex: Int, projectId: String, filter: String,
                             keyWord: String, subscriber: DisposableSubscriber<TemplateListResponse>)
        fun chooseTemplate(projectId: String, projectScope: String, templateBean: ProjectTemplateBean, subscriber: DisposableSubscriber<Boolean>)
    }

}
