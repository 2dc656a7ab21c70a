/*
 * Declares the view, presenter and module roles for the case information screen. Each presenter
 * method mirrors a module method of the same name. The module version adds a subscriber that
 * receives the result: a CaseInfoTableResponse for the table and an EmptyApiResponse for the
 * template import.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.caseinfov2

import com.google.gson.JsonArray
import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.CaseInfoTableResponse
import com.sysator.cicada.cooperate.entity.EmptyApiResponse

interface ProjectInformationContract {
    interface View : BaseView {
        /**
         * 展示信息
         */
        fun showInfo(isShow: Boolean)

        /**
         * 刷新列表
         */
        fun onTemplateUpdate()
    }

    interface Presenter : BasePresenter {
        /**
         * 获取信息模板
         */
        fun getCaseRegistrationTable(projectId: String)

        /**
         * 赋值表格
         */
        fun importInformationTemplate(content: JsonArray, projectId: String, templateName: String)
    }

    /**
     * Both methods return nothing, so results come back only through the passed subscriber.
     */
    interface Module : BaseModule {

        /**
         * 获取信息模板
         */
        fun getCaseRegistrationTable(
            projectId: String,
            subscriber: DisposableSubscriberAdapter<CaseInfoTableResponse>
        )

        /**
         * 赋值表格
         */
        fun importInformationTemplate(
            content: JsonArray,
            projectId: String,
            templateName: String,
            apply: DisposableSubscriberAdapter<EmptyApiResponse>
        )
    }
}
