/*
 * Hosts the task-creation screen, where a list backed by CreateTaskAdapter holds the draft task
 * and its project, stage, description, assignees and followers. Results from other screens arrive
 * in onActivityResult, are written into the adapter's fields, and the affected section is redrawn.
 * The confirm action checks the name, project and stage in that order before passing the adapter's
 * values to the presenter. The presenter's success callback closes the screen with RESULT_OK.
 * Touch events first go to a gesture holder that can swallow them.
 */
package com.sysator.cicada.task.create

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.singleClick
import com.sysator.cicada.time.project.ReturnProjectBean
import com.sysator.cicada.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_create_task.*

/**
 * 创建任务Activity
 */
class CreateTaskActivity : PresenterActivity<CreateTaskContract.Presenter>(), CreateTaskContract.View {
    // Request codes matched in onActivityResult, where each case reads extras specific to its
    // code, so every value must stay distinct.
    companion object {
        /** 请求关联项目编码 */
        const val REQUEST_RELATION_PROJECT_CODE = 273
        /** 请求关联阶段编码 */
        const val REQUEST_RELATION_STAGE_CODE = 274
        /** 请求描述 */
        const val REQUEST_CODE_DESCRIPTION = 275
        /** 请求指派人 */
        const val REQUEST_CODE_DISPATCH = 276
        /** 请求关注人 */
        const val REQUEST_CODE_FALLOW = 277

        /**
         * 打开任务创建页
         * @param context Context
         * @return Intent
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, CreateTaskActivity::class.java)
        }
    }

    override fun createPresenter(): CreateTaskContract.Presenter = CreateTaskPresenter(this, CreateTaskModule())
    private val gestureDetectorHolder by lazy { GestureDetectorHolder(this) }
    override fun getContentViewLayoutId(): Int = R.layout.activity_create_task
    // Created lazily and shared by initView and onActivityResult; it holds the draft task and the
    // selections that validation and submission read.
    private val adapter by lazy { CreateTaskAdapter(this) }

    override fun initView() {
        iftTitle.text = "新建任务"
        iftActionLeft.setIcon(0, 14, R.string.icon_close)
        // Cancelling shows a toast and leaves without calling setResult, so the caller gets the
        // default cancelled result.
        iftActionLeft.singleClick {
            ToastUtils.showToast("已取消创建任务")
            onBackPressed()
        }
        iftActionRight.setIcon(0, 18, R.string.icon_ensure)
        iftActionRight.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
        iftActionRight.singleClick {
            // The checks stop at the first failure. The matching error flag is set on the adapter,
            // and the section holding that field is redrawn: header 0 for the title, group 1 for
            // the project and stage. A toast then appears, so only one error is reported per tap.
            if (adapter.taskDetailBean.name.isEmpty()) {
                adapter.isTaskTitleError = true
                adapter.changeHeader(0)
                ToastUtils.showToast("任务名称不能为空")
                return@singleClick
            }
            if (adapter.projectId.isEmpty()) {
                adapter.isRelationProjectError = true
                adapter.changeGroup(1)
                ToastUtils.showToast("没有关联项目")
                return@singleClick
            }
            if (adapter.stageId.isEmpty()) {
                adapter.isChoiceStageError = true
                adapter.changeGroup(1)
                ToastUtils.showToast("没有选择阶段")
                return@singleClick
            }

            // Reached only when the name, project id and stage id are all non-empty; the outcome
            // arrives later through showAddTaskComplete.
            presenter.addNewTask(adapter.projectId, adapter.stageId, adapter.taskDetailBean)
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    // The event reaches normal dispatch only when the gesture holder returns true for it;
    // otherwise it is consumed here and no view receives it.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (gestureDetectorHolder.dispatchMotionEvent(ev, iftActionLeft, iftActionRight)) {
            return super.dispatchTouchEvent(ev)
        }
        return false
    }

    override fun showAddTaskComplete(caseStageBean: String) {
        // The result Intent carries no extras, so the caller only learns that a task was saved.
        setResult(Activity.RESULT_OK, Intent())
        ToastUtils.showToast("任务保存成功")
        onBackPressed()
    }

    override fun showAddTaskError() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and results without data are ignored, so earlier selections stay as
        // they were.
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                REQUEST_RELATION_PROJECT_CODE -> {
                    // Choosing not to relate clears only the stage fields; the project fields keep
                    // their previous values.
                    if (data.getBooleanExtra("not_relate", false)) {
                        adapter.stageId = ""
                        adapter.stageName = ""
                        adapter.changeGroup(1)
                    } else {
                        // A chosen project comes with its stage, so both are replaced together
                        // before group 1 is redrawn.
                        val returnProjectBean = data.getParcelableExtra<ReturnProjectBean>("return_project")
                        adapter.projectId = returnProjectBean.projectId
                        adapter.projectName = returnProjectBean.projectName
                        adapter.projectScope = returnProjectBean.projectScope
                        adapter.stageId = returnProjectBean.stageId
                        adapter.stageName = returnProjectBean.stageName
                        adapter.changeGroup(1)
                    }
                }
                REQUEST_RELATION_STAGE_CODE -> {
                    if (data.getBooleanExtra("not_relate", false)) {
                        adapter.stageId = ""
                        adapter.stageName = ""
                        adapter.changeGroup(1)
                    } else {
                        val returnProjectBean = data.getParcelableExtra<ReturnProjectBean>("return_project")
                        adapter.stageId = returnProjectBean.stageId
                        adapter.stageName = returnProjectBean.stageName
                        adapter.changeGroup(1)
                    }
                }
                REQUEST_CODE_DESCRIPTION -> {
                    // The description is shown in the header, so the header is refreshed here
                    // rather than a group.
                    adapter.taskDetailBean.description = data.getStringExtra("description")
                    adapter.changeHeader(0)
                }
                REQUEST_CODE_DISPATCH -> {
                    // The returned list replaces the previous assignees rather than being added to
                    // them.
                    val dispatchUserList = data.getParcelableArrayListExtra<MemberBean>("users")
                    adapter.taskDetailBean.assigned = dispatchUserList
                    adapter.changeGroup(1)
                }
                REQUEST_CODE_FALLOW -> {
                    val followUserList = data.getParcelableArrayListExtra<MemberBean>("users")
                    adapter.taskDetailBean.focus = followUserList
                    adapter.changeGroup(1)
                }
            }
        }
    }
}
