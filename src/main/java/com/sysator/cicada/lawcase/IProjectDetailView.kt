/*
 * Callbacks the presenter uses to display loaded project details and the resulting favorite state.
 */
package com.sysator.cicada.lawcase

import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.ProjectDetailBean

/**
 * View层与Presenter层交互接口定义
 */
interface IProjectDetailView : BaseView {

    fun showProjectDetail(barristerDetailBean: ProjectDetailBean)

    fun showStarStatus(favorite: Boolean)
}
