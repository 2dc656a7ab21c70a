/*
 * A dialog that walks the user through a three-page pager of project, stage and task, and reports
 * the chosen link to resultListener as a TimerLinkInfo. The pages call back into
 * setupSelectedProject and setupSelectedStage, which record the choice and move the pager one page
 * forward. setupSelectedTask, linkProject or linkStage then build the result, dismiss the dialog
 * and invoke the listener. A result carries only what the three selection fields hold at that
 * moment; the onSelected*Find methods fill those fields without changing page.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.time

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.sysator.cicada.R
import com.sysator.cicada.base.PresenterDialogFragment
import com.sysator.cicada.base.mvp.NoSpecificPresenterFragment
import com.sysator.cicada.cooperate.entity.ProjectStageBean
import com.sysator.cicada.cooperate.entity.ProjectStageTaskInfo
import com.sysator.cicada.cooperate.entity.TimerLinkInfo
import com.sysator.cicada.cooperate.net.ProjectRecordBean
import com.sysator.cicada.singleClick
import kotlinx.android.synthetic.main.fragment_coop_dialog_select_time_link_target.*

class ChooseProjectStageTaskLinkDialog : PresenterDialogFragment() {

    companion object {
        /**
         * Argument key for how deep the selection goes; the value is handed to every page so each
         * page can decide whether to finish there or go on.
         */
        const val TARGET = "target"

        const val TARGET_PROJECT = 1
        const val TARGET_STAGE = 2
        const val TARGET_TASK = 3

        private const val SELECTED_PROJECT_ID = "selected_project_id"
        private const val SELECTED_STAGE_ID = "selected_stage_id"
        private const val SELECTED_TASK_ID = "selected_task_id"

        private const val SHOW_HINT = "show_hint"

        private const val CAN_CHANGE_PROJECT = "can_change_project"

        private const val PROJECT_NAME = "project_name"

        /**
         * Every option goes into the arguments Bundle so the lazy fields below can read it back.
         * Callers that omit the optional parameters get a changeable project, task-level selection
         * and no hint.
         */
        fun newInstance(projectId: String?,
                        stageId: String?,
                        taskId: String?,
                        canChangeProject: Boolean = true,
                        projectName: String? = null,
                        target: Int = TARGET_TASK,
                        showHint: Boolean = false
        ): ChooseProjectStageTaskLinkDialog {
            val bundle = Bundle()
            bundle.putString(SELECTED_PROJECT_ID, projectId)
            bundle.putString(SELECTED_STAGE_ID, stageId)
            bundle.putString(SELECTED_TASK_ID, taskId)
            bundle.putBoolean(CAN_CHANGE_PROJECT, canChangeProject)
            bundle.putString(PROJECT_NAME, projectName)
            bundle.putBoolean(SHOW_HINT, showHint)
            bundle.putInt(TARGET, target)

            val fragment = ChooseProjectStageTaskLinkDialog()
            fragment.arguments = bundle
            return fragment
        }
    }

    // The pages are kept in a fixed order: index 0 is the project page, 1 the stage page and 2 the
    // task page. setupSelectedProject and setupSelectedStage cast pages by these indices.
    val fragments: ArrayList<NoSpecificPresenterFragment> by lazy {
        arrayListOf(
                TimerLinkProjectFragment.newInstance(selectedProjectId, selectTarget),
                TimerLinkStageFragment.newInstance(selectedStageId, selectTarget),
                TimerLinkTaskFragment.newInstance(selectedTaskId, selectTarget)
        )
    }

    // Falls back to TARGET_TASK when there are no arguments or the key is absent.
    private val selectTarget: Int by lazy {
        arguments?.getInt(TARGET, TARGET_TASK) ?: TARGET_TASK
    }

    private val selectedProjectId: String? by lazy {
        arguments?.getString(SELECTED_PROJECT_ID)
    }

    private val selectedStageId: String? by lazy {
        arguments?.getString(SELECTED_STAGE_ID)
    }

    private val selectedTaskId: String? by lazy {
        arguments?.getString(SELECTED_TASK_ID)
    }

    // The true default applies only when the key is absent; newInstance always writes it, and its
    // own default is false.
    val showHint: Boolean by lazy {
        arguments?.getBoolean(SHOW_HINT, true) ?: true
    }

    private val canChangeProject: Boolean by lazy {
        arguments?.getBoolean(CAN_CHANGE_PROJECT, true) ?: true
    }

    // These hold the current choices. They stay null until a page reports one, and the link
    // methods copy them into the result as they are.
    private var selectedProject: ProjectRecordBean? = null
    private var selectedStage: ProjectStageBean? = null
    private var selectedTask: ProjectStageTaskInfo? = null

    private val pagerAdapter by lazy {
        // getItem returns the instances held in fragments rather than building new ones, which
        // lets the setup methods reach a page through getItem.
        object : FragmentStatePagerAdapter(childFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = fragments.size

            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

        }
    }

    // Returns an input field only while the project page is showing and its view exists; on any
    // other page, or before the pager is bound, it returns null.
    override fun getWindowToken(): EditText? {
        return if (vpLink != null && vpLink.currentItem == 0) {
            (pagerAdapter.instantiateItem(vpLink, 0) as? TimerLinkProjectFragment)?.takeIf { it.view != null }?.getWindowToken()
        } else {
            null
        }
    }

    override fun getLayoutId() = R.layout.fragment_coop_dialog_select_time_link_target

    override fun initView() {
        tvTitle.text = "关联到"

        iftClose.singleClick {
            dismissAllowingStateLoss()
        }

        vpLink.adapter = pagerAdapter
        vpLink.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // The back button is hidden on the first page. When the project is fixed it is also
            // hidden on page 1, because going back from there would reach the locked project page.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    iftBack.visibility = View.INVISIBLE
                } else if (!canChangeProject && position == 1) {
                    iftBack.visibility = View.INVISIBLE
                } else {
                    iftBack.visibility = View.VISIBLE
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        // Steps back one page with a smooth scroll; the page listener above then updates the
        // button's visibility.
        iftBack.singleClick {
            vpLink.setCurrentItem(vpLink.currentItem - 1, true)
        }
        // Hidden at start, since the pager opens on page 0 before any page-selected event fires.
        iftBack.visibility = View.INVISIBLE

        // With a fixed project, a record is built from the passed id and name, using an empty
        // string when either is missing. The pager then jumps straight to the stage page.
        if (!canChangeProject) {
            val projectId = arguments?.getString(SELECTED_PROJECT_ID) ?: ""
            val projectName = arguments?.getString(PROJECT_NAME) ?: ""
            setupSelectedProject(ProjectRecordBean(0,
                    0,
                    0,
                    "",
                    projectId,
                    projectName, "", "", 1, 0, "", null))
        }
    }

    // Stores the project, then shows the stage page. The page is handed the project in a posted
    // block, so the call runs after the page change has been processed.
    fun setupSelectedProject(project: ProjectRecordBean) {
        selectedProject = project
        vpLink.currentItem = 1
        vpLink.post {
            (pagerAdapter.getItem(1) as TimerLinkStageFragment).setupProjectInfo(project)
        }
    }

    // Same pattern as setupSelectedProject, one level down: it stores the stage and moves to the
    // task page at index 2.
    fun setupSelectedStage(get: ProjectStageBean) {
        selectedStage = get
        vpLink.currentItem = 2
        vpLink.post {
            (pagerAdapter.getItem(2) as TimerLinkTaskFragment).setupStageInfo(get)
        }
    }

    // Builds a type 3 result from all three selections. The project or stage fields are null if
    // they were never recorded. The dialog is dismissed before the listener runs.
    fun setupSelectedTask(task: ProjectStageTaskInfo) {
        selectedTask = task

        val timerLinkInfo = TimerLinkInfo().apply {
            linkType = 3
            projectId = selectedProject?.projectId
            projectName = selectedProject?.projectName
            stageId = selectedStage?.stageId
            stageName = selectedStage?.stageName
            taskId = selectedTask?.taskId
            taskName = selectedTask?.taskName
        }

        dismissAllowingStateLoss()
        resultListener?.invoke(timerLinkInfo)
    }

    // Records a selection without moving the pager or finishing the dialog.
    fun onSelectedProjectFind(project: ProjectRecordBean) {
        selectedProject = project
    }

    fun onSelectedStageFind(get: ProjectStageBean) {
        selectedStage = get
    }

    fun onSelectedTaskFind(task: ProjectStageTaskInfo) {
        selectedTask = task
    }

    // Builds a type 1 result with only project fields, taken from the argument rather than the
    // stored selection.
    fun linkProject(project: ProjectRecordBean) {
        selectedProject = project
        val timerLinkInfo = TimerLinkInfo().apply {
            linkType = 1
            projectId = project.projectId
            projectName = project.projectName
        }
        dismissAllowingStateLoss()
        resultListener?.invoke(timerLinkInfo)
    }

    // Builds a type 2 result; its project fields come from selectedProject and stay null if no
    // project was recorded earlier.
    fun linkStage(get: ProjectStageBean) {
        selectedStage = get
        val timerLinkInfo = TimerLinkInfo().apply {
            linkType = 2
            projectId = selectedProject?.projectId
            projectName = selectedProject?.projectName
            stageId = selectedStage?.stageId
            stageName = selectedStage?.stageName
        }
        dismissAllowingStateLoss()
        resultListener?.invoke(timerLinkInfo)
    }

    // Set by the caller after creating the dialog. If it is null, a finished selection still
    // dismisses the dialog but reports nothing.
    var resultListener: ((TimerLinkInfo) -> Unit)? = null
}
