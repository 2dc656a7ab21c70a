/*
 * Edits an existing litigation project: the launching intent carries a ProjectDetailBean, which is
 * adjusted once and handed to an EditLitigationAdapter that draws the form in a five-column grid.
 * Network work goes through the presenter made in createPresenter. Its callbacks either feed the
 * adapter (showProjectScope), close the screen with the edited bean (showUpdateSuccess), or report
 * failures (showError). Child screens return through onActivityResult, keyed by the companion's
 * request codes. Each branch changes adapter.projectInfo or the adapter's customer lists, then
 * refreshes the matching header, group or child rows.
 */
package com.sysator.cicada.lawcase.create.project.litigation.edit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.exception.Http400Exception
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.IdentificationBean
import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.bean.ProjectDetailBean
import com.sysator.cicada.lawcase.create.project.CustomFieldBean
import com.sysator.cicada.lawcase.create.project.CustomerInfoDetailsBean
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.approval.create.CaseNumberInfo
import com.sysator.cicada.utils.ProjectCreateUtil
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow
import kotlinx.android.synthetic.main.activity_create_project.*

class EditLitigationProjectActivity : PresenterActivity<EditLitigationProjectContract.Presenter>(), EditLitigationProjectContract.View {
    @LayoutRes
    override fun getContentViewLayoutId() = R.layout.activity_create_project

    // Built lazily, so the holder is created on the first touch event rather than with the
    // activity.
    private val gestureDetectorHolder: GestureDetectorHolder by lazy {
        GestureDetectorHolder(this)
    }

    // Read lazily from the intent. It is present only when the screen was started with the intent
    // from newInstance, which stores it under the private KEY_PROJECT_DETAIL.
    private val projectDetailBean: ProjectDetailBean by lazy {
        intent.getParcelableExtra<ProjectDetailBean>(KEY_PROJECT_DETAIL)
    }

    // Adjusts the bean before the adapter is built, and because this is lazy it happens exactly
    // once. An empty oppositeInfos gets one blank entry, so the form has a row to fill in. A
    // non-empty customNumber replaces caseNumberInfo with a CaseNumberInfo built from it.
    val adapter: EditLitigationAdapter by lazy {
        with(projectDetailBean) {
            if (oppositeInfos.isEmpty())
                oppositeInfos.add("")
            if (!customNumber.isNullOrEmpty()) {
                caseNumberInfo = CaseNumberInfo(caseNumber = customNumber)
            }
        }
        EditLitigationAdapter(this, projectDetailBean)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Because && short-circuits, super.dispatchTouchEvent runs only when the holder returns
        // true. When the holder returns false, the event never reaches the views and false is
        // returned.
        return gestureDetectorHolder.dispatchMotionEvent(ev, iftActionLeft, iftActionRight) && super.dispatchTouchEvent(ev)
    }

    override fun createPresenter(): EditLitigationProjectContract.Presenter {
        return EditLitigationProjectPresenter(this, EditLitigationProjectModule())
    }

    override fun initView() {
        iftTitle.text = "项目信息"
        iftActionLeft.setIcon(0, 14, getString(R.string.icon_close))
        singleClick(iftActionLeft) { onBackPressed() }
        iftActionRight.setIcon(0, 18, R.string.icon_ensure)
        iftActionRight.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
        // The confirm action is handled by a separate listener object that is given the button and
        // this activity.
        singleClick(iftActionRight, EditLitigationProjectActivityActionRightClick(iftActionRight, this))
        recyclerView.isNestedScrollingEnabled = false
        // Five spans here must agree with setSpanSize(5) on the grid decoration below.
        recyclerView.layoutManager = GridLayoutManager(this, 5)
        recyclerView.addItemDecoration(EditLitigationProjectItemDecoration().apply {
            setStartAndEndDecoration(WindowUtils.dip2Px(14f))
        })
        recyclerView.addItemDecoration(EditLitigationProjectGridDecoration().apply {
            setSpanSize(5)
            setStartAndEndDecoration(WindowUtils.dip2Px(14f))
            setHorizontalMiddleDecoration(WindowUtils.dip2Px(51.7f))
            setVerticalMiddleDecoration(WindowUtils.dip2Px(20f))
        })
        recyclerView.adapter = adapter
    }

    // Returns the server's version of the project under the same key newInstance uses, so the
    // caller can read it back, then closes the screen.
    override fun showUpdateSuccess(projectInfo: ProjectDetailBean) {
        setResult(Activity.RESULT_OK, Intent().putExtra(KEY_PROJECT_DETAIL, projectInfo))
        onBackPressed()
    }

