/*
 * Edits an existing special project whose ProjectDetailBean arrives in the launching intent and is
 * rendered by EditSpecialAdapter in a five-column grid. Selection screens report back through
 * onActivityResult, where each request code picks which list or field of the adapter's data is
 * replaced, and then the matching header, group or child rows are refreshed. The presenter
 * supplies the scope list through showProjectScope and reports a saved project through
 * showUpdateSuccess, which hands the new bean back to the caller under KEY_PROJECT_DETAIL. Touches
 * pass through GestureDetectorHolder before normal dispatch.
 */
package com.sysator.cicada.lawcase.create.project.special.edit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.exception.Http400Exception
import com.sysator.cicada.base.mvp.PresenterActivity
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

class EditSpecialProjectActivity : PresenterActivity<EditSpecialProjectContract.Presenter>(), EditSpecialProjectContract.View{

    /**
     * Request codes matched in onActivityResult; the scope result is matched by the literal 1,
     * which has the same value as KEY_TYPE_IDENTITY.
     */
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

        const val KEY_CREATE_CUSTOMER = 17
        const val KEY_EDIT_CUSTOMER = 18
        const val KEY_CHOICE_CUSTOMER = 19
        const val KEY_AUTO_NUMBER = 21

        const val KEY_PROJECT_DETAIL = "project_detail"
        private const val KEY_GROUP_BEAN = "GROUP_BEAN"

