/*
 * Edits an existing adviser project: the detail bean arrives in the launching intent, is handed to
 * an adapter that shows its sections in a five-column grid, and is changed in place as other
 * screens return results. Each request-code constant in the companion picks a branch in
 * onActivityResult. That branch writes the returned value into adapter.projectInfo or into the
 * adapter's customer lists, then refreshes one group, header or child by index. Saving is handled
 * by EditAdviserSaveClick, and the presenter reports back through showProjectScope,
 * showUpdateSuccess and showError. On success the updated bean goes back to the caller under the
 * same extra key used to launch this screen.
 */
package com.sysator.cicada.lawcase.create.project.adviser.edit

import android.os.Parcelable
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.exception.Http400Exception
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.bean.ProjectDetailBean
import com.sysator.cicada.lawcase.create.project.CustomFieldBean
import com.sysator.cicada.lawcase.create.project.CustomerInfoDetailsBean
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.approval.create.CaseNumberInfo
import com.sysator.cicada.utils.ProjectCreateUtil
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.iconfont.IconFontTextView
import android.view.inputmethod.InputMethodManager
import kotlinx.android.synthetic.main.activity_create_project.*

class EditAdviserProjectActivity : PresenterActivity<EditAdviserProjectContract.Presenter>(),
    EditAdviserProjectContract.View {
    // Request codes matched in onActivityResult; they are not contiguous and only need to be
    // distinct from one another.
    companion object {
        const val KEY_TYPE_IDENTITY = 1
        const val KEY_CUSTOMER_NATURE = 2
        const val KEY_TEAM_AFFILIATED = 3
        const val KEY_SPONSOIR = 4
        const val KEY_GROUP = 5
        const val KEY_SOURCE_LAWYERS = 6
        const val KEY_MEMBER = 7
        const val KEY_DESCRIBE = 8
        const val KEY_CUSTOM_FIELDS = 9
        const val KEY_CREATE_CUSTOMER = 18
        const val KEY_EDIT_CUSTOMER = 19
        const val KEY_CHOICE_CUSTOMER = 20
        const val KEY_AUTO_NUMBER = 21
        const val KEY_SERVICE_SCOPE = 17

        /**
         * Used both for the incoming project and for the updated project returned in the result
         * intent.
         */
        private const val KEY_PROJECT_DETAIL = "project_detail"
        private const val KEY_GROUP_BEAN = "GROUP_BEAN"

        /**
         * The caller only receives the updated bean from showUpdateSuccess if it starts this
         * intent for a result.
         */
        fun newInstance(context: Context, projectDetailBean: ProjectDetailBean): Intent {
            return Intent(context, EditAdviserProjectActivity::class.java)
                .putExtra(KEY_PROJECT_DETAIL, projectDetailBean)
        }
    }

    // Read once, on first access, from the intent that started the activity.
    private val projectDetailBean: ProjectDetailBean by lazy {
        intent.getParcelableExtra<ProjectDetailBean>(KEY_PROJECT_DETAIL)
    }

    // Before the adapter is built, a non-empty customNumber is copied into caseNumberInfo so it
    // shows as the case number. This mutates the shared bean, so projectDetailBean sees the change
    // too; a null or empty customNumber leaves caseNumberInfo untouched.
    internal val adapter by lazy {
        projectDetailBean.let {
            if (!it.customNumber.isNullOrEmpty()) {
                it.caseNumberInfo = CaseNumberInfo(
                    caseNumberText = it.customNumber
                )
            }
            EditAdviserAdapter(this, it)
        }
    }

    private val gestureDetectorHolder by lazy {
        GestureDetectorHolder(this)
    }

    override fun getContentViewLayoutId(): Int = R.layout.activity_create_project

    // The gesture holder sees every event first; because && short-circuits, when it returns false
    // the event never reaches super, so child views do not get it and false is returned.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return (gestureDetectorHolder.dispatchMotionEvent(ev, iftActionLeft, iftActionRight)
                && super.dispatchTouchEvent(ev))
    }

    override fun createPresenter(): EditAdviserProjectContract.Presenter = EditAdviserProjectPresenter(
        this,
        EditAdviserProjectModule()
    )

    override fun initView() {
        iftTitle.text = "项目信息"
        iftActionLeft.setIcon(0,14,getString(R.string.icon_close))
        iftActionLeft.singleClick {
            onBackPressed()
        }
        iftActionRight.setIcon(0,18,R.string.icon_ensure)
        iftActionRight.setTextColor(ContextCompat.getColor(this,R.color.colorAccent))
        iftActionRight.singleClick(EditAdviserSaveClick(iftActionRight, this))
        recyclerView.isNestedScrollingEnabled = false
        // Five spans; the grid decoration's spanSize below is set to the same 5.
        recyclerView.layoutManager = GridLayoutManager(this, 5)
        // Adds the start and end padding of 14dp and always draws the header UI.
        val itemDecorationCommon: ItemDecorationCommon = object : ItemDecorationCommon() {
            override fun showHeaderUI(): Boolean {
                return true
            }
        }
        itemDecorationCommon.setStartAndEndDecoration(WindowUtils.dip2Px(14f))
        recyclerView.addItemDecoration(itemDecorationCommon)
        val itemDecorationGrid: ItemDecorationGrid = object : ItemDecorationGrid() {
            override fun getCellHeight(): Int {
                return RecyclerView.LayoutParams.WRAP_CONTENT
            }

            override fun getCellGravity(): Int {
                return Gravity.LEFT
            }
        }
        // Must match the GridLayoutManager span count, or cells are laid out against the wrong
        // column count.
        itemDecorationGrid.spanSize = 5
        itemDecorationGrid.setStartAndEndDecoration(WindowUtils.dip2Px(14f))
        itemDecorationGrid.setHorizontalMiddleDecoration(WindowUtils.dip2Px(51.7f))
        itemDecorationGrid.setVerticalMiddleDecoration(WindowUtils.dip2Px(20f))
        recyclerView.addItemDecoration(itemDecorationGrid)
        recyclerView.adapter = adapter

    }

    // Stores the scope list, finds the entry matching the project's scope, then the index of the
    // project's category within it. The adapter's scope and role section changes only for a real
    // index; a null result or -1 (category not found) leaves it as it was.
    override fun showProjectScope(t: ProjectCreateListBean) {
        adapter.scopeList = t
        val scopeBean = ProjectCreateUtil.findProjectCreateBean(
            projectDetailBean.projectScope,
            t
        )
        val integer: Int? = ProjectCreateUtil.findProjectCategoryIndex(
            projectDetailBean.projectCategory,
            scopeBean
        )
        if (integer != null && integer != -1) {
            adapter.updateScopeAndRole(integer)
        }
    }

    // Returns the server's updated bean, then leaves through onBackPressed so the keyboard is
    // hidden first.
    override fun showUpdateSuccess(projectInfo: ProjectDetailBean) {
        setResult(Activity.RESULT_OK,Intent().putExtra(KEY_PROJECT_DETAIL,projectInfo))
        onBackPressed()
    }

    // Only a 400 error with code 90015 gets an extra toast of the server's message; the superclass
    // handling runs for every error, including that one.
    override fun showError(t: Throwable?) {
        if (t is Http400Exception) {
            val exception: Http400Exception = t
            if (exception.code == 90015) {
                ToastUtils.showToast(exception.errorMessage)
            }
        }
        super.showError(t)
    }

    override fun onBackPressed() {
        // Hide the soft keyboard before leaving
        val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(window.decorView.windowToken, 0)
        super.onBackPressed()
    }

    // Results are ignored unless the screen returned RESULT_OK with a data intent.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                KEY_TYPE_IDENTITY -> {
                    // A missing "scope" extra falls back to 0.
                    val scope = data.getIntExtra("scope", 0)
                    adapter.updateScopeAndRole(scope)
                }
                KEY_TEAM_AFFILIATED -> {
                    val selectedTeam = data.getParcelableArrayListExtra<Parcelable>("selectedTeam")
                    // Clearing then adding replaces the team list in place rather than merging it.
                    adapter.projectInfo.orgInfo.clear()
                    adapter.projectInfo.orgInfo.addAll(selectedTeam as Collection<Nothing>)
                    adapter.changeHeader(2)
                }
                KEY_SPONSOIR -> {
                    // The old sponsors are cleared and their rows removed from group 3 before the
                    // new list is assigned and its rows inserted. The group is therefore rebuilt
                    // from the returned list; the source lawyer and member branches below follow
                    // the same steps for groups 5 and 6.
                    adapter.projectInfo.mainMemberList.clear()
                    adapter.removeChildren(3)
                    adapter.projectInfo.mainMemberList = data.getParcelableArrayListExtra<MemberBean>("users")
                    adapter.insertChildren(3)
                }
                KEY_GROUP -> {
                    val selectedGroup = data.getParcelableArrayListExtra<Parcelable>("selectedGroup")
                    adapter.projectInfo.groups.clear()
                    adapter.projectInfo.groups.addAll(selectedGroup as Collection<Nothing>)
                    adapter.changeHeader(4)
                }
                KEY_SOURCE_LAWYERS -> {
                    adapter.projectInfo.sourceLawyers.clear()
                    adapter.removeChildren(5)
                    adapter.projectInfo.sourceLawyers = data.getParcelableArrayListExtra<MemberBean>("users")
                    adapter.insertChildren(5)
                }
                KEY_MEMBER -> {
                    adapter.projectInfo.memberList.clear()
                    adapter.removeChildren(6)
                    adapter.projectInfo.memberList = data.getParcelableArrayListExtra<MemberBean>("users")
                    adapter.insertChildren(6)
                }
                KEY_DESCRIBE -> {
                    adapter.projectInfo.description = data.getStringExtra("description")
                    adapter.changeHeader(7)
                }
                KEY_CUSTOM_FIELDS -> {
                    val customField = data.getParcelableExtra<CustomFieldBean>("CustomFieldBean")
                    // When is_change is true the field at position (default 0) is replaced,
                    // otherwise the field is appended; group 8 is refreshed either way.
                    if (data.getBooleanExtra("is_change", false)) {
                        val position = data.getIntExtra("position", 0)
                        adapter.projectInfo.customInfos[position] = customField
                    } else {
                        adapter.projectInfo.customInfos.add(customField)
                    }
                    adapter.changeGroup(8)
                }
                KEY_SERVICE_SCOPE -> {
                    // Reads the same "description" extra key as KEY_DESCRIBE but stores it as
                    // serviceRange.
                    adapter.projectInfo.serviceRange = data.getStringExtra("description")
                    adapter.changeHeader(4)
                }
                KEY_CREATE_CUSTOMER -> {
                    // A new customer clears the error flag and is added to both the new-customer
                    // list and the combined list, so both lists stay in step.
                    adapter.isErrorCustomerInfo = false
                    val customerInfo = data.getParcelableExtra<CustomerInfoDetailsBean>("customer_info")
                    adapter.newCustomerList.add(customerInfo)
                    adapter.allCustomerInfo.add(customerInfo)
                    adapter.changeGroup(1)
                }
                KEY_EDIT_CUSTOMER -> {
                    val customerInfo = data.getParcelableExtra<CustomerInfoDetailsBean>("customer_info")
                    // A position of -1 (extra missing) skips the update.
                    val position = data.getIntExtra("position", -1)
                    if (position != -1) {
                        adapter.allCustomerInfo.removeAt(position)
                        adapter.allCustomerInfo.add(position, customerInfo)
                        // New customers are listed after the chosen ones
                        adapter.newCustomerList.removeAt(position - adapter.choiceCustomerInfos.size)
                        adapter.newCustomerList.add(position - adapter.choiceCustomerInfos.size, customerInfo)
                        adapter.changeChild(1, position)
                    }
                }
                // Rebuilds the combined list as the chosen customers followed by the new ones,
                // keeping the order the edit branch's index arithmetic depends on; the whole
                // adapter is then redrawn.
                KEY_CHOICE_CUSTOMER -> {
                    adapter.isErrorCustomerInfo = false
                    val customerList = data.getParcelableArrayListExtra<CustomerInfoDetailsBean>("customer_list")
                    adapter.choiceCustomerInfos.clear()
                    adapter.choiceCustomerInfos.addAll(customerList)
                    adapter.allCustomerInfo.clear()
                    adapter.allCustomerInfo.addAll(customerList)
                    adapter.allCustomerInfo.addAll(adapter.newCustomerList)
                    adapter.notifyDataSetChanged()
                }
                KEY_AUTO_NUMBER -> {
                    // The selected auto number replaces caseNumberInfo, including any value
                    // derived from customNumber when the adapter was created.
                    val caseNumberInfo = data.getParcelableExtra<CaseNumberInfo>("new_select_auto_number")
                    adapter.projectInfo.caseNumberInfo = caseNumberInfo
                    adapter.changeHeader(2)
                }
            }
        }
    }

}
