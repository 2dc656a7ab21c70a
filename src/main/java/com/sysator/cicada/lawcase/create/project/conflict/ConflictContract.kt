/*
 * Defines the MVP roles of the conflict report. The view only displays a ConflictBean. The
 * presenter holds the project info, resolves a tapped row's detail by group and child position or
 * returns null, and accepts a bean given directly. The module fetches the report into a subscriber
 * supplied by the caller.
 */
package com.sysator.cicada.lawcase.create.project.conflict

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.lawcase.create.conflict.ConflictBean
import com.sysator.cicada.lawcase.create.conflict.ConflictDetailInfo
import com.sysator.cicada.tools.approval.create.ProjectCreateTempBean

import io.reactivex.subscribers.DisposableSubscriber

/**
 * [ConflictActivity] 和 [ConflictPresenter] 接口
 *
 */
interface ConflictContract {

    interface View : BaseView {

        fun showConflict(conflictBean: ConflictBean)

    }

    interface Presenter : BasePresenter {

        fun getProjectInfo(): ProjectCreateTempBean

        fun getConflictDetail(groupPosition: Int, childPosition: Int): ConflictDetailInfo?

        fun setupConflictBean(conflictBean: ConflictBean)

    }

    interface Module : BaseModule {

        fun getConflict(projectInfo: ProjectCreateTempBean, subscriber: DisposableSubscriber<ConflictBean>)

    }

}
