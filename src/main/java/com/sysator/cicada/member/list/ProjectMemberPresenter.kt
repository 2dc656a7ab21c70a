/*
 * Drives the member list screen. On subscribe it sets the add button from Params and asks the
 * Module for members, sending each emitted list to the View.
 */
package com.sysator.cicada.member.list

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.member.Params

class ProjectMemberPresenter(
    view: ProjectMemberContract.View,
    module: ProjectMemberContract.Module,
    private val params: Params?
) : BasePresenterImpl<ProjectMemberContract.View, ProjectMemberContract.Module>(view, module),
    ProjectMemberContract.Presenter {


    override fun subscribe() {
        // With null params the add button is hidden, although Params itself defaults
        // canSearchAndAdd to true.
        view.showFloatingActionBar(params?.canSearchAndAdd ?: false)
        getProjectMembers()
    }

    override fun isSingleChoice(): Boolean {
        // Null params give false.
        return params?.type == Params.TYPE_SOURCE_FINANCE
    }

    private fun getProjectMembers() {
        val projectId = params?.projectId
        val parentId = params?.parentId
        // Falls back to TYPE_MEMBER only when params is null. A non-null params with type 0 still
        // reaches the module's exception.
        val type = params?.type ?: Params.TYPE_MEMBER
        val subscriber = object : DisposableSubscriberAdapter<List<MemberBean>>(view, false) {
            override fun onNext(data: List<MemberBean>) {
                view.showProjectMembers(data)
            }
        }
        // Registered before the request starts, so it is tracked from the first emission.
        addDisposable(subscriber)
        module.getProjectMembers(projectId, parentId, type, subscriber)
    }
}