        /**
         * Puts the detail under KEY_PROJECT_DETAIL, the same key showUpdateSuccess uses when it
         * returns the updated project.
         */
        fun newInstance(context: Context, projectDetailBean: ProjectDetailBean): Intent {
            return Intent(context, EditSpecialProjectActivity::class.java)
                .putExtra(KEY_PROJECT_DETAIL, projectDetailBean)
        }
    }

    /**
     * Read from the intent once, on first access.
     */
    private val projectDetailBean: ProjectDetailBean by lazy {
        intent.getParcelableExtra<ProjectDetailBean>(KEY_PROJECT_DETAIL)
    }

    /**
     * Created on first access, which happens in initView when it is set on the RecyclerView. The
     * run block also writes caseNumberInfo into the detail bean itself before the adapter receives
     * it.
     */
    val adapter: EditSpecialAdapter by lazy {
        projectDetailBean.run {
            // An existing custom number is shown as the selected case number
            if (customNumber?.isNotEmpty() == true){
                caseNumberInfo = CaseNumberInfo(customNumber = customNumber)
            }
            EditSpecialAdapter(this@EditSpecialProjectActivity, this)
        }
    }

    /**
     * Lazily built because it needs the activity, and is first used on the first dispatched touch.
     */
    private val gestureDetectorHolder: GestureDetectorHolder by lazy {
        GestureDetectorHolder(this)
    }


    override fun createPresenter(): EditSpecialProjectContract.Presenter {
        return EditSpecialProjectPresenter(this, EditSpecialProjectModule())
    }

    override fun getContentViewLayoutId() = R.layout.activity_create_project

    /**
     * Sets the title, a close button that goes through onBackPressed, an accent-coloured confirm
     * button handled by RightActionClick, and the grid list.
     */
    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftTitle)
                .run {
                    text = "项目信息"
                }

        findViewById<IconFontTextView>(R.id.iftActionLeft)
                .run {
                    setIcon(0, 14, getString(R.string.icon_close))
                    singleClick{
                        onBackPressed()
                    }
                }

        findViewById<IconFontTextView>(R.id.iftActionRight)
                .run {
                    setIcon(0, 18, R.string.icon_ensure)
                    setTextColor(ContextCompat.getColor(this@EditSpecialProjectActivity, R.color.colorAccent))
                    // RightActionClick receives both the button and this activity.
                    singleClick(RightActionClick(this, this@EditSpecialProjectActivity))
                }


        findViewById<RecyclerView>(R.id.recyclerView)
                .run {
                    isNestedScrollingEnabled = false
                    // Five columns; SpanDecoration below is given spanSize 5 to match.
                    layoutManager = GridLayoutManager(this@EditSpecialProjectActivity, 5)
                    addItemDecoration(StartAndEndDecoration().apply { setStartAndEndDecoration((WindowUtils.dip2Px(14f))) })
                    addItemDecoration(SpanDecoration()
                            .apply {
                                spanSize = 5
                                setStartAndEndDecoration(WindowUtils.dip2Px(14f))
                                setHorizontalMiddleDecoration(WindowUtils.dip2Px(51.7f))
                                setVerticalMiddleDecoration(WindowUtils.dip2Px(20f))
                            })
                    // This assignment is what first creates the lazy adapter.
                    adapter = this@EditSpecialProjectActivity.adapter
                }
    }

    /**
     * Both checks must pass; because of the short-circuit, when the holder returns false super is
     * never called and the event is consumed here.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return gestureDetectorHolder.dispatchMotionEvent(ev,
                findViewById(R.id.iftActionLeft), findViewById(R.id.iftActionRight))
               && super.dispatchTouchEvent(ev)
    }

    /**
     * A 400 response with code 90015 gets an extra toast with the server's message; the base
     * handling still runs for every error.
     */
    override fun showError(t: Throwable?) {
        if (t is Http400Exception){
            if (t.code == 90015){
                ToastUtils.showToast(t.errorMessage)
            }
        }
        super.showError(t)
    }

    /**
     * Hides the soft keyboard first, so it does not stay open once the screen closes; the close
     * button and showUpdateSuccess also finish through here.
     */
    override fun onBackPressed() {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(window.decorView.windowToken, 0)

        super.onBackPressed()
    }

    /**
     * Stores the scope list, finds the entry for the project's current scope, then the index of
     * its category inside it. A null or -1 index means no match and leaves the adapter's category
     * and stage unchanged.
     */
    override fun showProjectScope(t: ProjectCreateListBean) {
        adapter.scopeList = t
        val bean = ProjectCreateUtil.findProjectCreateBean(projectDetailBean.projectScope, t)
        val category = ProjectCreateUtil.findProjectCategoryIndex(projectDetailBean.projectCategory, bean)
        category?.run {
            if (this != -1){
                adapter.updateCategoryAndStage(this)
            }
        }
    }

    /**
     * The result must be set before finishing so the caller receives the updated project.
     */
    override fun showUpdateSuccess(projectInfo: ProjectDetailBean) {
        setResult(Activity.RESULT_OK, Intent().putExtra(KEY_PROJECT_DETAIL, projectInfo))
        onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled screens or results without data change nothing.
        if (resultCode != Activity.RESULT_OK || data == null){
            return
        }

        when(requestCode){
            // The selected teams replace the whole list, then header 2 is redrawn.
            KEY_TEAM_AFFILIATED -> {
                adapter.projectInfo.orgInfo.clear()
                adapter.projectInfo.orgInfo.addAll(data.getParcelableArrayListExtra("selectedTeam"))
                adapter.changeHeader(2)
            }
            KEY_GROUP -> {
                adapter.projectInfo.groups.clear()
                adapter.projectInfo.groups.addAll(data.getParcelableArrayListExtra("selectedGroup"))
                adapter.changeHeader(4)
            }
            // Group 3's old child rows are removed before the list is swapped, and new rows are
            // inserted afterwards, keeping the adapter's row count in step with the data; the same
            // pattern is used for groups 5 and 6.
            KEY_SPONSOIR -> {
                adapter.projectInfo.mainMemberList.clear()
                adapter.removeChildren(3)
                adapter.projectInfo.mainMemberList = data.getParcelableArrayListExtra("users")
                adapter.insertChildren(3)
            }
            KEY_SOURCE_LAWYERS -> {
                adapter.projectInfo.sourceLawyers.clear()
                adapter.removeChildren(5)
                adapter.projectInfo.sourceLawyers = data.getParcelableArrayListExtra("users")
                adapter.insertChildren(5)
            }
            KEY_MEMBER -> {
                adapter.projectInfo.memberList.clear()
                adapter.removeChildren(6)
                adapter.projectInfo.memberList = data.getParcelableArrayListExtra("users")
                adapter.insertChildren(6)
            }
            KEY_DESCRIBE -> {
                adapter.projectInfo.description = data.getStringExtra("description")
                adapter.changeHeader(7)
            }
            // When is_change is set, the field replaces the entry at position, which defaults to 0
            // (position 2 replaces the third field); otherwise it is appended. Group 8 is
            // refreshed either way.
            KEY_CUSTOM_FIELDS -> {
                val parcelableExtra = data.getParcelableExtra<CustomFieldBean>("CustomFieldBean")
                val isChange = data.getBooleanExtra("is_change", false)
                if (isChange){
                    val position = data.getIntExtra("position", 0)
                    adapter.projectInfo.customInfos[position] = parcelableExtra
                }
                else{
                    adapter.projectInfo.customInfos.add(parcelableExtra)
                }
                adapter.changeGroup(8) }
            // The scope screen returns an index that drives the category and stage update.
            1 -> {
                val index = data.getIntExtra("scope", 0)
                adapter.updateCategoryAndStage(index)
            }
            // A created customer clears the error flag and is appended to both the new-customer
            // list and the combined list, so the two stay in the same order.
            KEY_CREATE_CUSTOMER -> {
                adapter.isErrorCustomerInfo = false
                val customer = data.getParcelableExtra<CustomerInfoDetailsBean>("customer_info")
                adapter.newCustomerList.add(customer)
                adapter.allCustomerInfo.add(customer)
                adapter.changeGroup(1)
            }
            // A missing position arrives as -1 and is ignored. With 3 chosen customers, position 4
            // in allCustomerInfo maps to index 1 in newCustomerList.
            KEY_EDIT_CUSTOMER -> {
                val customerBean = data.getParcelableExtra<CustomerInfoDetailsBean>("customer_info")
                val position = data.getIntExtra("position", -1)
                if (position != -1){
                    adapter.allCustomerInfo.removeAt(position)
                    adapter.allCustomerInfo.add(position, customerBean)
                    // New customers follow the chosen ones in allCustomerInfo
                    adapter.newCustomerList.removeAt(position - adapter.choiceCustomerInfos.size)
                    adapter.newCustomerList.add(position - adapter.choiceCustomerInfos.size, customerBean)
                    adapter.changeChild(1, position)
                }
            }
            // Rebuilds allCustomerInfo as the chosen customers followed by the new ones, the order
            // the edit branch's index arithmetic depends on, then redraws everything.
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
            // The chosen automatic case number replaces caseNumberInfo and is shown in header 2.
            KEY_AUTO_NUMBER -> {
                val parcelableExtra = data.getParcelableExtra<CaseNumberInfo>("new_select_auto_number")
                adapter.projectInfo.caseNumberInfo = parcelableExtra
                adapter.changeHeader(2)
            }
        }
    }

}
