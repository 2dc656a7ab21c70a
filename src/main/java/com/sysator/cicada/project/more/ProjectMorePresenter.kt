/*
 * Loads a project's detail and member lists through the module and pushes the results to the view.
 * It also sends edits to project info, members and group bindings. subscribe starts
 * onGetProjectDetail, which caches the detail in projectInfo and also fetches the member lists.
 * updateMemberList and onBindGroups read that cached field, so a detail load must have succeeded
 * before they run. Each subscriber is registered with addDisposable before the module call.
 */
package com.sysator.cicada.project.more

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.bean.MoreProBean
import com.sysator.cicada.bean.ProjectDetailBean
import com.sysator.cicada.bean.ProjectUpdateBean
import com.sysator.cicada.lawcase.group.select.GroupBean

class ProjectMorePresenter(view: ProjectMoreContract.View, module: ProjectMoreContract.Module, val projectId: String, private val projectScope: String) : BasePresenterImpl<ProjectMoreContract.View, ProjectMoreContract.Module>(view, module), ProjectMoreContract.Presenter {

    /**
     * Holds the last loaded detail, with its id replaced by projectId. It is assigned only in
     * onGetProjectDetail's onNext.
     */
    private lateinit var projectInfo: ProjectDetailBean

    override fun subscribe() {
        onGetProjectDetail()
    }

    override fun updateProject(projectInfo: ProjectDetailBean) {
        val subscriberAdapter = object : DisposableSubscriberAdapter<Boolean>(view, false) {
            override fun onNext(isOk: Boolean) {
                view.showBaseInfo(projectInfo)
                view.showVisibleRangeChanged(projectInfo.visibleRange)
            }

            override fun onError(t: Throwable) {
                super.onError(t)
                // Restore the last loaded project info on failure
                if (this@ProjectMorePresenter::projectInfo.isInitialized) {
                    view.showBaseInfo(this@ProjectMorePresenter.projectInfo)
                }
            }
        }
        addDisposable(subscriberAdapter)
        val updateBean = ProjectUpdateBean()
        updateBean.id = projectId
        updateBean.projectScope = projectScope
        // projectInfo here is the parameter, which shadows the field. The cached field is not
        // replaced on success; only the view is updated.
        updateBean.caseCreateTempBean =  projectInfo
        module.updateProject(updateBean, subscriberAdapter)
    }

    override fun getMemberList(id: String) {
        val subscriber = object : DisposableSubscriberAdapter<MoreProBean>(view, false) {
            override fun onNext(moreProBean: MoreProBean) {
                // Null lists from the server become empty lists, so each view method always gets a
                // list.
                view.showMemberList(moreProBean.memberList
                    ?: ArrayList())
                view.showSponsorList(moreProBean.mainMemberList
                    ?: ArrayList())
                view.showSourceLawyerList(moreProBean.sourceLawyers
                    ?: ArrayList())
            }
        }
        addDisposable(subscriber)
        module.getMemberList(id, subscriber)
    }

    override fun updateMemberList(isSponsor: Int, members: ArrayList<MemberBean>) {
        val subscriberAdapter = object : DisposableSubscriberAdapter<Boolean>(view,false){
            // Any successful member change reloads all three lists for projectId.
            override fun onNext(isOk: Boolean) = getMemberList(projectId)
        }
        addDisposable(subscriberAdapter)
        // Sends only the member ids. A null project id is sent as an empty string.
        module.updateMemberList(projectInfo.id
                ?: "", isSponsor, members.map { it.id }, subscriberAdapter
        )
    }

    override fun onBindGroups(groups: ArrayList<GroupBean>) {
        val id = projectInfo.id ?: ""
        val mSubs = object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                // Rebinding refetches the detail, and that also refreshes the member lists.
                onGetProjectDetail()
            }
        }
        addDisposable(mSubs)
        module.bindGroups(id, groups, mSubs)
    }

    override fun onGetProjectDetail() {
        val subscriber = object : DisposableSubscriberAdapter<ProjectDetailBean>(view) {
            override fun onNext(projectDetailBean: ProjectDetailBean) {
                // Forces the id to this presenter's projectId, so later calls that read
                // projectInfo.id get the same value.
                projectDetailBean.id = projectId
                projectInfo = projectDetailBean
                view.showBaseInfo(projectDetailBean)
            }
        }
        addDisposable(subscriber)
        module.getProjectDetail(projectId, subscriber)
        getMemberList(projectId)
    }
}
