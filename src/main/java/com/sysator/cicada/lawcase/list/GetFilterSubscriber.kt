/*
 * Turns the module's filter options into nine ordered option groups. It registers itself with the
 * presenter when built, so the presenter can dispose it. On each result it caches the groups in
 * the presenter and shows them with the current selection.
 */
package com.sysator.cicada.lawcase.list

import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.FilterItem
import com.sysator.cicada.bean.ProjectFilterBean

class GetFilterSubscriber(private val presenter: ProjectListPresenter, private val headers: Array<String>,
                          view: BaseView) : DisposableSubscriberAdapter<ProjectFilterBean>(view, false) {

    /**
     * Registered at construction, before the presenter passes it to module.getFilter.
     */
    init { presenter.addDisposable(this) }

    override fun onNext(projectFilterBean: ProjectFilterBean) {
        // Group order must match headers and the slots in filterToParams. The category group comes
        // from the first scope entry, and is empty when projectScope is.
        val filterData: List<List<FilterItem>> = listOf(
            projectFilterBean.projectScope,
            projectFilterBean.projectScope.firstOrNull()?.projectCategory ?: emptyList(),
            projectFilterBean.projectStatus,
            projectFilterBean.relation,
            projectFilterBean.updateTime,
            projectFilterBean.order,
            projectFilterBean.source,
            projectFilterBean.priority,
            projectFilterBean.members.run{presenter.getMembersFilter(true, this)}
        )
        // Kept whole so onClickShowMore can append the members hidden behind the show-more item.
        allMembers = projectFilterBean.members
        presenter.filterData = filterData
        presenter.currentView().showFilter(filterData, presenter.getFilter(), headers)
    }
}