    // Maps the project's saved scope, category and trial stage onto positions in the freshly
    // loaded list. If either the category or the stage lookup gives null or -1, the adapter keeps
    // the new scopeList but its selection is left untouched.
    override fun showProjectScope(t: ProjectCreateListBean) {
        adapter.scopeList = t
        val findProjectCreateBean = ProjectCreateUtil.findProjectCreateBean(projectDetailBean.projectScope, t)
        var categoryIndex = ProjectCreateUtil.findProjectCategoryIndex(projectDetailBean.projectCategory, findProjectCreateBean)
        var stageIndex = ProjectCreateUtil.findStageAndTrailIndex(projectDetailBean.trialStageId,
                ProjectCreateUtil.findProjectCategory(projectDetailBean.projectCategory, findProjectCreateBean))
        if (categoryIndex == null || categoryIndex == -1 || stageIndex == null || stageIndex == -1) return
        adapter.updateCategoryAndStage(categoryIndex, stageIndex)
    }

    // Code 90015 shows the server's message as a toast. Every error, including that one, still
    // falls through to super.showError afterwards.
    override fun showError(t: Throwable?) {
        if (t is Http400Exception) {
            when (t.code) {
                90015 -> {
                    ToastUtils.showToast(t.errorMessage)
                }
            }
        }
        super.showError(t)
    }

