/*
 * Builds the form for creating a litigation, special-matter or counselor project in a five-column
 * grid RecyclerView. The form is driven by CreateSynthesizeAdapter and CreateSynthesizePresenter,
 * which both receive the project type and create id read from the launching intent. Each
 * sub-screen is opened with a request code. onActivityResult writes the returned value into the
 * adapter's lists or project info, then refreshes the matching section, whose position shifts down
 * by one when the adapter reports a non-lawsuit project. Presenter callbacks return scope lists,
 * upload results, approval use and guidance state, and trial accounts step through a chain of
 * three guide screens.
 */
package com.sysator.cicada.lawcase.create.synthesize

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.GridLayoutManager
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.exception.Http400Exception
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.IdentificationBean
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.bean.ProjectVersionGuidanceBean
import com.sysator.cicada.bean.StoredUserSources
import com.sysator.cicada.lawcase.create.project.CustomFieldBean
import com.sysator.cicada.lawcase.create.project.CustomerInfoDetailsBean
import com.sysator.cicada.lawcase.group.select.GroupBean
import com.sysator.cicada.lawcase.team.TeamBean
import com.sysator.cicada.newfunction.main.ProjectGuideActivity
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.approval.create.CaseNumberInfo
import com.sysator.cicada.tools.approval.process.ApprovalProcessBean
import com.sysator.cicada.tools.customer.ProjectInfos
import com.sysator.cicada.utils.FileUtils
import com.sysator.cicada.utils.PictureUtils
import com.sysator.cicada.utils.ProjectCreateUtil
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow
import kotlinx.android.synthetic.main.activity_create_synthesize_project.*

class CreateLitigationSpecialCounselorProjectActivity : PresenterActivity<CreateSynthesizeContract.Presenter>(), CreateSynthesizeContract.View {


    // Optional customer passed by the caller, read once on first access; initView adds it to both
    // the chosen and the full customer lists.
    private val customerInfoDetailsBean by lazy {
        intent.getParcelableExtra<CustomerInfoDetailsBean>(KEY_CUSTOMER_INFO)
    }
    // Project being copied, if any; it is null for a fresh project, and showProjectScope uses it
    // to preselect scope, stage and role.
    private val projectInfo by lazy {//复制项目
        intent.getParcelableExtra<ProjectInfos>(KEY_PROJECT_INFO)
    }
    // Value "1", "2" or "3" picks the title in initView, and only "1" can start the guide chain.
    private val projectType by lazy {
        intent.getStringExtra(KEY_PROJECT_TYPE)
    }

    private val projectCreateId by lazy {
        intent.getStringExtra(KEY_PROJECT_CREATE_ID)
    }

    // The presenter and the adapter below get the same type and create id, so both build the same
    // kind of form.
    override fun createPresenter(): CreateSynthesizeContract.Presenter = CreateSynthesizePresenter(this, CreateSynthesizeModule(), projectType, projectCreateId)

    private val adapter by lazy {
        CreateSynthesizeAdapter(this, presenter, projectType, projectCreateId)
    }

