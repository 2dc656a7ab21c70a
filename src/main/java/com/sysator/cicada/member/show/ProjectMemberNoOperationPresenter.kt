/*
 * Presenter for the read-only member list: it passes the view and module to BasePresenterImpl, and
 * its subscribe does nothing.
 */
package com.sysator.cicada.member.show

import com.sysator.cicada.base.mvp.BasePresenterImpl

class ProjectMemberNoOperationPresenter(view: ProjectMemberNoOperationContract.View, module: ProjectMemberNoOperationContract.Module)
    : BasePresenterImpl<ProjectMemberNoOperationContract.View, ProjectMemberNoOperationContract.Module>(view, module)
        , ProjectMemberNoOperationContract.Presenter {

    override fun subscribe() {

    }

}
