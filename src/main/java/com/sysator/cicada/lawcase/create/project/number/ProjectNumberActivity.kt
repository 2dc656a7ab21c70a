/*
 * Screen side of the project-number list. It supplies its layout and builds a
 * ProjectNumberPresenter wired to itself and a new ProjectNumberModule. The fetched list then
 * comes back to it through responseProjectNumberList.
 */
package com.sysator.cicada.lawcase.create.project.number

import android.content.Context
import android.content.Intent

import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.lawcase.create.ProjectNumberBean

import java.util.ArrayList

class ProjectNumberActivity : PresenterActivity<ProjectNumberContract.Presenter>(), ProjectNumberContract.View {

    private val contentViewLayoutId : Int = R.layout.activity_project_number

    override fun getContentViewLayoutId() : Int = contentViewLayoutId

    /**
     * The activity passes itself as the view, so the presenter's results return through
     * responseProjectNumberList on this instance.
     */
    override fun createPresenter() : ProjectNumberContract.Presenter
            = ProjectNumberPresenter(this, ProjectNumberModule())

    override fun initView() {

    }

    override fun responseProjectNumberList(projectNumberList : ArrayList<ProjectNumberBean>) {

    }

    companion object {
        /**
         * Returns only an Intent aimed at this activity, and the caller must start it.
         */
        fun newInstacne(context : Context, projectNumberBean: ProjectNumberBean) : Intent {
            return Intent(context, ProjectNumberActivity::class.java)
        }
    }
}