    // A null list returns without showing anything. Names are added in list order, with "" for a
    // null name, so the picked position indexes sourceRoleList directly.
    fun showSelectRoleDialog(sourceRoleList: ArrayList<IdentificationBean>?) {
        if (sourceRoleList == null) return
        BottomActionPopupWindow(this).apply {
            title = getString(R.string.project_agent_role)
            for (item in sourceRoleList) {
                items.add(item.name ?: "")
            }
            setItemCheckedListener { position -> this@EditLitigationProjectActivity.adapter.updateSelectRole(position, sourceRoleList[position]) }
        }.show(recyclerView)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and results without data are ignored for every request code.
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            KEY_TYPE_IDENTITY -> {
                // Missing extras default to index 0.
                val categoryIndex = data.getIntExtra("scope", 0)
                val stageIndex = data.getIntExtra("role", 0)
                adapter.updateCategoryAndStage(categoryIndex, stageIndex)
            }
            KEY_TEAM_AFFILIATED -> {
                // The list is cleared and refilled in place, so the object the adapter holds stays
                // the same.
                adapter.projectInfo.orgInfo.run {
                    clear()
                    addAll(data.getParcelableArrayListExtra("selectedTeam"))
                }
                adapter.changeHeader(2)
            }
            KEY_SPONSOIR -> {
                // The old rows are removed from the adapter before the new list is assigned, and
                // inserted again after it. This keeps the adapter's row counts in step with the
                // list it is reading.
                adapter.projectInfo.mainMemberList.clear()
                adapter.removeChildren(3)
                adapter.projectInfo.mainMemberList = data.getParcelableArrayListExtra("users")
                // 选择负责人
                adapter.insertChildren(3)
            }
            KEY_GROUP -> {
                adapter.projectInfo.groups.run {
                    clear()
                    addAll(data.getParcelableArrayListExtra("selectedGroup"))
                }
                adapter.changeHeader(KEY_GROUP)
            }
            KEY_MEMBER -> {
                // Same remove, replace, insert order as above, here with the request code itself
                // used as the group index.
                adapter.projectInfo.memberList.clear()
                adapter.removeChildren(KEY_MEMBER)
                adapter.projectInfo.memberList = data.getParcelableArrayListExtra("users")
                // 协作人
                adapter.insertChildren(KEY_MEMBER)
            }
            KEY_SOURCE_LAWYERS -> {
                adapter.projectInfo.sourceLawyers.clear()
                adapter.removeChildren(KEY_SOURCE_LAWYERS)
                adapter.projectInfo.sourceLawyers = data.getParcelableArrayListExtra("users")
                adapter.insertChildren(KEY_SOURCE_LAWYERS)
            }
            KEY_DESCRIBE -> {
                adapter.projectInfo.description = data.getStringExtra("description")
                adapter.changeHeader(KEY_DESCRIBE)
            }
            KEY_CUSTOM_FIELDS -> {
                // When is_change is true the field at position (default 0) is replaced; otherwise
                // the field is appended.
                val fieldBean = data.getParcelableExtra<CustomFieldBean>("CustomFieldBean")
                if (data.getBooleanExtra("is_change", false)) {
                    val position = data.getIntExtra("position", 0)
                    adapter.projectInfo.customInfos[position] = fieldBean
                } else {
                    adapter.projectInfo.customInfos.add(fieldBean)
                }
                adapter.changeGroup(KEY_CUSTOM_FIELDS)
            }
            KEY_CREATE_CUSTOMER -> {
                adapter.isErrorCustomerInfo = false
                val customerInfo = data.getParcelableExtra<CustomerInfoDetailsBean>("customer_info")
                adapter.newCustomerList.add(customerInfo)
                adapter.allCustomerInfo.add(customerInfo)
                adapter.changeGroup(1)
            }
            KEY_EDIT_CUSTOMER -> {
                val customerInfo = data.getParcelableExtra<CustomerInfoDetailsBean>("customer_info")
                // allCustomerInfo holds the chosen customers first and the newly created ones
                // after them. Subtracting choiceCustomerInfos.size turns a position in the
                // combined list into one in newCustomerList. For example, with 2 chosen customers,
                // position 3 becomes index 1. The subtraction assumes the position lies in the
                // new-customer part.
                val position = data.getIntExtra("position", -1)
                if (position != -1) {
                    adapter.allCustomerInfo.removeAt(position)
                    adapter.allCustomerInfo.add(position, customerInfo)
                    adapter.newCustomerList.removeAt(position - adapter.choiceCustomerInfos.size)
                    adapter.newCustomerList.add(position - adapter.choiceCustomerInfos.size, customerInfo)
                    adapter.changeChild(1, position)
                }
            }
            // Rebuilds allCustomerInfo as the chosen customers followed by the new ones. The edit
            // branch's offset depends on that order. A full refresh follows because both lists
            // change size.
            KEY_CHOICE_CUSTOMER -> {
                adapter.isErrorCustomerInfo = false
                val customerList = data.getParcelableArrayListExtra<CustomerInfoDetailsBean>("customer_list")
                with(adapter) {
                    choiceCustomerInfos.clear()
                    choiceCustomerInfos.addAll(customerList)
                    allCustomerInfo.clear()
                    allCustomerInfo.addAll(customerList)
                    allCustomerInfo.addAll(newCustomerList)
                    notifyDataSetChanged()
                }
            }
            KEY_AUTO_NUMBER -> {
                // The extra is read as nullable, so a result without it clears caseNumberInfo.
                adapter.projectInfo.caseNumberInfo = data.getParcelableExtra<CaseNumberInfo?>("new_select_auto_number")
                adapter.changeHeader(2)
            }
        }
    }

    // The request codes are distinct ints. KEY_GROUP, KEY_MEMBER, KEY_SOURCE_LAWYERS, KEY_DESCRIBE
    // and KEY_CUSTOM_FIELDS also serve as adapter group indices in onActivityResult, so changing
    // their values changes which rows refresh.
    companion object {
        // 自定义字段
        const val KEY_CUSTOM_FIELDS = 9
        // 编辑客户信息
        const val KEY_EDIT_CUSTOMER = 18
        // 生成自动编号
        const val KEY_AUTO_NUMBER = 21

        // 项目描述
        const val KEY_DESCRIBE = 8
        const val KEY_SOURCE_LAWYERS = 6

        private const val KEY_GROUP_BEAN = "GROUP_BEAN"

        // 选择归属团队
        const val KEY_TEAM_AFFILIATED = 3
        // 主办律师标识
        const val KEY_SPONSOIR = 4
        // 项目组
        const val KEY_GROUP = 5
        // 更新客户列表
        const val KEY_CHOICE_CUSTOMER = 19
        // 选择协作人
        const val KEY_MEMBER = 7
        // 身份标识、类别
        const val KEY_TYPE_IDENTITY = 1

        const val KEY_CUSTOMER_NATURE = 2
        // 创建客户
        const val KEY_CREATE_CUSTOMER = 17

        private const val KEY_PROJECT_DETAIL = "project_detail"

        /**
         * Builds the launch intent with the bean under the private key that the lazy
         * projectDetailBean reads back.
         */
        fun newInstance(context: Context, projectDetailBean: ProjectDetailBean): Intent {
            return Intent(context, EditLitigationProjectActivity::class.java)
                    .putExtra(KEY_PROJECT_DETAIL, projectDetailBean)
        }
    }

}
