package com.sysator.cicada.lawcase.group.createoredit

import com.sysator.cicada.base.mvp.BasePresenter

/**
 * ================================================
 * 创建案件分组Presenter
 * ================================================
 */
interface IGroupCreateOrEditPresenter : BasePresenter {

    //创建分组
    fun requestCreateGroup(groupName: String, description: String?, labelType: Int)
    //编辑分组
    fun requestEditGroup(id: String, groupName: String?, labelType: Int, description: String?)

}