    // Applies each sub-screen's result to the adapter. Most request codes also serve as section
    // positions for removeChildren and insertChildren, so a section is removed, its list replaced,
    // then reinserted in that order. Apart from the camera case, a RESULT_OK with null data is
    // ignored.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Checked before the data null check, so a capture is handled even when no result Intent
        // comes back; REQUEST_CAMERA has no branch in the when below.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            adapter.file?.let { file ->
                PictureUtils.checkFile(this, file).also {
                    // The photo is uploaded as a single FileBean whose path serves as thumbnail,
                    // path and upload target id, linked to the approval process id.
                    val path = it.path
                    val fileLength = it.length().toString()
                    presenter.onUploadFile(arrayListOf(FileBean(
                            size = fileLength,
                            name = it.name,
                            thumbnail = path,
                            suffix = FileUtils.getSuffix(it),
                            projectId = adapter.approvalProcessBean.id,
                            path = path,
                            uploadInfo = FileBean.UploadInfo(targetId = path, uploadSourceType = 0)
                    )))
                }.let {
                    // When checkFile returns a different File, the original capture is deleted and
                    // the adapter keeps the returned one.
                    if (it != file) {
                        file.delete()
                        adapter.file = it
                    }
                }
            }
        }
        if (resultCode == RESULT_OK) {
            data?.let {
                // Inside apply, unqualified names such as member, projectInfo and
                // approvalProcessBean resolve to the adapter's members before the activity's lazy
                // fields.
                adapter.apply {
                    when (requestCode) {
                        KEY_MEMBER -> {
                            member.clear()
                            // In a non-lawsuit form the later sections sit one position lower, so
                            // members live at 6 (the value of KEY_SOURCE_LAWYERS) instead of 7;
                            // the same shift recurs below for groups, description, custom fields,
                            // approval and files.
                            removeChildren(if (isNotLawsuit()) KEY_SOURCE_LAWYERS else KEY_MEMBER)
                            // When no "users" list comes back, member stays as the cleared list,
                            // so the section is reinserted empty.
                            it.getParcelableArrayListExtra<MemberBean>("users")?.apply {
                                member = this
                            }
                            insertChildren(if (isNotLawsuit()) KEY_SOURCE_LAWYERS else KEY_MEMBER)
                        }
                        KEY_SOURCE_LAWYERS -> {
                            sourceLawyers.clear()
                            removeChildren(if (isNotLawsuit()) KEY_GROUP else KEY_SOURCE_LAWYERS)
                            it.getParcelableArrayListExtra<MemberBean>("users")?.apply {
                                sourceLawyers = this
                            }
                            insertChildren(if (isNotLawsuit()) KEY_GROUP else KEY_SOURCE_LAWYERS)
                        }
                        KEY_SPONSOR -> {
                            sponsor.clear()
                            removeChildren(KEY_TEAM_AFFILIATED)
                            it.getParcelableArrayListExtra<MemberBean>("users")?.apply {
                                sponsor = this
                            }
                            insertChildren(KEY_TEAM_AFFILIATED)
                        }
                        KEY_EDIT_CUSTOMER -> {
                            val bean: CustomerInfoDetailsBean? = it.getParcelableExtra("customer_info")
                            // A position of -1 means none was sent, and nothing is replaced.
                            val position = it.getIntExtra("position", -1)
                            if (position != -1 && bean != null) {
                                allCustomerInfo.removeAt(position)
                                allCustomerInfo.add(position, bean)
                                // newCustomerList holds only the customers that follow the chosen
                                // ones in allCustomerInfo, so its index is offset by the chosen
                                // count: with 2 chosen customers, position 3 maps to index 1.
                                newCustomerList.removeAt(position - choiceCustomerInfos.size)
                                newCustomerList.add(position - choiceCustomerInfos.size, bean)
                                changeChild(1, position)
                            }
                        }
                        KEY_CREATE_CUSTOMER -> {
                            val bean: CustomerInfoDetailsBean? = it.getParcelableExtra("customer_info")
                            if (bean != null) {
                                isErrorCustomerInfo = false
                                newCustomerList.add(bean)
                                allCustomerInfo.add(bean)
                                // Names the project from the first customer only if no name exists
                                // yet.
                                autoCreateProjectName()
                                changeGroup(1)
                            }
                        }
                        KEY_CHOICE_CUSTOMER -> {
                            val customer_list: ArrayList<CustomerInfoDetailsBean>? = it.getParcelableArrayListExtra("customer_list")
                            customer_list?.let { customers ->
                                isErrorCustomerInfo = false
                                choiceCustomerInfos.clear()
                                choiceCustomerInfos.addAll(customers)
                                // Rebuilt as the chosen customers followed by the newly created
                                // ones, keeping the order that the edit branch's index arithmetic
                                // relies on.
                                allCustomerInfo.clear()
                                allCustomerInfo.addAll(customers)
                                allCustomerInfo.addAll(newCustomerList)
                                autoCreateProjectName()
                                // The whole list is redrawn because the customer count and the
                                // project name may both have changed.
                                adapter.notifyDataSetChanged()
                            }
                        }
                        KEY_TEAM_AFFILIATED -> {
                            it.getParcelableArrayListExtra<TeamBean>("selectedTeam")?.apply {
                                teams.clear()
                                teams.addAll(this)
                                tagTeamAdapter.set(this)
                                changeHeader(2)
                            }
                        }
                        KEY_GROUP -> {
                            it.getParcelableArrayListExtra<GroupBean>("selectedGroup")?.apply {
                                groups.clear()
                                groups.addAll(this)
                                tagAdapter.set(this)
                                // The group header sits at 4 for non-lawsuit forms and at 5
                                // otherwise.
                                changeHeader(if (isNotLawsuit()) 4 else 5)
                            }
                        }
                        KEY_TYPE_IDENTITY -> {
                            val scope = it.getIntExtra("scope", 0)
                            // Non-lawsuit forms carry only a scope; lawsuit forms also take a
                            // role, and both default to 0 when absent.
                            if (isNotLawsuit())
                                adapter.updateScopeAndRole(scope)
                            else {
                                val role = it.getIntExtra("role", 0)
                                adapter.updateScopeAndRole(scope, role)
                            }
                        }
                        KEY_SERVICE_SCOPE -> {
                            // This is the adapter's projectInfo; the header is refreshed even when
                            // the description extra is null.
                            projectInfo?.serviceRange = it.getStringExtra("description")
                            changeHeader(4)
                        }
                        KEY_DESCRIBE -> {
                            it.getStringExtra("description")?.let { des ->
                                projectInfo?.description = des
                            }
                            changeHeader(if (isNotLawsuit()) 7 else 8)
                        }
                        KEY_CUSTOM_FIELDS -> {
                            val field: CustomFieldBean? = it.getParcelableExtra("CustomFieldBean")
                            if (field != null) {
                                // With is_change set, the field at position (default 0) is
                                // replaced; otherwise it is appended.
                                if (it.getBooleanExtra("is_change", false)) {
                                    val index = it.getIntExtra("position", 0)
                                    customFields[index] = field
                                } else {
                                    customFields.add(field)
                                }
                                changeGroup(if (isNotLawsuit()) 8 else 9)
                            }
                        }
                        KEY_APPROVE -> {
                            // Members are cleared first, so the old list is gone even when no
                            // process comes back.
                            approvalProcessBean.members.clear()
                            // When isShowAll is false, the approval section sits at position 4
                            // instead of 9 or 10.
                            if (isShowAll) {
                                removeChildren(if (isNotLawsuit()) 9 else 10)
                                it.getParcelableExtra<ApprovalProcessBean>("process")?.let { bean ->
                                    approvalProcessBean = bean
                                }
                                insertChildren(if (isNotLawsuit()) 9 else 10)
                                changeHeader(if (isNotLawsuit()) 9 else 10)
                            } else {
                                removeChildren(4)
                                it.getParcelableExtra<ApprovalProcessBean>("process")?.let { bean ->
                                    approvalProcessBean = bean
                                }
                                insertChildren(4)
                                changeHeader(4)
                            }
                        }
                        REQUEST_UPLOAD -> {
                            // Picked files go straight to the presenter; per-file outcomes come
                            // back through handleUploadFile and showUploadFailed.
                            presenter.onUploadFile(it.getParcelableArrayListExtra("files"))
                        }
                        // Guide chain: the step 3 screen leads to step 4 and that one to step 5,
                        // each only when the guide reports firstClick. Step 4's result also
                        // records the guidance as seen through putGuidance.
                        REQUEST_THIRD_STEP -> {
                            if (it.getBooleanExtra("firstClick", false))
                                initGuidePop(step = 4)
                        }
                        REQUEST_FOURTHLY_STEP -> {
                            putGuidance()
                            if (it.getBooleanExtra("firstClick", false))
                                initGuidePop(step = 5)
                        }
                        KEY_AUTO_NUMBER -> {
                            val numberInfo: CaseNumberInfo? = it.getParcelableExtra<CaseNumberInfo>("new_select_auto_number")
                            // A null extra clears any previously chosen auto case number.
                            projectInfo?.caseNumberInfo = numberInfo
                            changeHeader(2)
                        }
                    }
                }
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Because of &&, super runs only when the gesture holder returns true; otherwise the event
        // never reaches the views and false is returned.
        return gestureDetectorHolder.dispatchMotionEvent(ev, iftActionLeft, iftActionRight) && super.dispatchTouchEvent(ev)
    }
    private val gestureDetectorHolder by lazy { GestureDetectorHolder(this) }

    override fun onDestroy() {
        super.onDestroy()
        // Unbinds the service connection the adapter holds, after the base teardown.
        unbindService(adapter.connection)
    }


    override fun showUseApproval(useApproval: Boolean) {
        // Whether approval is used; the whole list is redrawn because this flag can affect several
        // sections.
        adapter.hasApprove = useApproval
        adapter.notifyDataSetChanged()
    }

    override fun showApprovalCreated(id: String) {
        // Only a non-empty id is returned to the caller, together with the project name; an empty
        // id is reported as a submitted application, and the screen closes in both cases.
        if (id.isNotEmpty()) {
            ToastUtils.showToast("项目申请成功", true)
            setResult(Activity.RESULT_OK, Intent()
                    .putExtra("projectId", id)
                    .putExtra("projectName", adapter.projectInfo.projectName.orEmpty()))
        } else {
            ToastUtils.showToast("立项申请已提交", true)
        }
        onBackPressed()
    }

    // Only an Http400Exception with code 90015 has its server message toasted; every error then
    // goes on to the base handling.
    override fun showError(t: Throwable?) {
        t?.let { throwable ->
            (throwable as? Http400Exception)?.let { exception ->
                if (exception.code == 90015)
                    ToastUtils.showToast(exception.errorMessage)
            }
        }
        super.showError(t)
    }

    override fun onBackPressed() {
        // Runs on every exit, including the close button and the close after submission, so the
        // soft keyboard is hidden whichever way the screen is left.
        getSystemService(Activity.INPUT_METHOD_SERVICE).let {
            (it as InputMethodManager).hideSoftInputFromWindow(window.decorView.windowToken, 0)
        }
        super.onBackPressed()
    }

    override fun showGuidance(t: ProjectVersionGuidanceBean?) {
        // A null bean compares unequal to 0, so no guide is shown.
        if (t?.project_model == 0)
            initGuidePop(step = 3)
    }

    override fun showGuidancePutSuccess() {
    }

    override fun initView() {
        // Provisional title; showProjectScope replaces it with the name of the matching create
        // type.
        iftTitle.text = when (projectType) {
            "1" -> getString(R.string.create_litigation_project)
            "2" -> getString(R.string.create_special_project)
            "3" -> getString(R.string.create_law_counselor_project)
            else -> ""
        }

        iftActionLeft.setIcon(0, 14, getString(R.string.icon_close))
        iftActionLeft.singleClick { onBackPressed() }

        if (customerInfoDetailsBean != null) {
            // The same object goes into both lists, so allCustomerInfo starts with the chosen
            // customers as the edit branch expects.
            adapter.allCustomerInfo.add(customerInfoDetailsBean!!)
            adapter.choiceCustomerInfos.add(customerInfoDetailsBean!!)
        }

        recyclerView.isNestedScrollingEnabled = false
        // GridSpanDecoration is given the same span count of 5 below, so the two values must
        // change together.
        recyclerView.layoutManager = GridLayoutManager(this@CreateLitigationSpecialCounselorProjectActivity, 5)
        recyclerView.addItemDecoration(GridStartEndDecoration().apply { setStartAndEndDecoration(WindowUtils.dip2Px(14f)) })
        recyclerView.addItemDecoration(GridSpanDecoration().apply {
            setSpanSize(5)
            setStartAndEndDecoration(WindowUtils.dip2Px(14f))
            setHorizontalMiddleDecoration(WindowUtils.dip2Px(51.7f))
            setVerticalMiddleDecoration(WindowUtils.dip2Px(20f))
        })
        recyclerView.adapter = adapter
        //读取第一步引导
        if (projectType == "1" && StoredUserSources.isTrialAccount())
            getGuidanceStatus()
    }

    fun getGuidanceStatus() {
        presenter.getModelPrompt()
    }

    fun putGuidance() {
        // Marks the project_model guide with value 1; showGuidance starts the guide only while
        // this value reads 0.
        presenter.putModelPrompt(ProjectVersionGuidanceBean("project_model", 1))
    }

    // Steps other than 3, 4 and 5 do nothing.
    private fun initGuidePop(step: Int) {
        when (step) {
            3 -> {
                startActivityWithTransition(ProjectGuideActivity.newIntent(this@CreateLitigationSpecialCounselorProjectActivity, 0, 0, R.layout.dialog_project_btn_third), REQUEST_THIRD_STEP)
            }
            4 -> {
                startActivityWithTransition(ProjectGuideActivity.newIntent(this@CreateLitigationSpecialCounselorProjectActivity, 0, 0, R.layout.dialog_project_btn_fourthly), REQUEST_FOURTHLY_STEP)
            }
            5 -> {
                startActivityWithTransition(ProjectGuideActivity.newIntent(this@CreateLitigationSpecialCounselorProjectActivity, 0, 0, R.layout.dialog_project_btn_fifth), REQUEST_FIFTH_STEP)
            }
        }
    }

    private fun autoCreateProjectName() {
        // isFirstCustomer limits naming to once, since it is cleared after the first generated
        // name; a name the user already typed also blocks it.
        if (adapter.isFirstCustomer == true && adapter.allCustomerInfo.size > 0) {
            //自动生成项目名称
            if (adapter.projectInfo.projectName.isNullOrEmpty()) {
                adapter.isFirstCustomer = false
                adapter.allCustomerInfo[0].let { customer ->
                    adapter.projectInfo.projectName = "${customer.name}${adapter.typeOrIdentity}".replace("-", "")
                    adapter.changeHeader(2)
                }
            }
        }
    }

    // Receives the scope list from the presenter, sets the title from the matching create bean and
    // preselects scope, stage and role.
    override fun showProjectScope(t: ProjectCreateListBean) {
        adapter.scopeList = t
        adapter.initProjectScope()
        val projectCreateBean = ProjectCreateUtil.findProjectCreateBean(projectCreateId ,t)
        iftTitle.text = getString(R.string.create_new_project_args, projectCreateBean?.name.orEmpty())
        //如果是复制的项目管理的项目，默认选中选择的案件范围，审判阶段
        if (null != projectInfo) {
            val scopeIndex= ProjectCreateUtil.findProjectCategoryIndex(projectInfo?.projectCategory,projectCreateBean)
            val projectCategory = ProjectCreateUtil.findProjectCategory(projectInfo?.projectCategory, projectCreateBean)
            val stageIndex = ProjectCreateUtil.findStageAndTrailIndex(projectInfo?.trialStageId, projectCategory)
            val trail = ProjectCreateUtil.findStageAndTrail(projectInfo?.trialStageId,projectCategory)
            if (scopeIndex != null && scopeIndex!= -1){
                // A missing stage index is passed as -1 while the scope is still applied.
                adapter.updateScopeAndRole(scopeIndex, stageIndex ?: -1)
            }
            // The role is restored only for create beans of type 1.
            if (projectCreateBean?.type == 1){
                val roleIndex  = ProjectCreateUtil.findRoleIndex(projectInfo?.sourceRole, trail)
                if (roleIndex != null && roleIndex != -1)
                    adapter.updateSelectRole(roleIndex)
            }
        } else {
            // A new project starts on the first scope and the first stage.
            adapter.updateScopeAndRole(0, 0)
        }
        autoCreateProjectName()
        adapter.notifyDataSetChanged()
    }

    fun showSelectRoleDialog(selectIndex:Int, sourceRoleList: ArrayList<IdentificationBean>?) {
        // A null role list opens no dialog.
        sourceRoleList ?: return
        BottomActionPopupWindow(this).apply {
            setTitle(getString(R.string.project_agent_role))
            sourceRoleList.forEach { identification ->
                items.add(identification.name.orEmpty())
            }
            setItemCheckedListener {
                // The listener gets the tapped item's index, which follows the order of
                // sourceRoleList.
                adapter.updateSelectRole(it)
            }
        }.show(recyclerView)
    }

    override fun showUploadFailed(it: FileBean) {
        // The bean is found by equality in the adapter's file list; one that is not found is
        // ignored, otherwise it replaces the entry and its row in section 10 or 11 is redrawn.
        val index = adapter.projectInfo.files.indexOf(it)
        if (index >= 0) {
            adapter.projectInfo.files[index] = it
            adapter.changeChild(if (adapter.isNotLawsuit()) 10 else 11, index)
        }
    }

    override fun handleUploadFile(it: FileBean) {
        adapter.handleUploadFile(it)
    }

    override fun getContentViewLayoutId() = R.layout.activity_create_synthesize_project

    // The request codes below also act as section positions in the adapter, and the three guide
    // codes use separate values.
    companion object {
        private const val KEY_CUSTOMER_INFO = "customerInfoDetailsBean"
        private const val KEY_GROUP_BEAN = "GROUP_BEAN"
        private const val KEY_PROJECT_INFO = "projectInfo"
        private const val KEY_PROJECT_TYPE = "projectType"
        private const val KEY_BUSINESS_CATEGORY = "KEY_BUSINESS_CATEGORY"
        private const val KEY_PROJECT_CREATE_ID = "project_create_id"

        const val KEY_TYPE_IDENTITY = 1
        const val KEY_CUSTOMER_NATURE = 2
        const val KEY_TEAM_AFFILIATED = 3
        const val KEY_SPONSOR = 4
        const val KEY_GROUP = 5
        const val KEY_SOURCE_LAWYERS = 6
        const val KEY_MEMBER = 7
        const val KEY_DESCRIBE = 8
        const val KEY_CUSTOM_FIELDS = 9
        const val KEY_APPROVE = 16
        const val KEY_SERVICE_SCOPE = 17

        const val KEY_CREATE_CUSTOMER = 18
        const val KEY_EDIT_CUSTOMER = 19
        const val KEY_CHOICE_CUSTOMER = 20
        const val KEY_AUTO_NUMBER = 21
        const val REQUEST_UPLOAD = 22
        const val REQUEST_THIRD_STEP = 368
        const val REQUEST_FOURTHLY_STEP = 384
        const val REQUEST_FIFTH_STEP = 400
        const val REQUEST_CAMERA = 23

        /**
         * A default projectType of "3" opens the counselor form; the optional group goes into a
         * separate Bundle under KEY_GROUP_BEAN.
         */
        fun newInstance(context: Context, bean: GroupBean? = null, customerInfoDetailsBean: CustomerInfoDetailsBean? = null, projectInfo: ProjectInfos? = null, projectType: String? = "3", projectCreateId: String? = null) =
                Intent(context, CreateLitigationSpecialCounselorProjectActivity::class.java).apply {
                    putExtra(KEY_CUSTOMER_INFO, customerInfoDetailsBean)
                    putExtra(KEY_PROJECT_INFO, projectInfo)
                    putExtra(KEY_PROJECT_TYPE, projectType)
                    putExtra(KEY_PROJECT_CREATE_ID, projectCreateId)
                    bean?.let { group ->
                        val bundle = Bundle()
                        bundle.putParcelable(KEY_GROUP_BEAN, group)
                        putExtras(bundle)
                    }
                }
    }
}
