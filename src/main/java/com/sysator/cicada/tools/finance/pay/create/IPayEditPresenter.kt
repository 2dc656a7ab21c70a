package com.sysator.cicada.tools.finance.pay.create

import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.tools.finance.pay.PayBean
import java.util.ArrayList

/**
 * Drives the pay edit screen; results reach the user through IPayEditView.
 */
interface IPayEditPresenter : BasePresenter {

    fun onUploadFile(projectId: String, files: ArrayList<FileBean>?)

    fun isPayChanged(payBean: PayBean): Boolean

    fun onCreate(payBean: PayBean)

    fun isEditStatus(): Boolean

    fun checkUseApproval(projectId: String, payBean: PayBean?)
}
