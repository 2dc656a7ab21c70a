/*
 * Runs the form for creating a litigation project. CreateLitigationAdapter holds the form state
 * (customers, teams, groups, members, files, custom fields, approval process) and draws it in a
 * five-span grid, while the presenter loads scopes, uploads files and submits the project. Pickers
 * opened from the form return through onActivityResult, keyed by the companion's request codes.
 * Each branch writes the returned data into the adapter and then refreshes only the header, group
 * or children it touched. Presenter callbacks such as showProjectScope, handleUploadFile,
 * showUploadFailed and showApprovalCreated feed their results back into the same adapter.
 */
package com.sysator.cicada.lawcase.create.project.litigation.create

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.exception.Http400Exception
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.lawcase.team.TeamBean
import com.sysator.cicada.lawcase.create.project.CustomFieldBean
import com.sysator.cicada.lawcase.create.project.CustomerInfoDetailsBean
import com.sysator.cicada.lawcase.group.select.GroupBean
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.approval.create.CaseNumberInfo
import com.sysator.cicada.tools.approval.process.ApprovalProcessBean
import com.sysator.cicada.tools.customer.ProjectInfos
import com.sysator.cicada.utils.FileUtils
import com.sysator.cicada.utils.PictureUtils
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.iconfont.IconFontTextView

