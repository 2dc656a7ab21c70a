/*
 * Drives the template screen. It remembers the chosen filter, starts list loads and template
 * selection on the module, and forwards successful results to the view. Each call builds a fresh
 * subscriber and registers it with addDisposable before the request is sent.
 */
package com.sysator.cicada.project.registration

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.ProjectTemplateBean

/**
 * @desc  填充模板页面逻辑层
 */
class TemplatePresenter
(view: TemplateContract.View, module: TemplateContract.Module, private val projectId: String) : BasePresenterImpl<TemplateContract.View, TemplateContract.Module>(view, module), TemplateContract.Presenter {
    /** 选择模板关键词  */
    private var filter = TemplateContract.TEAM_TEMPLATE

    override fun subscribe() {
        // Reloads with the last filter, so after onLoadTemplateList("1") a later subscribe still
        // shows built-in templates.
        onLoadTemplateList(filter)
    }

    override fun onLoadTemplateList(filter: String) {
        // Stored before the request so that subscribe repeats this choice.
        this.filter = filter
        val module = module
        val subscriber = object : DisposableSubscriberAdapter<List<ProjectTemplateBean>>(view, false) {
            override fun onNext(t: List<ProjectTemplateBean>) {
                view.showTemplateList(t)
            }
        }
        addDisposable(subscriber)
        module.loadTemplateList(filter, subscriber)
    }

    override fun onChooseTemplate(templateBean: ProjectTemplateBean) {
        val subscriber = object : DisposableSubscriberAdapter<Boolean>(view, false) {
            override fun onNext(aBoolean: Boolean) {
                // A false result leaves the view unchanged; only true shows the selected state.
                if (aBoolean) {
                    view.showOnTemplateSelected()
                }
            }
        }
        addDisposable(subscriber)
        module.chooseTemplate(projectId, templateBean, subscriber)
    }
}
