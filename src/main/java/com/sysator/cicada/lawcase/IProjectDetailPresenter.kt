/*
 * Presenter contract: load a project's details and toggle its favorite state.
 */
package com.sysator.cicada.lawcase

import com.sysator.cicada.base.mvp.BasePresenter

/**
 * 负责业务的MVP接口定义
 */
interface IProjectDetailPresenter : BasePresenter {

    fun requestProjectDetail(barristerId: String)

    fun onStarProject(projectId: String, favorite: Boolean)
}
