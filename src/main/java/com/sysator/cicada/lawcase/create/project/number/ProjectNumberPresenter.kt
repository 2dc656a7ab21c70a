/*
 * Links view and module for the project-number list by starting a module request whose results are
 * forwarded to the view.
 */
package com.sysator.cicada.lawcase.create.project.number

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.lawcase.create.ProjectNumberBean

import java.util.ArrayList

class ProjectNumberPresenter : BasePresenterImpl<ProjectNumberContract.View, ProjectNumberContract.Module>, ProjectNumberContract.Presenter{

    /**
     * The view and module go to BasePresenterImpl, which exposes them below as view and module.
     */
    constructor(view: ProjectNumberContract.View, module: ProjectNumberContract.Module) : super(view, module)

    override fun subscribe() {

    }

    override fun getProjectNumberList() {
        // The adapter is given the view, and only onNext is overridden here, so errors and
        // completion follow the adapter's own handling.
        module.requestProjectNumberList(object : DisposableSubscriberAdapter<ArrayList<ProjectNumberBean>>(view) {
            override fun onNext(t: ArrayList<ProjectNumberBean>) {
                view.responseProjectNumberList(t)
            }
        })
    }
}