class CreateLitigationProjectActivity :
    PresenterActivity<CreateLitigationProjectContract.Presenter>(),
    CreateLitigationProjectContract.View {

    /**
     * These numbers serve both as request codes matched in onActivityResult and as section keys
     * handed to the adapter's changeHeader, changeGroup, removeChildren and insertChildren calls.
     */
    companion object {

        private const val KEY_CUSTOMER_INFO = "customerInfoDetailsBean"

        private const val KEY_PROJECT_INFO = "projectInfo"

        private const val KEY_GROUP_BEAN = "GROUP_BEAN"

        /**
         * Request code for the scope/role picker, and also the section key for the customer list
         * refreshed after a customer is created or edited.
         */
        const val KEY_TYPE_IDENTITY = 1

        const val KEY_SPONSOIR = 4

        const val KEY_CUSTOMER_NATURE = 2

        const val KEY_TEAM_AFFILIATED = 3

        const val KEY_GROUP = 5

        const val KEY_SOURCE_LAWYERS = 6

        const val KEY_MEMBER = 7

        const val KEY_DESCRIBE = 8

        const val KEY_CUSTOM_FIELDS = 9

        const val KEY_APPROVE = 16

        const val KEY_CREATE_CUSTOMER = 17

        const val KEY_EDIT_CUSTOMER = 18

        const val KEY_CHOICE_CUSTOMER = 19

        const val KEY_AUTO_NUMBER = 21

        /**
         * Checked in the data-bearing branch, where the picked files go straight to the presenter
         * for upload.
         */
        const val REQUEST_UPLOAD = 22

        /**
         * Handled separately from the other codes, before the null check on data, so a camera
         * result is processed even when it returns no Intent.
         */
        const val REQUEST_CAMERA = 23

        /**
         * Every argument is optional. The customer and project extras are always put, even when
         * null, and are read back as null by the lazy getters. The group goes into a separate
         * Bundle only when one is given.
         */
        fun newInstance(
            context: Context,
            groupBean: GroupBean? = null,
            bean: CustomerInfoDetailsBean? = null,
            projectInfo: ProjectInfos? = null
        ): Intent = Intent(context, CreateLitigationProjectActivity::class.java).apply {
            putExtra(KEY_CUSTOMER_INFO, bean)
            putExtra(KEY_PROJECT_INFO, projectInfo)
            groupBean?.let {
                val bundle = Bundle()
                bundle.putParcelable(KEY_GROUP_BEAN, it)
                putExtras(bundle)
            }
        }
    }

    /**
     * Null when the screen was opened without a preselected customer.
     */
    private val customerInfoDetailsBean by lazy {
        intent.getParcelableExtra<CustomerInfoDetailsBean>(KEY_CUSTOMER_INFO)
    }

    /**
     * When present, initView uses it to preset the category and role.
     */
    private val projectInfo by lazy {
        intent.getParcelableExtra<ProjectInfos>(KEY_PROJECT_INFO)
    }

    /**
     * Lazily built with the presenter on first access, so rows can call the presenter directly. It
     * owns every piece of form state this activity edits.
     */
    private val adapter by lazy { CreateLitigationAdapter(this, presenter) }

    private val gestureDetectorHolder by lazy { GestureDetectorHolder(this) }

    /**
     * The gesture holder checks the event against the two toolbar action views. When
     * dispatchMotionEvent returns false, the && short-circuits and super is never called, so the
     * event is swallowed and no view receives it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return gestureDetectorHolder.run {
            val bottomLeft = findViewById<View>(R.id.iftActionLeft)
            val bottomRight = findViewById<View>(R.id.iftActionRight)
            val dispatchEvent = dispatchMotionEvent(ev, bottomLeft, bottomRight)
            dispatchEvent && super.dispatchTouchEvent(ev)
        }
    }

    override fun initView() {
        val header = findViewById<IconFontTextView>(R.id.iftTitle)
        header.text = "新建诉讼项目"
        findViewById<IconFontTextView>(R.id.iftActionLeft).run {
            setIcon(
                0,
                14,
                getString(R.string.icon_close)
            )
            singleClick {
                onBackPressed()
            }
        }
        // A preset customer is added to both lists, so it counts as a chosen customer rather than
        // a newly created one. This keeps allCustomerInfo ordered as chosen customers followed by
        // new ones.
        customerInfoDetailsBean?.let {
            adapter.allCustomerInfo.add(it)
            adapter.choiceCustomerInfos.add(it)
        }
        // Marks the category as already chosen and builds typeOrIdentity as "category-role".
        // autoCreateProjectName later strips the hyphen from it.
        projectInfo?.let {
            adapter.hasInitCategory = true
            adapter.projectInfo.projectCategory = it.projectCategory.toString()
            adapter.projectInfo.roleId = it.sourceRole
            adapter.typeOrIdentity = "${it.categoryName}-${it.sourceRoleName}"
        }
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.isNestedScrollingEnabled = false
        // Five spans per row. The decorations add 14dp at the start and end, 51.7dp between
        // columns and 20dp between rows.
        recyclerView.layoutManager = GridLayoutManager(this, 5)
        val startEndDecoration = CreateLitigationStartEndDecoration()
        startEndDecoration.setStartAndEndDecoration(WindowUtils.dip2Px(14f))
        recyclerView.addItemDecoration(startEndDecoration)
        val spanDecoration = CreateLitigationGridDecoration()
        spanDecoration.setSpanSize(5)
        spanDecoration.setStartAndEndDecoration(WindowUtils.dip2Px(14f))
        spanDecoration.setHorizontalMiddleDecoration(WindowUtils.dip2Px(51.7f))
        spanDecoration.setVerticalMiddleDecoration(WindowUtils.dip2Px(20f))
        recyclerView.addItemDecoration(spanDecoration)
        recyclerView.adapter = adapter
    }

    /**
     * Does a full refresh, because turning approval on or off changes which sections the adapter
     * shows.
     */
    override fun showUseApproval(useApproval: Boolean) {
        adapter.hasApprove = useApproval
        adapter.notifyDataSetChanged()
    }

    /**
     * Finds the file by equality in projectInfo.files and does nothing when it is absent.
     * Otherwise it stores the given bean at that index and redraws only that child of section 11.
     */
    override fun showUploadFailed(it: FileBean) {
        val index = adapter.projectInfo.files.indexOf(it)
        if (index >= 0) {
            adapter.projectInfo.files[index] = it
            adapter.changeChild(11, index)
        }
    }

    override fun handleUploadFile(it: FileBean) {
        adapter.handleUploadFile(it)
    }

    /**
     * unbindService expects adapter.connection to have been bound earlier through this context.
     */
    override fun onDestroy() {
        super.onDestroy()
        unbindService(adapter.connection)
    }

    /**
     * A non-empty id returns projectId and projectName to the caller, with an empty name when none
     * is set. An empty id shows only the submitted toast and sets no result. In both cases the
     * screen closes through onBackPressed.
     */
    override fun showApprovalCreated(id: String) {
        if (id.isNotEmpty()) {
            ToastUtils.showToast("项目申请成功", true)
            val intent =
                Intent().putExtra("projectId", id).putExtra("projectName", adapter.projectInfo.projectName ?: "")
            setResult(Activity.RESULT_OK, intent)
        } else {
            ToastUtils.showToast("立项申请已提交", true)
        }
        onBackPressed()
    }

    /**
     * Stores the scope list and resets the selection to the first scope and role. It then tries to
     * auto-name the project before a full redraw.
     */
    override fun showProjectScope(t: ProjectCreateListBean) {
        adapter.scopeList = t
        adapter.updateScopeAndRole(0, 0)
        autoCreateProjectName()
        adapter.notifyDataSetChanged()
    }

    /**
     * Only error code 90015 gets its server message shown as a toast here. The base handling still
     * runs for every error, including this one.
     */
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

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CAMERA
            && resultCode == Activity.RESULT_OK
        ) {
            // adapter.file is the photo the camera wrote to. checkFile may hand back a different
            // file; in that case the original is deleted and adapter.file is pointed at the
            // returned one.
            adapter.file?.let {
                val file = PictureUtils.checkFile(this, it)
                // Until upload, the local path stands in for both uuid and absoluteUrl, and the
                // compress path is set to the same file.
                val handleFileBean = FileBean(
                    length = file.length().toString(),
                    fileSuffix = FileUtils.getSuffix(file),
                    legalPersonId = adapter.approvalProcessBean.id,
                    name = file.name,
                    uuid = file.path,
                    absoluteUrl = file.path,
                    uploadInfo = FileBean.UploadInfo(handleFileCompress = file.path),
                )
                presenter.onUploadFile(arrayListOf(handleFileBean))
                if (file != it) {
                    it.delete()
                    adapter.file = file
                }
            }
        }
        // Every remaining branch requires RESULT_OK and a non-null data Intent. Other results are
        // ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                when (requestCode) {
                    KEY_AUTO_NUMBER -> {//自动编号
                        val caseNumber =
                            data.getParcelableExtra<CaseNumberInfo>("new_select_auto_number")
                        adapter.projectInfo.caseNumberInfo = caseNumber
                        adapter.changeHeader(KEY_CUSTOMER_NATURE)
                    }
                    // The team selection is replaced wholesale, both in the adapter list and in
                    // the tag adapter that displays it.
                    KEY_TEAM_AFFILIATED -> {//团队
                        val teams = data.getParcelableArrayListExtra<TeamBean>("selectedTeam")
                        adapter.teams.clear()
                        adapter.teams.addAll(teams)
                        adapter.tagTeamAdapter.set(teams)
                        adapter.changeHeader(KEY_CUSTOMER_NATURE)
                    }
                    REQUEST_UPLOAD -> {
                        val files = data.getParcelableArrayListExtra<FileBean>("files")
                        presenter.onUploadFile(files)
                    }
                    // Groups are handled the same way as teams, but this refreshes the KEY_GROUP
                    // header.
                    KEY_GROUP -> {
                        //选择的群组
                        val groups = data.getParcelableArrayListExtra<GroupBean>("selectedGroup")
                        adapter.groups.clear()
                        adapter.groups.addAll(groups)
                        adapter.tagAdapter.set(groups)
                        adapter.changeHeader(KEY_GROUP)
                    }
                    // The old rows are cleared and removed before the returned list replaces the
                    // reference, and rows for the new list are then inserted. Project members
                    // below follow the same steps.
                    KEY_SOURCE_LAWYERS -> {//案源律师
                        adapter.sourceLawyers.clear()
                        adapter.removeChildren(KEY_SOURCE_LAWYERS)
                        adapter.sourceLawyers =
                            data.getParcelableArrayListExtra<MemberBean>("users")
                        adapter.insertChildren(KEY_SOURCE_LAWYERS)
                    }
                    KEY_MEMBER -> {//项目成员
                        adapter.member.clear()
                        adapter.removeChildren(KEY_MEMBER)
                        adapter.member =
                            data.getParcelableArrayListExtra<MemberBean>("users")
                        adapter.insertChildren(KEY_MEMBER)
                    }
                    KEY_DESCRIBE -> {//项目说明
                        adapter.projectInfo.description = data.getStringExtra("description")
                        adapter.changeHeader(KEY_DESCRIBE)
                    }
                    // When is_change is true, the field replaces the entry at position, which
                    // defaults to 0. Otherwise it is appended. The whole custom-field group is
                    // then redrawn.
                    KEY_CUSTOM_FIELDS -> {//自定义字段
                        val customFieldBean =
                            data.getParcelableExtra<CustomFieldBean>("CustomFieldBean")
                        if (data.getBooleanExtra("is_change", false)) {
                            val position = data.getIntExtra("position", 0)
                            adapter.customFields[position] = customFieldBean
                        } else {
                            adapter.customFields.add(customFieldBean)
                        }
                        adapter.changeGroup(KEY_CUSTOM_FIELDS)
                    }
                    // The approver members are cleared first. isShowAll decides whether the
                    // approval rows are rebuilt under section 10 or under KEY_SPONSOIR.
                    KEY_APPROVE -> {//审批流程
                        adapter.approvalProcessBean.members.clear()
                        adapter.isShowAll.let {
                            if (it) {
                                adapter.removeChildren(10)
                                adapter.approvalProcessBean =
                                    data.getParcelableExtra<ApprovalProcessBean>("process")
                                adapter.insertChildren(10)
                                adapter.changeHeader(10)
                            } else {
                                adapter.removeChildren(KEY_SPONSOIR)
                                adapter.approvalProcessBean =
                                    data.getParcelableExtra<ApprovalProcessBean>("process")
                                adapter.insertChildren(KEY_SPONSOIR)
                                adapter.changeHeader(KEY_SPONSOIR)
                            }
                        }
                    }
                    // The sponsor list is swapped the same way, with its rows removed and
                    // reinserted under the KEY_TEAM_AFFILIATED section.
                    KEY_SPONSOIR -> {//发起人
                        adapter.sponsor.clear()
                        adapter.removeChildren(KEY_TEAM_AFFILIATED)
                        adapter.sponsor =
                            data.getParcelableArrayListExtra<MemberBean>("users")
                        adapter.insertChildren(KEY_TEAM_AFFILIATED)
                    }
                    // A created customer is appended to both newCustomerList and allCustomerInfo.
                    // This keeps allCustomerInfo as chosen customers followed by new ones, and
                    // also clears the customer error flag.
                    KEY_CREATE_CUSTOMER -> {//创建客户
                        adapter.isErrorCustomerInfo = false
                        val customerInfoDetailsBean =
                            data.getParcelableExtra<CustomerInfoDetailsBean>("customer_info")
                        adapter.newCustomerList.add(customerInfoDetailsBean)
                        adapter.allCustomerInfo.add(customerInfoDetailsBean)
                        autoCreateProjectName()
                        adapter.changeGroup(KEY_TYPE_IDENTITY)
                    }
                    KEY_EDIT_CUSTOMER -> {//编辑客户
                        val customerInfoDetailsBean =
                            data.getParcelableExtra<CustomerInfoDetailsBean>("customer_info")
                        // The position indexes allCustomerInfo, and -1 means no edit. Subtracting
                        // the chosen count maps it into newCustomerList. For example, with 2
                        // chosen customers, position 3 maps to newCustomerList[1].
                        val index = data.getIntExtra("position", -1)
                        if (index != -1) {
                            adapter.allCustomerInfo.removeAt(index)
                            adapter.allCustomerInfo.add(index, customerInfoDetailsBean)
                            adapter.newCustomerList.removeAt(index - adapter.choiceCustomerInfos.size)
                            adapter.newCustomerList.add(
                                index - adapter.choiceCustomerInfos.size,
                                customerInfoDetailsBean
                            )
                            adapter.changeChild(KEY_TYPE_IDENTITY, index)
                        }
                    }
                    KEY_CHOICE_CUSTOMER -> {//选择客户
                        adapter.isErrorCustomerInfo = false
                        // allCustomerInfo is rebuilt as the new choice followed by the customers
                        // created on this screen, so created customers survive a re-pick.
                        val choicedList =
                            data.getParcelableArrayListExtra<CustomerInfoDetailsBean>("customer_list")
                        adapter.choiceCustomerInfos.clear()
                        adapter.choiceCustomerInfos.addAll(choicedList)
                        adapter.allCustomerInfo.clear()
                        adapter.allCustomerInfo.addAll(choicedList)
                        adapter.allCustomerInfo.addAll(adapter.newCustomerList)
                        autoCreateProjectName()
                        adapter.notifyDataSetChanged()
                    }
                    KEY_TYPE_IDENTITY -> {//申请类型 申请身份
                        // Both values default to 0, which is the same first-entry selection that
                        // showProjectScope applies.
                        val scope = data.getIntExtra("scope", 0)
                        val role = data.getIntExtra("role", 0)
                        adapter.updateScopeAndRole(scope, role)
                    }
                }
            }
        }
    }

    /**
     * Names the project once, from the first customer. It runs only while isFirstCustomer is true,
     * at least one customer exists and the name is empty, and then it clears the flag. Every
     * hyphen is removed, including any in the customer's name. For example, "Acme" plus
     * "Civil-Plaintiff" gives "AcmeCivilPlaintiff". If a name is already set, the flag stays true
     * and a later call can still fill the name.
     */
    private fun autoCreateProjectName() {
        if (adapter.isFirstCustomer) {
            if (adapter.allCustomerInfo.isNotEmpty()) {
                if (adapter.projectInfo.projectName.isNullOrEmpty()) {
                    adapter.isFirstCustomer = false
                    val customerInfo = adapter.allCustomerInfo[0]
                    adapter.projectInfo.projectName =
                        (customerInfo.name + adapter.typeOrIdentity).replace("-", "")
                    adapter.changeHeader(KEY_CUSTOMER_NATURE)
                }
            }
        }
    }

    /**
     * The presenter is given this view and a new module instance.
     */
    override fun createPresenter(): CreateLitigationProjectContract.Presenter {
        return CreateLitigationProjectPresenter(this, CreateLitigationProjectModule())
    }

    override fun getContentViewLayoutId(): Int = R.layout.activity_create_project
}
