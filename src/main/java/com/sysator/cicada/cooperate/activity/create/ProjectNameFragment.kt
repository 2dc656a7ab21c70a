/*
 * Hosts the project-name input of a create or edit flow. newInstance stores an edit flag and an
 * optional ProjectDetailInfo in the arguments, and initView fills the field from them only in edit
 * mode. From onAttach to onDetach the fragment listens on CicadaEventBus, so a
 * ProjectNameChangeEvent overwrites the text. A host calls checkProjectNameValid before reading
 * projectName; on empty input it flags the label, shows a toast and broadcasts where to scroll.
 */
package com.sysator.cicada.cooperate.activity.create

import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseFragment
import com.sysator.cicada.bean.CreateErrorScrollEvent
import com.sysator.cicada.bean.CreateErrorType
import com.sysator.cicada.cooperate.entity.ProjectDetailInfo
import com.sysator.cicada.cooperate.entity.ProjectNameChangeEvent
import com.sysator.cicada.getKeyString
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.CicadaEventBus
import com.sysator.cicada.utils.ToastUtils
import kotlinx.android.synthetic.main.fragment_cooperate_project_name.*
import org.simple.eventbus.Subscriber

class ProjectNameFragment : BaseFragment() {

    companion object {
        /**
         * Argument keys shared by newInstance and initView.
         */
        const val MODE_EDIT = "mode_edit"
        const val PROJECT_DETAIL = "project_detail"

        fun newInstance(isEdit: Boolean = false, projectInfo: ProjectDetailInfo? = null): ProjectNameFragment {
            val bundle = Bundle()
            bundle.putBoolean(MODE_EDIT, isEdit)
            bundle.putParcelable(PROJECT_DETAIL, projectInfo)
            val fragment = ProjectNameFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId() = R.layout.fragment_cooperate_project_name

    override fun initView() {
        tvProjectName.text = getKeyString(getString(R.string.project_name_valid_flag), false)
        // Asking the parent not to intercept lets the field scroll its own text inside a scrolling
        // container. The request is released on ACTION_UP, and returning false leaves normal
        // EditText handling in place.
        etProjectName.setOnTouchListener { v, event ->
            v.parent.requestDisallowInterceptTouchEvent(true)

            val action = event.action
            when (action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_UP -> v.parent.requestDisallowInterceptTouchEvent(false)
            }

            false
        }

        etProjectName.singleClick {
            tvProjectName.text = getKeyString(getString(R.string.project_name_valid_flag), false)
            etProjectName.openInputMethod()
        }

        // Missing arguments count as create mode, and a null project leaves the field empty.
        val editMode = arguments?.getBoolean(MODE_EDIT, false) ?: false
        if (editMode) {
            val projectDetailInfo: ProjectDetailInfo? = arguments?.getParcelable(PROJECT_DETAIL)
            if (projectDetailInfo != null) {
                etProjectName.setText(projectDetailInfo.projectName)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        CicadaEventBus.register(this)
    }

    @Subscriber
    fun onProjectNameEvent(event: ProjectNameChangeEvent) {
        etProjectName.setText(event.name)
    }

    override fun onDetach() {
        super.onDetach()
        CicadaEventBus.unregister(this)
    }

    fun checkProjectNameValid(): Boolean {
        // Only null or zero-length text fails, so a name made of spaces passes. The label's y
        // offset is sent so a listener can scroll to the error.
        if (etProjectName.text.isNullOrEmpty()) {
            tvProjectName.text = getKeyString(getString(R.string.project_name_valid_flag), true)
            ToastUtils.showToast("请完善项目名称")
            CicadaEventBus.send(CreateErrorScrollEvent(tvProjectName.y, CreateErrorType.PROJECT_NAME_INFO))
            return false
        }

        return true
    }

    val projectName: String @JvmName("projectNameProp") get() = getProjectName()
    fun getProjectName(): String {
        return etProjectName.text.toString()
    }
}
