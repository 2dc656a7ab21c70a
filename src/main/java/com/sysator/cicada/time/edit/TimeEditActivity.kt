/*
 * Runs the screen for adding or editing one time record. Intent extras set up a TimeEditAdapter,
 * which holds the record being edited in addTimeBean, and a TimeEditPresenter. The confirm action
 * sends that bean to presenter.addTime. Picker results write project, stage, task or category
 * fields back into the same bean and refresh adapter group 1. The presenter calls getTimeDitail to
 * replace the bean with loaded details, and calls responseTime once the save finishes, which sets
 * the result and closes the screen.
 */
package com.sysator.cicada.time.edit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.singleClick
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.time.ResponseTaskBean
import com.sysator.cicada.time.details.TimeDetailsBean
import com.sysator.cicada.time.project.ReturnProjectBean
import com.sysator.cicada.tools.finance.single.SingleItemBean
import kotlinx.android.synthetic.main.activity_time_edit.*

class TimeEditActivity : PresenterActivity<TimeEditContract.Presenter>(), TimeEditContract.View {
    // Passed to dispatchTouchEvent together with the two title actions.
    private val gestureDetectorHolder by lazy {
        GestureDetectorHolder(this)
    }
    // Falls back to an empty string when the extra is missing, which is the case for every
    // editInstance launch.
    private val beginTime by lazy {
        intent.getStringExtra(KEY_BEGIN_TIME) ?: ""
    }
    // Only newInstance can set this to true; editInstance always stores false.
    private val fromTask by lazy {
        intent.getBooleanExtra(KEY_FROM_TASK, false)
    }
    private val taskId by lazy {
        intent.getStringExtra(KEY_TASK_ID)
    }
    private val stageId by lazy {
        intent.getStringExtra(KEY_STAGE_ID)
    }
    private val projectId by lazy {
        intent.getStringExtra(KEY_PROJECT_ID)
    }
    private val projectName by lazy {
        intent.getStringExtra(KEY_PROJECT_NAME)
    }

    private val fromSave by lazy {
        intent.getBooleanExtra(KEY_FROM_SAVE, false)
    }
    private val isEditTime by lazy {
        intent.getBooleanExtra(KEY_EDIT_TIME, false)
    }
    // Defaults to true, so launches from newInstance, which never set this extra, count as the
    // owner.
    private val isOwner by lazy {
        intent.getBooleanExtra(KEY_IS_OWNER, true)
    }
    private val isSupper by lazy {
        intent.getBooleanExtra(KEY_IS_SUPPER, false)
    }
    // Only editInstance sets this extra, so it is empty for newInstance launches.
    private val timeId by lazy {
        intent.getStringExtra(KEY_TIME_ID) ?: ""
    }

    companion object {
        private const val KEY_FROM_TASK = "from_task"
        private const val KEY_IS_OWNER = "is_owner"
        private const val KEY_IS_SUPPER = "is_supper"
        private const val KEY_BEGIN_TIME = "begin_time"
        private const val KEY_TASK_ID = "task_id"
        private const val KEY_STAGE_ID = "stage_id"
        private const val KEY_PROJECT_ID = "project_id"
        private const val KEY_PROJECT_NAME = "project_name"
        private const val KEY_TIME = "time"
        private const val KEY_FROM_SAVE = "from_save"
        private const val KEY_TIME_ID = "time_id"
        private const val KEY_EDIT_TIME = "is_edit_time"
        /**
         * The next three keys are public because responseTime also uses them as extras in the
         * result intent, not just as launch extras.
         */
        const val KEY_TIME_BEAN = "time_bean"
        const val GROUP_POSITION = "group_position"
        const val CHILD_POSITION = "child_position"
        /**
         * onActivityResult matches these request codes to decide which bean fields a returned
         * result fills.
         */
        const val REQUEST_WORK_TYPE_REQUEST = 0x119
        const val REQUEST_PROJECT_REQUEST = 0x200
        const val REQUEST_STAGE_REQUEST = 0x201
        const val REQUEST_TASK_REQUEST = 0x202
        /**
         * Always stores false for the edit flag and no time id, so the title shows the add text
         * and the presenter gets an empty timeId.
         */
        fun newInstance(context: Context, time: String, beginTime: String = "", fromTask: Boolean = false,
                        fromSave: Boolean = false, taskId: String = "", stageId: String = "", projectId: String = "", name: String = "") =
                Intent(context, TimeEditActivity::class.java)
                        .putExtra(KEY_TIME, time)
                        .putExtra(KEY_BEGIN_TIME, beginTime)
                        .putExtra(KEY_FROM_TASK, fromTask)
                        .putExtra(KEY_FROM_SAVE, fromSave)
                        .putExtra(KEY_EDIT_TIME, false)
                        .putExtra(KEY_TASK_ID, taskId)
                        .putExtra(KEY_STAGE_ID, stageId)
                        .putExtra(KEY_PROJECT_ID, projectId)
                        .putExtra(KEY_PROJECT_NAME, name)

        /**
         * The list positions are stored only so responseTime can send them back unchanged; the
         * caller can then find the edited row.
         */
        fun editInstance(context: Context, groupPosition: Int, childPosition: Int, isEditTime: Boolean = false, timeId: String, isOwner: Boolean, isSupper: Boolean) =
                Intent(context, TimeEditActivity::class.java)
                        .putExtra(GROUP_POSITION, groupPosition)
                        .putExtra(CHILD_POSITION, childPosition)
                        .putExtra(KEY_TIME_ID, timeId)
                        .putExtra(KEY_IS_OWNER, isOwner)
                        .putExtra(KEY_IS_SUPPER, isSupper)
                        .putExtra(KEY_FROM_TASK, false)
                        .putExtra(KEY_FROM_SAVE, false)
                        .putExtra(KEY_EDIT_TIME, isEditTime)
    }

