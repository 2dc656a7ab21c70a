/*
 * Project picker screen. SelectPresenter loads the projects of the scope passed in the intent,
 * then those matching a keyword typed into the search field. It sends each result to showProjects,
 * which replaces the list. Tapping a row returns that project as RESULT_OK and closes. open only
 * builds the Intent, so the caller must start it for a result to receive the choice.
 */
package com.sysator.cicada.tools.finance.project.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.LinearLayoutManager
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.FilterItem
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.lawcase.search.ProjectAdapter
import com.sysator.cicada.tools.finance.project.select.SelectContract
import com.sysator.cicada.tools.finance.project.select.SelectModule
import com.sysator.cicada.tools.finance.project.select.SelectPresenter
import kotlinx.android.synthetic.main.activity_ocr_search_project.*

/**
 * Keyword search over the projects of one scope; returns the tapped project as extra "project".
 */
class SearchActivity : PresenterActivity<SelectContract.Presenter>(), SelectContract.View {
    companion object {
        fun open(context: Context, scope: String): Intent = Intent(context, SearchActivity::class.java).putExtra("scope", scope)
    }

    private val adapter: ProjectAdapter by lazy {
        object : ProjectAdapter() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder =
                super.onCreateViewHolder(parent, viewType).apply {
                    itemView.setOnClickListener {
                        // adapterPosition is NO_POSITION (-1) for a row with no bound position.
                        // The range check ignores such taps.
                        adapterPosition.takeIf { it in 0 until itemCount }?.let {
                            setResult(Activity.RESULT_OK, Intent().putExtra("project", get(it)))
                            finish()
                        }
                    }
                }
        }
    }

    override fun createPresenter(): SelectContract.Presenter = SelectPresenter(this, SelectModule())

    override fun getContentViewLayoutId() = R.layout.activity_ocr_search_project

    override fun initView() {
        iftActionRight.setOnClickListener { onBackPressed() }
        // Clearing the text does not search; the list stays as it was until the next search
        // action.
        iftClear.setOnClickListener { editSearch.text = null }
        editSearch.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) presenter.onSearch(v.text.toString().trim())
            // Returning true only for the search action leaves every other editor action to its
            // default handling.
            actionId == EditorInfo.IME_ACTION_SEARCH
        }
        // Both pull gestures are off, so the list changes only through the scope load and
        // searches.
        refreshLayout.isPullLoadEnable = false
        refreshLayout.isPullRefreshEnable = false
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // Sets the scope and lists its projects; a search then narrows them.
        intent.getStringExtra("scope")?.let { presenter.onFilterClicked(it) }
    }

    override fun showProjects(projects: List<ProjectBean>) {
        adapter.refresh(projects, null)
    }

    // This screen shows no filter, so the filter data is ignored.
    override fun showFilter(data: List<List<FilterItem>>, selector: Array<String>, headers: Array<String>) {}
}
