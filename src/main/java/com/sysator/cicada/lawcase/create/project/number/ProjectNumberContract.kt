/*
 * Groups the three roles of the project-number list flow. The presenter's getProjectNumberList
 * asks the module to request the list, the module emits it to a DisposableSubscriber, and the
 * presenter passes it on to the view's responseProjectNumberList.
 */
package com.sysator.cicada.lawcase.create.project.number

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.lawcase.create.ProjectNumberBean

import io.reactivex.subscribers.DisposableSubscriber

import java.util.ArrayList

interface ProjectNumberContract {
    interface View : BaseView {
        // 返回项目编号列表数据
        fun responseProjectNumberList(projectNumberList : ArrayList<ProjectNumberBean>)
    }

    interface Presenter : BasePresenter {
        //获取项目编号列表
        fun getProjectNumberList()
    }

    interface Module : BaseModule {
        // 获取项目编号列表
        fun requestProjectNumberList(subscriber: DisposableSubscriber<ArrayList<ProjectNumberBean>>)
    }
}
