/*
 * Hosts the screen for creating a project. It places six section fragments into fixed containers
 * and reads the scope name, scope and scope type from its launch intent. On a create or pre-create
 * tap it validates the sections in turn, gathers their values into one ProjectCreateInfoBean and
 * hands it to the presenter. The presenter reaches back through the view contract: saveProjectID
 * stores the id that submission needs, showUseNeedApproval decides whether the approval section is
 * shown, validated and read, and updatePreCreateEnableStatus shows or hides the pre-create button.
 * Fragments are always looked up by their simple class name, the same tag used when they were
 * added, and error events from the bus scroll the form to the section at fault.
 */
package com.sysator.cicada.cooperate.activity.create

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.CreateErrorScrollEvent
import com.sysator.cicada.bean.CreateErrorType
import com.sysator.cicada.cooperate.entity.CustomField
import com.sysator.cicada.cooperate.entity.CustomerDetail
import com.sysator.cicada.cooperate.entity.ProjectCreateInfoBean
import com.sysator.cicada.cooperate.entity.SimpleCustomerInfo
import com.sysator.cicada.cooperate.entity.SimpleTrailInfo
import com.sysator.cicada.cooperate.net.ProjectTypeRepo
import com.sysator.cicada.findFragmentOrNull
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.CicadaEventBus
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.iconfont.DrawIconFontTextView
import com.sysator.cicada.view.iconfont.IconFontTextView
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.android.synthetic.main.activity_cooperate_create_project.*
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

class CreateProjectActivity : PresenterActivity<CreateProjectContract.Presenter>(), CreateProjectContract.View {

    companion object {
        const val EXTRA_PROJECT_SCOPE_NAME = "project_scope_name"
        const val EXTRA_PROJECT_SCOPE = "project_scope"
        const val EXTRA_PROJECT_SCOPE_TYPE = "project_scope_type"
        const val EXTRA_INIT_CUSTOMER = "init_customer"

        /**
         * Builds the launch intent. projectScope and projectScopeType are required, the name
         * defaults to empty, and the customer list defaults to null, which still puts an extra
         * under EXTRA_INIT_CUSTOMER, holding null.
         */
        fun buildIntent(
            context: Context,
            projectScopeName: String = "",
            projectScope: String,
            projectScopeType: Int,
            customerList: ArrayList<CustomerDetail>? = null
        ): Intent {
            val intent = Intent(context, CreateProjectActivity::class.java)
            intent.putExtra(EXTRA_PROJECT_SCOPE, projectScope)
            intent.putExtra(EXTRA_PROJECT_SCOPE_NAME, projectScopeName)
            intent.putExtra(EXTRA_PROJECT_SCOPE_TYPE, projectScopeType)
            intent.putExtra(EXTRA_INIT_CUSTOMER, customerList as Serializable?)
            return intent
        }
    }

    /**
     * Read lazily from the intent on first use; a missing extra becomes an empty string here and
     * for the name, and 0 for the type below.
     */
    private val projectScope: String by lazy {
        intent.getStringExtra(EXTRA_PROJECT_SCOPE) ?: ""
    }

    private val projectScopeName by lazy {
        intent.getStringExtra(EXTRA_PROJECT_SCOPE_NAME) ?: ""
    }

    private val projectScopeType: Int by lazy {
        intent.getIntExtra(EXTRA_PROJECT_SCOPE_TYPE, 0)
    }

    /**
     * Used by dispatchTouchEvent for every touch on the screen.
     */
    private val gestureDetectorHolder by lazy {
        GestureDetectorHolder(this).apply {
            closeWhenScroll = true
            shouldClearFocus = false
        }
    }

