/*
 * Shows the task list for one project stage, loaded by a presenter built from the project and
 * stage ids in the launching intent. The presenter reports back through showTaskList,
 * showStageTitle, showLoadingView and showError. Rows go into a cached adapter, and the
 * RecyclerView shows it through a status wrapper. Pull-to-refresh asks the presenter for the list
 * again, and the bottom button closes the screen with a "not_relate" result.
 */
package com.sysator.cicada.time.project.task

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.TaskBean
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.singleClick
import com.sysator.cicada.time.project.ReturnProjectBean
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.refresh.RefreshLayout

class TaskListActivity : PresenterActivity<TaskListContract.Presenter>(), TaskListContract.View {

	/**
	 * Falls back to an empty string when the extra is absent, so the presenter always gets a
	 * non-null id; the name and scope extras stay nullable.
	 */
	private val projectId by lazy { intent.getStringExtra("project_id") ?: "" }

	private val projectName by lazy { intent.getStringExtra("project_name") }

	private val projectScope by lazy { intent.getStringExtra("project_scope") }

	private val stageId by lazy { intent.getStringExtra("stage_id") ?: "" }

	private val stageName by lazy { intent.getStringExtra("stage_name") }

	/**
	 * Built once, on first access, from the same intent extras read above.
	 */
	internal val returnProjectBean by lazy {
		ReturnProjectBean().apply {
			projectId = this@TaskListActivity.projectId
			projectName = this@TaskListActivity.projectName
			projectScope = this@TaskListActivity.projectScope
			stageId = this@TaskListActivity.stageId
			stageName = this@TaskListActivity.stageName
		}
	}

	internal val adapter : AutoRefreshAdapter<CacheViewHolder, TaskBean> by lazy { adapterInit(this) }

	/**
	 * The RecyclerView is given this wrapper rather than the adapter itself, so status views can
	 * be shown in place of the rows.
	 */
	private val statusWrapper by lazy { TaskListActivityStatusWrapper(this).invoke() }

	override fun initView() {
		findViewById<IconFontTextView>(R.id.iftBottom).apply {
			setText("  " + getString(R.string.not_related))
			setIcon(0, 14, R.string.icon_close)
			singleClick {
				// The caller receives RESULT_OK with "not_relate" set to true and no task data.
				setResult(Activity.RESULT_OK, Intent().putExtra("not_relate", true))
				onBackPressed()
			}
		}

		findViewById<IconFontTextView>(R.id.iftTitle).apply {
			text = "选择任务"
		}
		// 左
		findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
			setIcon(0, 14, R.string.icon_left_allow)
			singleClick {
				onBackPressed()
			}
		}
		// 右
		findViewById<IconFontTextView>(R.id.iftActionRight).apply {
			visibility = View.GONE
		}

		findViewById<RecyclerView>(R.id.recyclerView).apply {
			layoutManager = LinearLayoutManager(this@TaskListActivity)
			addItemDecoration(TaskListItemDecoration())
			adapter = statusWrapper
		}

		// Load-more is turned off, so only a pull-down refresh reaches presenter.getTaskList() and
		// onLoading is left empty.
		findViewById<RefreshLayout>(R.id.refreshLayout).setPullLoadEnable(false)
		findViewById<RefreshLayout>(R.id.refreshLayout).setOnLoadingListener(object : OnPullListener {
			override fun onRefresh(listLoader: AbsRefreshLayout?) {
				presenter.getTaskList()
			}
			override fun onLoading(listLoader: AbsRefreshLayout?) {
			}
		})
	}

	/**
	 * While the refresh layout is refreshing or loading more, the page-level loading view is not
	 * shown. For example, showLoadingView(true) during a pull gives show = false.
	 */
	override fun showLoadingView(isLoading: Boolean) {
		var show = if (findViewById<RefreshLayout>(R.id.refreshLayout)?.isRefreshing == true ||
				findViewById<RefreshLayout>(R.id.refreshLayout)?.isLoadingMore == true) false else isLoading
		super.showLoadingView(show)

		// The pull header is only reset once loading has ended.
		if (!isLoading) {
			findViewById<RefreshLayout>(R.id.refreshLayout).onLoadFinished()
		}
	}

	override fun showError(t: Throwable?) {
		// Network errors map to status -5. Any other error, or null, goes to the base handling.
		if (t?.isNetWorkError() == true) {
			// network error status
			showStatus(-5)
		} else {
			super.showError(t)
		}
	}

	override fun showTaskList(taskList: List<TaskBean>) {
		// The whole list is replaced and scrolled to its first row before status -2 is applied.
		adapter.refresh(taskList, null)
		findViewById<RecyclerView>(R.id.recyclerView)?.scrollToPosition(0)
		showStatus(-2)
	}

	override fun showStageTitle(stageName: String) {
		findViewById<IconFontTextView>(R.id.iftTitle).text = stageName
	}

	override fun createPresenter(): TaskListPresenter {
		return TaskListPresenter(this, TaskListModule(), projectId, stageId)
	}

	/**
	 * The wrapper is given adapter.isEmpty as the condition for the new status. With force set,
	 * the adapter is cleared first, so that check sees an empty list.
	 */
	private fun showStatus(status: Int, force: Boolean = false) {
		if (force) {
			adapter.clear()
		}
		statusWrapper.setCurrentStatusIf(status) { adapter.isEmpty }
	}

	override fun getContentViewLayoutId(): Int = R.layout.activity_select_task_list

	companion object {
		/**
		 * Only builds the intent; the extra keys must match the lazy readers above.
		 */
		fun open(context: Context, projectId: String, projectName: String, projectScope: String, stageName: String, stageId: String): Intent {
			return Intent(context, TaskListActivity::class.java)
					.putExtra("project_id", projectId)
					.putExtra("project_name", projectName)
					.putExtra("project_scope", projectScope)
					.putExtra("stage_name", stageName)
					.putExtra("stage_id", stageId)
		}
	}
}
