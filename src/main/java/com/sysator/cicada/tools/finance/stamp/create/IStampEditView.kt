/*
 * Declares the callbacks the presenter uses to update the stamp edit screen with upload results,
 * loaded stamp data, its title and approval state.
 */
package com.sysator.cicada.tools.finance.stamp.create

import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.FileBean

interface IStampEditView : BaseView {
    fun handleUploadFile(file: FileBean)
    fun showCreateSuccess()
    fun showUploadFailed(file: FileBean)
    fun showStampBean(stampBean: StampBean)
    fun showTitle(title: String)
    fun showUseApproval(useApproval: Boolean)
}
