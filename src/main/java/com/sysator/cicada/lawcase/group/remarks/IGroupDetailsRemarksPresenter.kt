/*
 * Presenter contract: starts loading a label's details for a given id.
 */
package com.sysator.cicada.lawcase.group.remarks

import com.sysator.cicada.base.mvp.BasePresenter

interface IGroupDetailsRemarksPresenter : BasePresenter {
    fun responseProjectInfo(projectId: String)
}
