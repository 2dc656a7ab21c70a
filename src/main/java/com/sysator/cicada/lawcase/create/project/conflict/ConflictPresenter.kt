/*
 * Holds the conflict-check result for a project being created and hands out parts of it. When
 * showDirect is false, subscribe fetches a ConflictBean from the module, stores it and shows it.
 * Otherwise the caller must supply the bean through setupConflictBean. getConflictDetail and
 * getProjectInfo both throw IllegalArgumentException until a bean is stored. getProjectInfo writes
 * into the shared projectInfo object and returns that same object.
 */
package com.sysator.cicada.lawcase.create.project.conflict

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.lawcase.create.conflict.ConflictBean
import com.sysator.cicada.lawcase.create.conflict.ConflictDetailInfo
import com.sysator.cicada.tools.approval.create.ProjectCreateTempBean

class ConflictPresenter(
        view: ConflictContract.View,
        module: ConflictContract.Module,
        private val projectInfo: ProjectCreateTempBean,
        val showDirect: Boolean
) : BasePresenterImpl<ConflictContract.View, ConflictContract.Module>(view, module),
        ConflictContract.Presenter {

    private lateinit var conflictBean: ConflictBean

    override fun subscribe() {
        if (!showDirect) {
            module.getConflict(projectInfo, object : DisposableSubscriberAdapter<ConflictBean>(view) {
                override fun onNext(t: ConflictBean) {
                    conflictBean = t
                    view.showConflict(t)
                }
            }.also { addDisposable(it) })
        }
    }

    override fun setupConflictBean(conflictBean: ConflictBean) {
        this.conflictBean = conflictBean
    }

    override fun getConflictDetail(groupPosition: Int, childPosition: Int): ConflictDetailInfo {
        if (!this::conflictBean.isInitialized) {
            throw IllegalArgumentException()
        }
        // groupPosition indexes customerConflict, and childPosition indexes that entry's
        // conflictDetailInfo.
        return conflictBean.customerConflict[groupPosition].conflictDetailInfo[childPosition]
    }

    override fun getProjectInfo(): ProjectCreateTempBean {
        // operation is set before the bean check, so it is changed even when the call then throws.
        projectInfo.operation = 1
        return projectInfo.apply {
            if (!this@ConflictPresenter::conflictBean.isInitialized) {
                throw IllegalArgumentException()
            }
            // A null bean id is written as "0".
            this.conflictInfoId = conflictBean.id?: "0"
        }
    }
}