    // The presenter's flags come from the lazy intent fields, so the intent extras are read the
    // first time the presenter is created.
    override fun createPresenter(): TimeEditContract.Presenter =
            TimeEditPresenter(this, TimeEditModule(), fromTask, fromSave, isEditTime, timeId)

    override fun getContentViewLayoutId() = R.layout.activity_time_edit

    private val adapter: TimeEditAdapter by lazy {
        // When there is no KEY_TIME extra, as with every editInstance launch, the adapter starts
        // from "00:01:00".
        val time = intent.getStringExtra(KEY_TIME) ?: "00:01:00"
        TimeEditAdapter(this, time, beginTime, isEditTime, fromTask, fromSave, isOwner, isSupper, projectName)
    }

    override fun initView() {
        // The nested if first checks the edit flag and then checks fromTask; when isEditTime is
        // false the result is always the third string.
        iftTitle.text = if (isEditTime) if (fromTask) "新建计时" else "编辑计时" else "添加计时"

        iftActionRight.setIcon(0, 18, R.string.icon_ensure)
        iftActionRight.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
        iftActionRight.singleClick {
            val addTimeBean = adapter.addTimeBean
            // When the screen was opened from a task, the launch ids for project, stage and task
            // replace whatever the bean holds, so the picker choices are ignored for these fields.
            if (fromTask) {
                addTimeBean.projectId = projectId
                addTimeBean.stageId = stageId
                addTimeBean.taskId = taskId
            }
            presenter.addTime(addTimeBean)
        }

        iftActionLeft.setIcon(0, 14, R.string.icon_left_allow)
        iftActionLeft.singleClick {
            onBackPressed()
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled pickers and results with no data change nothing.
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                // A project choice replaces project, scope, stage and task together, because stage
                // and task belong to the project.
                REQUEST_PROJECT_REQUEST -> {
                    val returnProjectBean = data.getParcelableExtra<ReturnProjectBean>("return_project")
                    // The not_relate flag takes priority, so the stored link is cleared instead of
                    // being overwritten.
                    if (data.getBooleanExtra("not_relate", false)) {
                        clearRelatedProject(adapter)
                        return
                    }
                    adapter.addTimeBean.projectId = returnProjectBean.projectId
                    adapter.addTimeBean.projectName = returnProjectBean.projectName
                    adapter.projectScope = returnProjectBean.projectScope
                    adapter.addTimeBean.stageId = returnProjectBean.stageId
                    adapter.addTimeBean.stageName = returnProjectBean.stageName
                    adapter.addTimeBean.taskId = returnProjectBean.taskId
                    adapter.addTimeBean.taskName = returnProjectBean.taskName
                    adapter.changeGroup(1)
                }
                // A stage choice keeps the project and replaces only the stage and task below it.
                REQUEST_STAGE_REQUEST -> {
                    if (data.getBooleanExtra("not_relate", false)) {
                        clearRelatedProject(adapter)
                        return
                    }
                    val returnProjectBean = data.getParcelableExtra<ReturnProjectBean>("return_project")
                    adapter.addTimeBean.stageId = returnProjectBean.stageId
                    adapter.addTimeBean.stageName = returnProjectBean.stageName
                    adapter.addTimeBean.taskId = returnProjectBean.taskId
                    adapter.addTimeBean.taskName = returnProjectBean.taskName
                    adapter.changeGroup(1)
                }
                // A task choice changes only the task fields.
                REQUEST_TASK_REQUEST -> {
                    if (data.getBooleanExtra("not_relate", false)) {
                        clearRelatedProject(adapter)
                        return
                    }
                    val returnProjectBean = data.getParcelableExtra<ReturnProjectBean>("return_project")
                    adapter.addTimeBean.taskId = returnProjectBean.taskId
                    adapter.addTimeBean.taskName = returnProjectBean.taskName
                    adapter.changeGroup(1)
                }
                // This branch has no not_relate handling; a category is always set from the single
                // choice item.
                REQUEST_WORK_TYPE_REQUEST -> {
                    val singleItemBean = data.getParcelableExtra<SingleItemBean>("single_choice")
                    adapter.addTimeBean.categoryId = singleItemBean.id
                    adapter.addTimeBean.categoryName = singleItemBean.name
                    adapter.changeGroup(1)
                }
            }

        }
    }

    /** Removes the linked project, stage and task from the edited record. */
    private fun clearRelatedProject(adapter: TimeEditAdapter) {
        // The adapter's projectScope is cleared together with the bean, and group 1 is refreshed
        // just as a normal pick does.
        adapter.addTimeBean.projectId = ""
        adapter.addTimeBean.projectName = ""
        adapter.projectScope = ""
        adapter.addTimeBean.stageId = ""
        adapter.addTimeBean.stageName = ""
        adapter.addTimeBean.taskId = ""
        adapter.addTimeBean.taskName = ""
        adapter.changeGroup(1)
    }

    // The && short-circuits. When the holder returns false, super never sees the event and the
    // method reports it as not handled.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean =
            this.gestureDetectorHolder.dispatchMotionEvent(ev, iftActionLeft, iftActionRight) && super.dispatchTouchEvent(ev)

    override fun getTimeDitail(timeDetails: TimeDetailsBean) {
        // The loaded details object becomes the edited bean itself, so later edits and addTime
        // work on it directly.
        adapter.addTimeBean = timeDetails.apply {
            // Without a begin time, start at midnight of the record's date
            if (beginTime.isNullOrEmpty()) {
                // Inside apply, beginTime and data refer to the details object's properties. The
                // activity's beginTime is a val and cannot be assigned. For example, a data value
                // of "2020-05-01" gives "2020-05-01 00:00".
                beginTime = "$data 00:00"
            }
        }
        // The whole bean was replaced, so every row is rebound rather than a single group.
        adapter.notifyDataSetChanged()
    }

    override fun responseTime() {
        var intent = Intent()
        // In add mode the result intent carries no extras; only RESULT_OK tells the caller that a
        // save took place.
        if (isEditTime) {
            // If the position extras are missing, each position defaults to -1.
            val groupPosition = getIntent().getIntExtra(GROUP_POSITION, -1)
            val childPosition = getIntent().getIntExtra(CHILD_POSITION, -1)
            val bean = ResponseTaskBean().apply {
                workHour = adapter.addTimeBean.workHour
                description = adapter.addTimeBean.description
                projectId = adapter.addTimeBean.projectId
                stageId = adapter.addTimeBean.stageId
                taskId = adapter.addTimeBean.taskId
                timingId = adapter.addTimeBean.timingId
                categoryId = adapter.addTimeBean.categoryId
                categoryName = adapter.addTimeBean.categoryName
                // Falls back to an empty name when the bean has no userInfo.
                userName = adapter.addTimeBean.userInfo?.username ?: ""
                // The qualified this is needed because inside apply the bare name would refer to
                // the bean's own isOwner.
                isOwner = this@TimeEditActivity.isOwner
            }
            intent.putExtra(KEY_TIME_BEAN, bean)
                    .putExtra(GROUP_POSITION, groupPosition)
                    .putExtra(CHILD_POSITION, childPosition)
        }
        // setResult must come before onBackPressed so that the caller receives this result and not
        // the default cancel.
        setResult(Activity.RESULT_OK, intent)
        onBackPressed()
    }
}
