/*
 * Shows whether a project has case-registration content and forwards template imports from the
 * view to the module. subscribe() loads the table for the project id given at construction. Each
 * request builds an anonymous DisposableSubscriberAdapter, registers it with addDisposable and
 * hands it to the module, which subscribes it to the network chain. Replies come back as view
 * calls: showInfo for the table, and onTemplateUpdate after an import.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.caseinfov2

import com.google.gson.JsonArray
import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.CaseInfoTableResponse
import com.sysator.cicada.cooperate.entity.EmptyApiResponse
import org.json.JSONException

class ProjectInformationPresenter(
    view: ProjectInformationContract.View,
    module: ProjectInformationContract.Module,
    private val projectId: String
) :
    BasePresenterImpl<ProjectInformationContract.View, ProjectInformationContract.Module>(
        view,
        module
    ), ProjectInformationContract.Presenter {
    override fun subscribe() {
        getCaseRegistrationTable(projectId)
    }

    override fun getCaseRegistrationTable(projectId: String) {
        val subscriber = object : DisposableSubscriberAdapter<CaseInfoTableResponse>(
            view
        ) {
            override fun onNext(data: CaseInfoTableResponse) {
                (view as? ProjectInformationFragment)?.run { showAction() }
                try {
                    if (data.hasContent == true) {
                        view.showInfo(true)
                    } else {
                        view.showInfo(false)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    view.showInfo(false)
                }
            }

            override fun onError(t: Throwable) {
                // The base adapter handles the error first, and the info area is then set to its
                // empty state.
                super.onError(t)
                view.showInfo(false)
            }
        }.apply { addDisposable(this) }
        module.getCaseRegistrationTable(projectId, subscriber)
    }

    override fun importInformationTemplate(
        content: JsonArray,
        projectId: String,
        templateName: String
    ) {
        val subscriber = object : DisposableSubscriberAdapter<EmptyApiResponse>(
            view
        ) {
            override fun onNext(t: EmptyApiResponse) {
                view.onTemplateUpdate()
            }
        }.apply { addDisposable(this) }
        module.importInformationTemplate(content, projectId, templateName, subscriber)
    }
}
