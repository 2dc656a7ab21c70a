/*
 * Declares the three sides of the template screen: the Presenter asks the Module for data, passing
 * it a subscriber, and results are pushed into the View. The two constants are the filter values a
 * caller gives to onLoadTemplateList, which the module sends on unchanged as the request's
 * is_official field.
 */
package com.sysator.cicada.project.registration

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.ProjectTemplateBean

import io.reactivex.subscribers.DisposableSubscriber

interface TemplateContract {
    /**
     * TemplatePresenter starts with TEAM_TEMPLATE as its filter, and either value may be passed in
     * later.
     */
    companion object {
        /** 团队文档关键词  */
        const val TEAM_TEMPLATE = "0"
        /** 内置文档关键词  */
        const val BUILD_IN_TEMPLATE = "1"
    }

    interface View : BaseView {
        /**
         * 显示模板列表
         */
        fun showTemplateList(templateBeen: List<ProjectTemplateBean>)

        /**
         * 完成模板选择后显示
         */
        fun showOnTemplateSelected()
    }

    interface Presenter : BasePresenter {
        /**
         * 加载模板列表
         */
        fun onLoadTemplateList(filter: String)

        /**
         * 选择模板后调用
         */
        fun onChooseTemplate(templateBean: ProjectTemplateBean)
    }

    interface Module : BaseModule {
        /**
         * 加载模板列表网络请求
         */
        fun loadTemplateList(filter: String, subscriber: DisposableSubscriber<List<ProjectTemplateBean>>)

        /**
         * 选择模板网络请求
         */
        fun chooseTemplate(projectId: String, templateBean: ProjectTemplateBean, subscriber: DisposableSubscriber<Boolean>)
    }

}
