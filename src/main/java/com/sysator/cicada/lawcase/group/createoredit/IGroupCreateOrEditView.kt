package com.sysator.cicada.lawcase.group.createoredit

import com.sysator.cicada.base.mvp.BaseView

/**
 * ================================================
 * 创建案件分组View
 * ================================================
 */
interface IGroupCreateOrEditView : BaseView {

    //创建分组返回
    fun responseCreateGroup(isCreate: Boolean)

    //编辑分组返回
    fun responseEditGroup(isEdit: Boolean)

}
