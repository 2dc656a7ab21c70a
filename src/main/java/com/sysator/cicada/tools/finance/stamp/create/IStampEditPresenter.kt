/*
 * Declares what the stamp edit screen asks its presenter to do: upload files, create a stamp,
 * check whether approval is used, and report edit state.
 */
package com.sysator.cicada.tools.finance.stamp.create

import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.tools.finance.contract.create.ProjectInfo

interface IStampEditPresenter : BasePresenter {
    /**
     * files is nullable, so implementations must accept null.
     */
    fun onUploadFile(projectId: String, files: ArrayList<FileBean>?)

    //编辑模式中是否改动过
    fun isStampChanged(stamp: StampBean): Boolean

    fun isEditStatus(): Boolean

    fun onCreate(invoiceBean: StampBean)

    fun checkUseApproval(projectId: String, newProjectInfo: ProjectInfo?)
}
