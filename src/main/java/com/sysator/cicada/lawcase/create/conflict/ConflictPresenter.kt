/*
 * Drives the conflict screen. subscribe() starts the module request, and the subscriber's onNext
 * caches the result in conflictBean and hands it to the view. The two getters read that cached
 * result, so they must only be called after a result has arrived; before that they throw
 * IllegalArgumentException.
 */
package com.sysator.cicada.lawcase.create.conflict

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.tools.approval.create.ProjectCreateTempBean

@Deprecated(message = "unused")
class ConflictPresenter(view: ConflictContract.View, module: ConflictContract.Module,
                        private val projectInfo: ProjectCreateTempBean)
    : BasePresenterImpl<ConflictContract.View, ConflictContract.Module>(view, module), ConflictContract.Presenter {

    internal lateinit var conflictBean: ConflictBean

    override fun subscribe() {
        val subscriber = object : DisposableSubscriberAdapter<ConflictBean>(view) {
            override fun onNext(t: ConflictBean) {
                conflictBean = t
                this@ConflictPresenter.view.showConflict(t)
            }
        }
        // Registers the subscriber with the base presenter's disposables before the request
        // starts.
        addDisposable(subscriber)
        module.getConflict(projectInfo, subscriber)
    }

    override fun getConflictDetail(groupPosition: Int, childPosition: Int): ConflictDetailInfo {
        if (!::conflictBean.isInitialized)
            throw IllegalArgumentException()

        // Indexes group then child, so out-of-range positions throw IndexOutOfBoundsException.
        return conflictBean.customerConflict[groupPosition].conflictDetailInfo[childPosition]
    }


    override fun getProjectInfo(): ProjectCreateTempBean {
        // operation is set before the check, so it stays 1 even when the call throws.
        projectInfo.operation = 1
        if (!::conflictBean.isInitialized)
            throw IllegalArgumentException()

        // A missing id is stored as "0".
        projectInfo.conflictInfoId = conflictBean.id ?: "0"

        return projectInfo
    }

}
