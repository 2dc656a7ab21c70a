package com.sysator.cicada.tools.finance.pay.create

import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.tools.finance.pay.PayBean

/**
 * Callbacks the presenter uses to update the pay edit screen.
 */
interface IPayEditView : BaseView {

    fun handleUploadFile(file: FileBean)

    fun showUploadFailed(file: FileBean)

    fun showCreateSuccess()

    fun showPayBean(initPayBean: PayBean)

    fun showTitle(title: String)

    fun showUseApproval(useApproval: Boolean)
}
