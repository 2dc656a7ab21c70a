package com.sysator.cicada.lawcase.group.createoredit

import com.sysator.cicada.base.mvp.BaseModule
import io.reactivex.subscribers.DisposableSubscriber

/**
 * ================================================
 * 创建案件分组Model
 * ================================================
 */
interface IGroupCreateOrEditModule : BaseModule {

    //创建分组
    fun createGroup(projectId: String? = null, groupName: String, description: String?, labelType: Int, subscriber: DisposableSubscriber<Boolean>)

    //编辑分组
    fun editGroup(id: String, groupName: String?, description: String?, labelType: Int, subscriber: DisposableSubscriber<Boolean>)
}
