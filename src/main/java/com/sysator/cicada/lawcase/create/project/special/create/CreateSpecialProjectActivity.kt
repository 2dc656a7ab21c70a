/*
 * Runs a screen for creating a special project: it reads an optional customer and project from the
 * launching Intent, seeds a shared CreateSpecialAdapter with them and shows that adapter in a
 * five-column grid. The adapter holds all form state, and every path that changes it ends by
 * asking the adapter to refresh a group by index. Results from other screens arrive in
 * onActivityResult, keyed by the companion's request codes. The presenter reports back through the
 * View methods: scope data, the approval flag, upload outcomes and the created id.
 * autoCreateProjectName fills an empty project name at most once, from the first customer.
 */
package com.sysator.cicada.lawcase.create.project.special.create

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.exception.Http400Exception
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.lawcase.group.select.GroupBean
import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.lawcase.team.TeamBean
import com.sysator.cicada.lawcase.create.project.CustomFieldBean
import com.sysator.cicada.lawcase.create.project.CustomerInfoDetailsBean
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.approval.create.CaseNumberInfo
import com.sysator.cicada.tools.customer.ProjectInfos
import com.sysator.cicada.utils.FileUtils
import com.sysator.cicada.utils.PictureUtils
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.iconfont.IconFontTextView

class CreateSpecialProjectActivity : PresenterActivity<CreateSpecialProjectContract.Presenter>(),
    CreateSpecialProjectContract.View {

    /**
     * Both Intent extras are optional, so these lazy getters yield null when the screen was opened
     * without them.
     */
    private val customerInfoDetailsBean by lazy { intent.getParcelableExtra<CustomerInfoDetailsBean?>(KEY_CUSTOMER_INFO) }
    private val projectInfo by lazy { intent.getParcelableExtra<ProjectInfos?>(KEY_PROJECT_INFO) }
    private val gestureDetectorHolder by lazy { GestureDetectorHolder(this) }
    /**
     * The one adapter is shared by initView, the presenter callbacks and onActivityResult; this
     * class keeps no form state of its own.
     */
    private val adapter by lazy { CreateSpecialAdapter(this,presenter) }

    /**
     * The Int constants are request codes matched in onActivityResult; the private String
     * constants are the Intent extra names used by newInstance and the lazy getters.
     */
    companion object {
        const val KEY_TYPE_IDENTITY = 1
        const val KEY_CUSTOMER_NATURE = 2
        const val KEY_TEAM_AFFILIATED = 3
        const val KEY_SPONSOIR = 4
        const val KEY_GROUP = 5//群组
        const val KEY_SOURCE_LAWYERS = 6
        const val KEY_MEMBER = 7
        const val KEY_DESCRIBE = 8
        const val KEY_CUSTOM_FIELDS = 9
        const val KEY_APPROVE = 16
        const val KEY_CREATE_CUSTOMER = 17
        const val KEY_EDIT_CUSTOMER = 18
        const val KEY_CHOICE_CUSTOMER = 19
        const val KEY_AUTO_NUMBER = 21  //自动案号回传
        const val REQUEST_UPLOAD = 22
        const val REQUEST_CAMERA = 23
        private const val KEY_CUSTOMER_INFO = "customerInfoDetailsBean"
        private const val KEY_PROJECT_INFO = "projectInfo"
        private const val KEY_GROUP_BEAN = "GROUP_BEAN"
        /**
         * Either argument may be left null; a null extra is read back as null by the lazy getters.
         */
        fun newInstance(context: Context,bean: CustomerInfoDetailsBean? = null, infos: ProjectInfos? = null): Intent {
            val intent = Intent(context, CreateSpecialProjectActivity::class.java)
            intent.putExtra(KEY_CUSTOMER_INFO, bean)
            intent.putExtra(KEY_PROJECT_INFO, infos)
            return intent
        }
    }

    override fun createPresenter(): CreateSpecialProjectContract.Presenter = CreateSpecialProjectPresenter(this, CreateSpecialProjectModule())
    override fun getContentViewLayoutId() = R.layout.activity_create_project
    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftTitle).text = "新建专项项目"
        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0,14,getString(R.string.icon_close))
            singleClick {
                onBackPressed()
            }
        }

        //附带过来的客户信息
        if (customerInfoDetailsBean != null) {
            // The passed customer goes into both lists, so it counts as a chosen customer; the
            // edit-customer branch relies on chosen customers coming before new ones in
            // allCustomerInfo.
            adapter.allCustomerInfo.add(customerInfoDetailsBean!!)
            adapter.choiceCustomerInfos.add(customerInfoDetailsBean!!)
        }
        //附带过来的项目信息
        if (projectInfo != null) {
            adapter.hasInitCategory=true
            adapter.projectInfo.projectCategory = projectInfo?.projectCategory.toString()
            adapter.typeOrIdentity = projectInfo?.categoryName.toString()
        }
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            isNestedScrollingEnabled = false
            // Five spans, matching setSpanSize(5) on the grid decoration below.
            layoutManager = GridLayoutManager(this@CreateSpecialProjectActivity,5)
            addItemDecoration(SpacingDecoration().apply { setStartAndEndDecoration(WindowUtils.dip2Px(14f)) })
            addItemDecoration(GridSpacingDecoration().apply {
                setSpanSize(5)//设置列数
                setStartAndEndDecoration(WindowUtils.dip2Px(14f))//左右间距
                setHorizontalMiddleDecoration(WindowUtils.dip2Px(51.7f))
                setVerticalMiddleDecoration(WindowUtils.dip2Px(20f))
            })
            adapter = this@CreateSpecialProjectActivity.adapter
        }
    }

    /**
     * The failed bean is found by equality in the adapter's file list and written back so the row
     * shows its new state; if it is not in the list, nothing changes.
     */
    override fun showUploadFailed(it: FileBean) {
        val index = adapter.projectInfo.files.indexOf(it)
        if (index >= 0) {
            adapter.projectInfo.files[index] = it
            // Group 10 is the file section; only the one child row is refreshed.
            adapter.changeChild(10, index)
        }
    }

    override fun handleUploadFile(it: FileBean) {
        adapter.handleUploadFile(it)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases adapter.connection, so the adapter must have bound it before the screen is
        // destroyed.
        unbindService(adapter.connection)
    }

    /** 滑动手势 */
    @SuppressLint("ClickableViewAccessibility")
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Because of the short-circuit &&, super only runs when the gesture holder returns true,
        // so the holder can swallow a touch before any view sees it.
        return gestureDetectorHolder.dispatchMotionEvent(
            ev,
            findViewById<IconFontTextView>(R.id.iftActionLeft),
            findViewById<IconFontTextView>(R.id.iftActionRight)
        ) && super.dispatchTouchEvent(ev)
    }

    override fun onBackPressed() {
        // Hides the keyboard before leaving; showApprovalCreated and the close icon both exit
        // through this method.
        val im = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        im.hideSoftInputFromWindow(window.decorView.windowToken, 0)
        super.onBackPressed()
    }

    /**
     * Stores the scope list, selects scope 0 by default, tries to auto-name the project and then
     * redraws the whole list.
     */
    override fun showProjectScope(t: ProjectCreateListBean) {
        adapter.scopeList = t
        adapter.updateScopeAndRole(0)
        autoCreateProjectName()
        adapter.notifyDataSetChanged()
    }

    override fun showUseApproval(useApproval: Boolean) {
        adapter.hasApprove = useApproval
        adapter.notifyDataSetChanged()
    }

    /**
     * A non-empty id returns RESULT_OK with the id and project name. An empty id only shows the
     * toast and sets no result, so the caller gets Android's default RESULT_CANCELED.
     */
    override fun showApprovalCreated(id: String) {
        if (id.isNotEmpty()) {
            ToastUtils.showToast("项目申请成功", true)
            setResult(
                Activity.RESULT_OK,
                Intent().putExtra("projectId", id)
                    .putExtra("projectName", adapter.projectInfo?.projectName ?: "")
            )
        } else
            ToastUtils.showToast("立项申请已提交", true)

        onBackPressed()
    }

    override fun showError(throwable: Throwable?) {
        // For a 400 error with code 90015, the server's message is shown first; the base handling
        // then runs for every error.
        if (throwable is Http400Exception) {
            if (throwable.code == 90015) {
                ToastUtils.showToast(throwable.errorMessage)
            }
        }
        super.showError(throwable)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The camera branch comes before the general checks and does not need data, because the
        // photo is written to adapter.file instead of being returned in the Intent.
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            val originFile = adapter.file ?: return
            // checkFile may hand back a different file; in that case the original is deleted and
            // adapter.file is pointed at the new one.
            val file = PictureUtils.checkFile(this, originFile)
            val fileUrl = file.path
            val size = file.length().toString()
            val iconId = FileUtils.getSuffix(file)
            // The approval process id becomes the upload's relationId.
            val local = adapter.approvalProcessBean.id
            val name = file.name
            val path = file.path
            val localPath = file.path
            val upload = FileBean.UploadInfo(localPath = localPath)
            val fileBean = FileBean(
                fileSize = size,
                relationId = local,
                name = name,
                path = path,
                fileUrl = fileUrl,
                fileSuffix = iconId,
                uploadInfo = upload,
            )
            // Upload results come back through handleUploadFile or showUploadFailed.
            presenter.onUploadFile(arrayListOf(fileBean))
            if (file != originFile) {
                originFile.delete()
                adapter.file = file
            }
        }
        // Every branch below needs RESULT_OK and non-null data.
        if (resultCode != Activity.RESULT_OK) return
        if (data != null)
            when (requestCode) {
                KEY_TYPE_IDENTITY -> {
                    //项目范围
                    val scope = data.getIntExtra("scope", 0)
                    adapter.updateScopeAndRole(scope)
                }
                KEY_TEAM_AFFILIATED -> {
                    //团队归属
                    val teamList = data.getParcelableArrayListExtra<TeamBean>("selectedTeam")
                    // The team list is replaced, not merged; the tag adapter and header 2 are then
                    // updated to match.
                    adapter.teams.clear()
                    adapter.teams+=teamList
                    adapter.tagTeamAdapter.set(teamList)
                    adapter.changeHeader(2)
                }
                KEY_SPONSOIR -> {
                    //发起人
                    adapter.sponsor.clear()
                    adapter.removeChildren(3)
                    adapter.sponsor = data.getParcelableArrayListExtra("users")!!
                    adapter.insertChildren(3)
                }

                KEY_GROUP -> {
                    //群组
                    val groupList = data.getParcelableArrayListExtra<GroupBean>("selectedGroup")
                    adapter.groups.clear()
                    adapter.groups+=groupList
                    adapter.tagAdapter.set(groupList)
                    adapter.changeHeader(4)
                }
                KEY_SOURCE_LAWYERS -> {
                    //原律师团队
                    adapter.sourceLawyers.clear()
                    adapter.removeChildren(5)
                    adapter.sourceLawyers = data.getParcelableArrayListExtra("users")!!
                    adapter.insertChildren(5)
                }
                KEY_MEMBER -> {
                    //添加成员
                    adapter.member.clear()
                    adapter.removeChildren(6)
                    adapter.member = data.getParcelableArrayListExtra("users")!!
                    adapter.insertChildren(6)
                }
                KEY_DESCRIBE -> {
                    //事由
                    adapter.projectInfo.description = data.getStringExtra("description") as String
                    adapter.changeHeader(7)
                }
                KEY_CUSTOM_FIELDS -> { //自定义项
                    val customFieldBean = data.getParcelableExtra<CustomFieldBean>("CustomFieldBean")
                    // With is_change the field at position (default 0) is replaced; otherwise the
                    // field is appended. Group 8 is then refreshed.
                    if (data.getBooleanExtra("is_change", false)) {
                        val position = data.getIntExtra("position", 0)
                        adapter.customFields[position] = customFieldBean
                    } else {
                        adapter.customFields.add(customFieldBean)
                    }
                    adapter.changeGroup(8)
                }
                KEY_AUTO_NUMBER -> { //案号
                    val bean = data.getParcelableExtra<CaseNumberInfo>("new_select_auto_number")
                    adapter.projectInfo.caseNumberInfo = bean
                    // The chosen case number is stored and header 2 is redrawn.
                    adapter.changeHeader(2)
                }
                REQUEST_UPLOAD -> {
                    val files = data.getParcelableArrayListExtra<FileBean>("files")
                    // The picked files go straight to the presenter; their rows update through the
                    // upload callbacks.
                    presenter.onUploadFile(files)
                }
                KEY_APPROVE -> {
                    // The approval section's group index depends on isShowAll: it is 9 when all
                    // sections are shown and 4 otherwise.
                    adapter.approvalProcessBean.members.clear()
                    if (adapter.isShowAll) {
                        adapter.removeChildren(9)
                        adapter.approvalProcessBean = data.getParcelableExtra("process")!!
                        adapter.insertChildren(9)
                        adapter.changeHeader(9)
                    } else {
                        adapter.removeChildren(4)
                        adapter.approvalProcessBean = data.getParcelableExtra("process")!!
                        adapter.insertChildren(4)
                        adapter.changeHeader(4)
                    }
                }
                KEY_CREATE_CUSTOMER -> {
                    // A created customer is appended to both newCustomerList and allCustomerInfo,
                    // so new customers always follow the chosen ones.
                    adapter.isErrorCustomerInfo = false
                    val customer = data.getParcelableExtra<CustomerInfoDetailsBean>("customer_info")
                    adapter.newCustomerList.add(customer)
                    adapter.allCustomerInfo.add(customer)
                    autoCreateProjectName()
                    adapter.changeGroup(1)
                }
                KEY_EDIT_CUSTOMER -> {
                    val customer = data.getParcelableExtra<CustomerInfoDetailsBean>("customer_info")
                    // A position of -1 means the editor returned no position, and nothing changes.
                    val position = data.getIntExtra("position", -1)
                    if (position != -1) {
                        adapter.allCustomerInfo.removeAt(position)
                        adapter.allCustomerInfo.add(position, customer)
                        // allCustomerInfo is chosen customers followed by new ones, so the
                        // new-list index is position minus the chosen count. For example, with 2
                        // chosen, position 3 maps to newCustomerList[1].
                        adapter.newCustomerList.removeAt(position - adapter.choiceCustomerInfos.size)
                        adapter.newCustomerList.add(position - adapter.choiceCustomerInfos.size, customer)
                        adapter.changeChild(1, position)
                    }
                }
                KEY_CHOICE_CUSTOMER -> {
                    adapter.isErrorCustomerInfo = false
                    val customerList = data.getParcelableArrayListExtra<CustomerInfoDetailsBean>("customer_list")
                    // The chosen list is replaced, and allCustomerInfo is rebuilt as chosen plus
                    // new to keep the order the edit branch relies on.
                    adapter.choiceCustomerInfos.clear()
                    adapter.choiceCustomerInfos += customerList
                    adapter.allCustomerInfo.clear()
                    adapter.allCustomerInfo += customerList
                    adapter.allCustomerInfo += adapter.newCustomerList
                    autoCreateProjectName()
                    adapter.notifyDataSetChanged()
                }
            }

    }

    /**
     * 自动生成项目名称
     */
    private fun autoCreateProjectName(){
        // Runs at most once, since isFirstCustomer is cleared. It needs at least one customer and
        // an empty name, so a name the user already typed is kept.
        if (adapter.isFirstCustomer && adapter.allCustomerInfo.size>0 && adapter.projectInfo.projectName.isNullOrEmpty()){
            adapter.isFirstCustomer=false
            val customerName = adapter.allCustomerInfo[0].name
            // Dashes are removed from the whole string, customer name included. For example,
            // customer "Acme" with suffix "A-B" gives "AcmeAB".
            adapter.projectInfo.projectName = "${customerName}${adapter.typeOrIdentity}".replace("-","")
            adapter.changeHeader(2)
        }
    }
}
