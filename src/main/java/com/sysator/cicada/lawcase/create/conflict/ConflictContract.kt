package com.sysator.cicada.lawcase.create.conflict

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.tools.approval.create.ProjectCreateTempBean

import io.reactivex.subscribers.DisposableSubscriber

/**
 * Defines the MVP contract for the conflict screen. The Module fetches a ConflictBean for a
 * project and pushes it to a DisposableSubscriber. The Presenter exposes the project data and
 * per-position entry lookups. The View receives the loaded report through showConflict.
 */
interface ConflictContract {

    interface Module : BaseModule {
        /**
         * 获取利冲列表
         */
        fun getConflict(projectInfo: ProjectCreateTempBean, subscriber: DisposableSubscriber<ConflictBean>)
    }

    interface Presenter : BasePresenter {
        /**
         * 获取立项数据
         */
        fun getProjectInfo(): ProjectCreateTempBean

        /**
         * 获取单个利冲详情信息
         */
        fun getConflictDetail(groupPosition: Int, childPosition: Int): ConflictDetailInfo?
    }

    interface View : BaseView {
        fun showConflict(conflictBean: ConflictBean)
    }

}