    /**
     * Null until the presenter calls saveProjectID; checkSubmitValue submits nothing while it is
     * null.
     */
    private var projectId: String? = null
    /**
     * Set only by showUseNeedApproval and false by default, so approval is neither validated nor
     * read until the presenter reports it is needed.
     */
    private var userCreateNeedApproval: Boolean = false

    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_cooperate_create_project
    }

    override fun createPresenter(): CreateProjectContract.Presenter {
        return CreateProjectPresenter(
            CreateProjectModule(),
            this
        )
    }

    /**
     * Every touch goes to the holder first, with the back icon as its reference view; because &&
     * short-circuits, super runs and the view hierarchy receives the event only when the holder
     * returns true.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return gestureDetectorHolder.dispatchMotionEvent(ev, findViewById(R.id.iftActionLeft))
                && super.dispatchTouchEvent(ev)
    }

    override fun initView() {
        // Places the left-arrow icon at index 0 of the back button's text, with 18 as the size
        // argument.
        findViewById<IconFontTextView>(R.id.iftActionLeft).setIcon(
            0,
            18,
            getString(R.string.icon_left_allow)
        )
        findViewById<IconFontTextView>(R.id.iftActionLeft).singleClick {
            onBackPressed()
        }

        // Kept in a local so its delete callback can be set before it is added; the callback
        // re-runs handleDetailInfoShowHide(true), which hides the custom field card once the
        // fragment reports no fields.
        val cardCustomField = ProjectCustomFieldFragment.newInstance()
        cardCustomField.deleteCallBack = {
            handleDetailInfoShowHide(true)
        }

        // Each section is added with its simple class name as tag, the key every later
        // findFragmentByTag uses in checkSubmitValue, collectValueAndSubmit, saveProjectID and
        // onErrorScrollEvent. The commit is asynchronous, so the fragments cannot be found by tag
        // until it has run.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.customerInfoFragment,
                ProjectCustomerInfoFragment.newInstance(projectScope, projectScopeType, projectScopeName, false),
                ProjectCustomerInfoFragment::class.java.simpleName
            )
            .replace(
                R.id.projectNameFragment,
                ProjectNameFragment.newInstance(),
                ProjectNameFragment::class.java.simpleName
            )
            .replace(
                R.id.memberFragment,
                ProjectMemberFragment.newInstance(),
                ProjectMemberFragment::class.java.simpleName
            )
            .replace(
                R.id.approvalFragment,
                ProjectApprovalFragment.newInstance(ApprovalType.CREATE_PROJECT),
                ProjectApprovalFragment::class.java.simpleName
            )
            .replace(
                R.id.detailFragment,
                ProjectDetailInfoFragment.newInstance(projectScope, projectScopeName, projectScopeType),
                ProjectDetailInfoFragment::class.java.simpleName
            )
            .replace(
                R.id.customFiledFragment,
                cardCustomField,
                ProjectCustomFieldFragment::class.java.simpleName
            )
            .commitAllowingStateLoss()

        // Starts with the collapsed label, matching the hidden detail card; the icon index is the
        // text's length, so the icon follows the label.
        findViewById<IconFontTextView>(R.id.iftDetail).text = "填写更多"
        findViewById<IconFontTextView>(R.id.iftDetail).setIcon(
            findViewById<IconFontTextView>(R.id.iftDetail).text.length,
            14,
            R.string.icon_small_dropdown
        )
        findViewById<IconFontTextView>(R.id.iftDetail).singleClick {
            // Toggles based on the detail card's current visibility rather than a stored flag.
            if (cardDetailInfo.visibility == View.VISIBLE) {
                handleDetailInfoShowHide(false)
            } else {
                handleDetailInfoShowHide(true)
            }
        }

        // Both buttons share the same validation; the only difference is the addType written in
        // collectValueAndSubmit, 1 for create and 2 for pre-create.
        findViewById<TextView>(R.id.btnCreate).singleClick {
            checkSubmitValue(isRealSubmit = true)
        }

        findViewById<TextView>(R.id.btnPreCreate).singleClick {
            checkSubmitValue(isRealSubmit = false)
        }

        findViewById<IconFontTextView>(R.id.iftTitle).text =
            getString(R.string.create_new_project_args, projectScopeName)

        findViewById<DrawIconFontTextView>(R.id.cardAddCustomFieldInfo).singleClick {
            val customDialog = EditCustomFieldDialog.newInstance()
            // The saved pair goes to the custom field fragment, then the detail area is re-shown
            // so the custom field card appears now that a field exists.
            customDialog.saveListener = { pair ->
                val fragment =
                    supportFragmentManager.findFragmentByTag(ProjectCustomFieldFragment::class.java.simpleName)
                if (fragment is ProjectCustomFieldFragment) {
                    fragment.addCustomField(pair)
                }
                handleDetailInfoShowHide(true)
            }
            customDialog.show(supportFragmentManager, EditCustomFieldDialog::class.java.simpleName)
        }

        // The project id that submission needs arrives separately, through saveProjectID.
        getPresenter().initProject(realSubmit = false)

        // Deferred twice: the outer post waits for the fragment transaction to run, and the inner
        // one waits on the customer fragment's own view, before the customers from the intent are
        // handed over. An absent or empty list is ignored.
        customerInfoFragment.post {
            val initCustomers = intent.getParcelableArrayListExtra<CustomerDetail>(EXTRA_INIT_CUSTOMER)
            if (initCustomers != null && initCustomers.isNotEmpty()) {
                val fragment =
                    supportFragmentManager.findFragmentByTag(ProjectCustomerInfoFragment::class.java.simpleName)
                if (fragment is ProjectCustomerInfoFragment) {
                    fragment.view?.post {
                        fragment.setInitCustomer(initCustomers)
                    }
                }
            }
        }
    }

    /**
     * Validation follows form order and stops at the first section that fails: customers, then
     * name, then approval only when required. After all checks pass, nothing happens if the
     * project id has not arrived yet.
     */
    private fun checkSubmitValue(isRealSubmit: Boolean) {
        val customerFragment =
            supportFragmentManager.findFragmentByTag(ProjectCustomerInfoFragment::class.java.simpleName)
        if (customerFragment is ProjectCustomerInfoFragment && !customerFragment.checkCustomerInfoValid()) {
            return
        }
        val nameFragment = supportFragmentManager.findFragmentByTag(ProjectNameFragment::class.java.simpleName)
        if (nameFragment is ProjectNameFragment &&
            !nameFragment.checkProjectNameValid()
        ) {
            return
        }
        if (userCreateNeedApproval) {
            val approvalFragment =
                supportFragmentManager.findFragmentByTag(ProjectApprovalFragment::class.java.simpleName)
            if (approvalFragment is ProjectApprovalFragment && !approvalFragment.checkApprovalValid()) {
                return
            }
        }
        // Copied to a local so the smart cast to non-null holds for the call.
        val realProjectId = projectId
        if (realProjectId != null) {
            collectValueAndSubmit(isRealSubmit, realProjectId)
        }
    }

    /**
     * Builds the request section by section, and a fragment not found by its tag leaves that
     * section's fields unset. Three checks can stop it with a toast before anything is sent: no
     * primary member, a start day after the end day for adviser scopes, or invalid custom fields.
     * Only when all pass does submitCreateProject receive the bean.
     */
    override fun collectValueAndSubmit(realSubmit: Boolean, projectId: String) {
        val projectCreateInfoBean = ProjectCreateInfoBean()

        projectCreateInfoBean.projectId = projectId
        projectCreateInfoBean.projectType = projectScope
        projectCreateInfoBean.projectTypeName = projectScopeName
        projectCreateInfoBean.addType = if (realSubmit) 1 else 2

        // 项目客户
        val customerFragment =
            supportFragmentManager.findFragmentByTag(ProjectCustomerInfoFragment::class.java.simpleName)
        if (customerFragment is ProjectCustomerInfoFragment) {
            val customers = customerFragment.selectedCustomers
            // A fresh list is set even when no customer is selected, so the bean then carries an
            // empty list; each customer keeps only its id, converted with toLong, and its name.
            projectCreateInfoBean.customers = ArrayList()
            customers.forEach {
                projectCreateInfoBean.customers?.add(
                    SimpleCustomerInfo().also { customer ->
                        customer.customerId = it.customerId?.toLong()
                        customer.customerName = it.name
                    }
                )
            }
            projectCreateInfoBean.oppositeParty = customerFragment.oppositeParty
            // profitConflict is 1 when the fragment returns conflict info and 2 when it returns
            // null; confirmConflict is always 1 here.
            projectCreateInfoBean.profitConflict = if (customerFragment.getConflictInfo() == null) 2 else 1
            projectCreateInfoBean.confirmConflict = 1
        }

        // 项目名称
        val projectNameFragment =
            supportFragmentManager.findFragmentByTag(ProjectNameFragment::class.java.simpleName)
        if (projectNameFragment is ProjectNameFragment) {
            projectCreateInfoBean.projectName = projectNameFragment.projectName
        }

        // 项目成员
        val projectMemberFragment =
            supportFragmentManager.findFragmentByTag(ProjectMemberFragment::class.java.simpleName)
        if (projectMemberFragment is ProjectMemberFragment) {
            // Primary members are collected first because an empty list ends submission with a
            // toast, while source and ordinary members may be empty.
            projectCreateInfoBean.primaryLawyers = ArrayList()
            projectMemberFragment.chargeLawyer.forEach {
                projectCreateInfoBean.primaryLawyers?.add(it.id)
            }
            if (projectCreateInfoBean.primaryLawyers.isNullOrEmpty()) {
                ToastUtils.showToast("请选择项目主办成员")
                return
            }
            projectCreateInfoBean.pioneerLawyers = ArrayList()
            projectMemberFragment.sourceLawyer.forEach {
                projectCreateInfoBean.pioneerLawyers?.add(it.id)
            }
            projectCreateInfoBean.lesserLawyers = ArrayList()
            projectMemberFragment.memberLawyer.forEach {
                projectCreateInfoBean.lesserLawyers?.add(it.id)
            }
        }

        // 审批信息
        if (userCreateNeedApproval) {
            // Read only when the presenter has reported that approval is required, matching the
            // check in checkSubmitValue.
            val approvalFragment =
                supportFragmentManager.findFragmentByTag(ProjectApprovalFragment::class.java.simpleName)
            if (approvalFragment is ProjectApprovalFragment) {
                projectCreateInfoBean.approvalprocessId = approvalFragment.approvalProcessId
                projectCreateInfoBean.approvalFileId = approvalFragment.approvalFileId
            }
        }

        // 详细信息
        val detailFragment =
            supportFragmentManager.findFragmentByTag(ProjectDetailInfoFragment::class.java.simpleName)
        if (detailFragment is ProjectDetailInfoFragment) {
            // Litigation-type scopes send a trial list, and every other type sends the selected
            // entrusted matter and its mapped name instead.
            if (ProjectTypeRepo.isLawSuitCase(projectScopeType)) {
                projectCreateInfoBean.projectTrialList = ArrayList()
                // For each level, only the first identification, its first trial stage and that
                // stage's first source role are used. A null list at any step leaves the later
                // fields null.
                detailFragment.trailLevelList.forEach { level ->
                    projectCreateInfoBean.projectTrialList?.add(SimpleTrailInfo().also {
                        it.projectId = projectId
                        it.businessScopeId = level.id
                        it.businessScopeName = level.name
                        it.reasonId = level.identificationBeen?.get(0)?.id
                        it.reasonName = level.identificationBeen?.get(0)?.name
                        it.trialStageId = level.identificationBeen?.get(0)?.trailStageLIst?.get(0)?.id
                        it.trialStageName = level.identificationBeen?.get(0)?.trailStageLIst?.get(0)?.name
                        it.principalIdentityId =
                            level.identificationBeen?.get(0)?.trailStageLIst?.get(0)?.sourceRoleList?.get(0)?.id
                        it.principalIdentityName =
                            level.identificationBeen?.get(0)?.trailStageLIst?.get(0)?.sourceRoleList?.get(0)?.name
                    })
                }
            } else {
                projectCreateInfoBean.entrustedMatter = detailFragment.selectScopeId
                // A null selection is passed to the name mapping as an empty string.
                projectCreateInfoBean.entrustedMatterName = ProjectTypeRepo.mapCategoryToName(
                    projectScope,
                    detailFragment.selectScopeId ?: ""
                )
            }
            projectCreateInfoBean.projectSn = detailFragment.serialNumber
            projectCreateInfoBean.projectSnId = detailFragment.serialNumberId
            projectCreateInfoBean.amount = detailFragment.projectAmount
            // Start and end times are sent only for adviser-type scopes, and they are compared
            // only when both are non-blank.
            if (ProjectTypeRepo.isAdviserCase(projectScopeType)) {
                projectCreateInfoBean.endTime = detailFragment.endTime
                projectCreateInfoBean.startTime = detailFragment.startTime
                val endTimeSource = projectCreateInfoBean.endTime
                if (!endTimeSource.isNullOrBlank()) {
                    val startTimeSource = projectCreateInfoBean.startTime
                    if (!startTimeSource.isNullOrBlank()) {
                        // Both strings must match this pattern, and parse throws ParseException
                        // otherwise; nothing here catches it.
                        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                        val startTime = sdf.parse(startTimeSource)
                        val endTime = sdf.parse(endTimeSource)
                        val sc = Calendar.getInstance()
                        val ec = Calendar.getInstance()
                        sc.time = startTime
                        ec.time = endTime
                        // Compares the calendar year, then the day of the year, ignoring the time.
                        // A start at 18:00 and an end at 09:00 on the same day passes, while a
                        // start on day 40 and an end on day 39 of the same year is rejected.
                        val isStartAfterEnd =
                            (sc.get(Calendar.YEAR) > ec.get(Calendar.YEAR)) || ((sc.get(Calendar.YEAR)) == ec.get(Calendar.YEAR) && (sc.get(
                                Calendar.DAY_OF_YEAR
                            ) > ec.get(Calendar.DAY_OF_YEAR)))
                        if (isStartAfterEnd) {
                            ToastUtils.showToast("开始时间应早于结束时间")
                            return
                        }
                    }
                }
            }
            // Level and description are copied for every scope type, after the time check has
            // passed.
            projectCreateInfoBean.level = detailFragment.projectLevel
            projectCreateInfoBean.projectDesc = detailFragment.projectDesc
        }


        // 自定义字段
        val customFieldFragment = supportFragmentManager.findFragmentByTag(
            ProjectCustomFieldFragment::class.java.simpleName
        )
        if (customFieldFragment is ProjectCustomFieldFragment) {
            // Invalid custom fields stop submission. Valid ones become CustomField entries, with
            // the pair's first value as key and its second as value.
            if (customFieldFragment.isCustomFieldValid()) {
                projectCreateInfoBean.customField = customFieldFragment.readCustomFieldResult().map {
                    CustomField(key = it.first, value = it.second)
                }.toCollection(ArrayList())
            } else {
                ToastUtils.showToast("请完善您的自定义字段信息")
                return
            }
        }

        getPresenter().submitCreateProject(projectCreateInfoBean)
    }

    override fun updatePreCreateEnableStatus(enable: Boolean) {
        btnPreCreate.visibility = if (enable) View.VISIBLE else View.GONE
    }

    /**
     * Besides storing the id that checkSubmitValue waits for, passes it to the approval fragment
     * when that fragment is present.
     */
    override fun saveProjectID(projectId: String) {
        this.projectId = projectId
        val approvalFragment =
            supportFragmentManager.findFragmentByTag(ProjectApprovalFragment::class.java.simpleName)
        if (approvalFragment is ProjectApprovalFragment) {
            approvalFragment.setupProjectId(projectId)
        }
    }

    override fun onProjectCreateSuccess(projectId: String) {
        // RESULT_OK is set before leaving so the calling screen can tell a project was created.
        setResult(Activity.RESULT_OK)
        EventBus.getDefault().post("1","refreshApprove")//刷新审批列表
        onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts the presenter's loads for the approval requirement and for pre-create
        // availability.
        getPresenter().loadUserNeedApproval()
        getPresenter().loadPreCreateEnable()
        // Registering here, paired with unregistering in onDestroy, lets onErrorScrollEvent
        // receive events.
        CicadaEventBus.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        CicadaEventBus.unregister(this)
    }

    @Subscriber
    fun onErrorScrollEvent(event: CreateErrorScrollEvent) {
        // The target is the top of the section's card. For the customer and name sections, which
        // share cardBaseInfo, the fragment view's own y inside that card is added, or 0 when it is
        // not found. For example, a card y of 120, a name fragment y of 300 and a dy of -20 scroll
        // to 400.
        val offset = when (event.from) {
            CreateErrorType.CUSTOMER_INFO -> {
                cardBaseInfo.y + (supportFragmentManager.findFragmentByTag(ProjectCustomerInfoFragment::class.java.simpleName)?.view?.y
                    ?: 0f)
            }
            CreateErrorType.PROJECT_NAME_INFO -> {
                cardBaseInfo.y + (supportFragmentManager.findFragmentByTag(ProjectNameFragment::class.java.simpleName)?.view?.y
                    ?: 0f)
            }
            CreateErrorType.PROJECT_MEMBER_INFO -> {
                cardMember.y
            }
            CreateErrorType.APPROVAL_INFO -> {
                approvalCard.y
            }
            CreateErrorType.DETAIL_INFO -> {
                cardDetailInfo.y
            }
        }
        scroll.smoothScrollTo(0, (offset + event.dy).toInt())
    }

    /**
     * Shows or hides the detail card, custom field card and add-field button together, and
     * switches the label and icon. When showing, the custom field card appears only if the
     * fragment reports at least one field; a missing fragment counts as zero.
     */
    fun handleDetailInfoShowHide(show: Boolean) {
        val cardCustomFiledFragment: ProjectCustomFieldFragment? =
            findFragmentOrNull(ProjectCustomFieldFragment::class.java)
        val customFieldCount = cardCustomFiledFragment?.customFieldCount ?: 0
        if (show) {
            findViewById<IconFontTextView>(R.id.iftDetail).text = "收起"
            findViewById<IconFontTextView>(R.id.iftDetail).setIcon(
                findViewById<IconFontTextView>(R.id.iftDetail).text.length,
                14,
                R.string.icon_small_up
            )
            cardDetailInfo.visibility = View.VISIBLE
            if (customFieldCount > 0) {
                cardCustomFieldInfo.visibility = View.VISIBLE
            } else {
                cardCustomFieldInfo.visibility = View.GONE
            }
            findViewById<DrawIconFontTextView>(R.id.cardAddCustomFieldInfo).visibility = View.VISIBLE
        } else {
            findViewById<IconFontTextView>(R.id.iftDetail).text = "填写更多"
            findViewById<IconFontTextView>(R.id.iftDetail).setIcon(
                findViewById<IconFontTextView>(R.id.iftDetail).text.length,
                14,
                R.string.icon_small_dropdown
            )
            cardDetailInfo.visibility = View.GONE
            cardCustomFieldInfo.visibility = View.GONE
            findViewById<DrawIconFontTextView>(R.id.cardAddCustomFieldInfo).visibility = View.GONE
        }
    }

    override fun showError(t: Throwable?) {
        super.showError(t)
    }

    /**
     * Uses the same title format as initView, with the given name in place of the scope name.
     */
    override fun updateCreateTitle(s: String) {
        findViewById<IconFontTextView>(R.id.iftTitle).text =
            getString(R.string.create_new_project_args, s)
    }

    /**
     * Sets both the approval card's visibility and the flag that checkSubmitValue and
     * collectValueAndSubmit use to include approval.
     */
    override fun showUseNeedApproval(need: Boolean) {
        approvalCard.visibility = if (need) {
            View.VISIBLE
        } else {
            View.GONE
        }
        userCreateNeedApproval = need
    }

    /**
     * Collects, for each trial level in the detail fragment, the id of the first source role of
     * the first stage of the first identification. Levels where any step is null add nothing, so
     * the list can be shorter than the level count, and it is empty when the fragment is missing.
     */
    fun getSourceRole(): java.util.ArrayList<String> {
        val roles = arrayListOf<String>()
        val detailFragment =
            supportFragmentManager.findFragmentByTag(ProjectDetailInfoFragment::class.java.simpleName)
        if (detailFragment is ProjectDetailInfoFragment) {
            detailFragment.trailLevelList.forEach { level ->
                level.identificationBeen?.get(0)?.trailStageLIst?.get(0)?.sourceRoleList?.get(0)?.id?.let {
                    roles.add(
                        it
                    )
                }
            }
        }
        return roles
    }

}
