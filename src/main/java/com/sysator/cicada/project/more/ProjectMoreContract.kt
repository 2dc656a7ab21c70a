/*
 * MVP contract for the project "more" screen. The Presenter loads project details and member lists
 * and pushes edits. The View renders what it is given. The Module performs each request and
 * reports its result through the DisposableSubscriber passed in.
 */
package com.sysator.cicada.project.more

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.bean.MoreProBean
import com.sysator.cicada.bean.ProjectDetailBean
import com.sysator.cicada.bean.ProjectUpdateBean
import com.sysator.cicada.lawcase.group.select.GroupBean
import io.reactivex.subscribers.DisposableSubscriber
import java.util.ArrayList

class ProjectMoreContract{
    interface View: BaseView {
        fun showBaseInfo(projectInfo : ProjectDetailBean)
        fun showSponsorList(members : ArrayList<MemberBean>)
        fun showSourceLawyerList(sourceLawyers:ArrayList<MemberBean>)
        fun showMemberList(members:ArrayList<MemberBean>)
        fun showVisibleRangeChanged(visibleRange: String?)
    }

    interface Presenter: BasePresenter{
        fun onGetProjectDetail()
        fun getMemberList(id:String)
        fun updateProject(projectInfo:ProjectDetailBean)
        /**
         * isSponsor selects the member role. Members arrive as beans here, while the Module's
         * updateMemberList takes a list of strings.
         */
        fun updateMemberList(isSponsor: Int, members: ArrayList<MemberBean>)
        fun onBindGroups(groups: ArrayList<GroupBean>)
    }

    /**
     * No call returns data directly; results and failures reach the caller only through the
     * subscriber.
     */
    interface Module: BaseModule{
        /* 获取项目详情 */
        fun getProjectDetail(projectId:String, subscriber: DisposableSubscriber<ProjectDetailBean>)
        /* 获取项目详情中各种人员 */
        fun getMemberList(id:String, subscriber: DisposableSubscriber<MoreProBean>)
        /* 修改项目基本信息 */
        fun updateProject(projectUpdateBean : ProjectUpdateBean, subscriber: DisposableSubscriber<Boolean>)
        /* 修改项目人员信息 */
        fun updateMemberList(projectId:String, memberRole : Int,
                             members : List<String>, subscriber: DisposableSubscriber<Boolean>)

        /**
         * Like the other updates, this reports a Boolean result for binding the given groups to
         * the item with this id.
         */
        fun bindGroups(id: String, groups: ArrayList<GroupBean>, subscriber: DisposableSubscriber<Boolean>)
    }
}
