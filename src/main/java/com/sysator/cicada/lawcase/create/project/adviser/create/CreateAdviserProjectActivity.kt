/*
 * Runs the screen for creating a legal-adviser project, with a CreateAdviserProjectAdapter holding
 * all form state: the chosen and new customer lists, people lists, groups, teams, custom fields,
 * the approval process and projectInfo. Intent extras seed that state in initView, and the adapter
 * is shown in a five-column grid. Presenter callbacks (scope list, whether approval is used,
 * upload results, creation) write into the adapter and then refresh either rows or the whole list.
 * onActivityResult takes the results of child screens by request code, writes them into the
 * adapter and refreshes the group or header row that shows them.
 */
package com.sysator.cicada.lawcase.create.project.adviser.create

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import com.sysator.cicada.lawcase.team.TeamBean
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.GridLayoutManager
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.exception.Http400Exception
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.ProjectCreateListBean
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
import kotlinx.android.synthetic.main.activity_create_project.*

class CreateAdviserProjectActivity : PresenterActivity<CreateAdviserProjectContract.Presenter>(),
        CreateAdviserProjectContract.View {

    // Lazily read from the intent. It is null when newInstance was called without a customer, and
    // then initView adds nothing to the customer lists.
    private val customerInfoDetailsBean by lazy { intent.getParcelableExtra<CustomerInfoDetailsBean>(KEY_CUSTOMER_INFO) }
    private val projectInfo by lazy { intent.getParcelableExtra<ProjectInfos>(KEY_PROJECT_INFO) }
    // Built on first use and shared by initView, the presenter callbacks and onActivityResult, so
    // all of them edit the same form state.
    private val adapter by lazy { CreateAdviserAdapter(this, presenter) }
    private val gestureDetectorHolder by lazy { GestureDetectorHolder(this) }
    override fun getContentViewLayoutId(): Int = R.layout.activity_create_project
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Because of the short-circuiting &&, the normal touch dispatch runs only when the gesture
        // holder returns true. Otherwise the event stops here and false is returned.
        return gestureDetectorHolder.dispatchMotionEvent(ev, iftActionLeft, iftActionRight) && super.dispatchTouchEvent(ev)
    }

    override fun createPresenter(): CreateAdviserProjectContract.Presenter = CreateAdviserProjectPresenter(this, CreateAdviserProjectModule())

    // Finds the entry with indexOf, which relies on FileBean equality, then swaps in the updated
    // bean and refreshes child row i of group 10. A file that is not in the list is ignored.
    override fun showUploadFailed(it: FileBean) {
        val i = adapter.projectInfo.files.indexOf(it)
        if (i >= 0) {
            adapter.projectInfo.files[i] = it
            adapter.changeChild(10, i)
        }
    }

    override fun handleUploadFile(it: FileBean) {
        adapter.handleUploadFile(it)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the adapter's service connection when the screen is destroyed.
        unbindService(adapter.connection)
    }

    override fun initView() {
        iftTitle.text = "新建法律顾问项目"
        iftActionLeft.apply {
            setIcon(0, 14, getString(R.string.icon_close))
            singleClick {
                onBackPressed()
            }
        }
        // A passed-in customer goes into both the full list and the chosen list. Chosen customers
        // must lead allCustomerInfo, because the edit branch offsets newCustomerList by the chosen
        // count.
        customerInfoDetailsBean?.let { adapter.allCustomerInfo.add(it) }
        customerInfoDetailsBean?.let { adapter.choiceCustomerInfos.add(it) }
        // When project info is passed in, its category and category name are set in the adapter up
        // front and hasInitCategory is marked.
        if (projectInfo != null) {
            adapter.hasInitCategory = true
            adapter.projectInfo.projectCategory = projectInfo?.projectCategory.toString()
            adapter.typeOrIdentity = projectInfo?.categoryName.toString()
        }


        recyclerView.apply {
            isNestedScrollingEnabled = false
            // Five spans per row. The decorations add 14dp at the start and end, 51.7dp between
            // columns and 20dp between rows.
            layoutManager = GridLayoutManager(this@CreateAdviserProjectActivity, 5)

            addItemDecoration(StartEndDecoration().apply {
                setStartAndEndDecoration(WindowUtils.dip2Px(14F))
            })

            addItemDecoration(SpanDecoration().apply {
                setSpanSize(5)
                setStartAndEndDecoration(WindowUtils.dip2Px(14F))

                setHorizontalMiddleDecoration(WindowUtils.dip2Px(51.7F))
                setVerticalMiddleDecoration(WindowUtils.dip2Px(20F))
            })
            adapter = this@CreateAdviserProjectActivity.adapter
        }
    }

    // Names the project once, only while isFirstCustomer is set, at least one customer exists and
    // the name is still empty. Example: first customer "A-Co" with typeOrIdentity "Adviser" gives
    // "A-CoAdviser", and dropping hyphens makes it "ACoAdviser". The flag is cleared only when a
    // name is written, so later calls try again until the conditions hold.
    private fun autoCreateProjectName() {
        if (adapter.isFirstCustomer) {
            if (adapter.allCustomerInfo.size > 0
                    && adapter.projectInfo.projectName.isNullOrEmpty()) {
                adapter.isFirstCustomer= false
                adapter.projectInfo.projectName = (adapter.allCustomerInfo[0].name + adapter.typeOrIdentity).replace("-", "")
                adapter.changeHeader(2)
            }
        }
    }

    // Stores the scope list, resets scope and role to index 0, tries the automatic name and then
    // redraws the whole list.
    override fun showProjectScope(t: ProjectCreateListBean) {
        adapter.scopeList = t
        adapter.updateScopeAndRole(0)
        autoCreateProjectName()
        adapter.notifyDataSetChanged()
    }

    // Whether approval is used changes which rows exist, so the whole list is redrawn.
    override fun showUseApproval(useApproval: Boolean) {
        adapter.hasApprove = useApproval
        adapter.notifyDataSetChanged()
    }

    override fun showApprovalCreated(id: String) {
        if (id.isNotEmpty()) {
            ToastUtils.showToast("项目申请成功", true)
            // The caller receives the new project id and name, with an empty string if the name is
            // null. An empty id means the request went to approval, so no result is set.
            setResult(RESULT_OK, Intent().putExtra("projectId", id).putExtra("projectName", adapter.projectInfo.projectName ?: ""))
        } else {
            ToastUtils.showToast("立项申请已提交", true)
        }
        // Both branches leave through onBackPressed, which also hides the keyboard. In the success
        // case the result is set before the screen finishes.
        onBackPressed()
    }

    // A 400 error with code 90015 shows the server's message as a toast. Every error, this one
    // included, still goes on to the base handling.
    override fun showError(t: Throwable?) {
        when (t) {
            is Http400Exception -> {
                when (t.code) {
                    90015 -> {
                        ToastUtils.showToast(t.errorMessage)
                    }
                }
            }
        }
        super.showError(t)
    }

    // Hides the soft keyboard before leaving. The close icon and showApprovalCreated also leave
    // through here.
    override fun onBackPressed() {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(window.decorView.windowToken, 0)
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The camera branch comes before the data == null return below, so a camera result that
        // carries no Intent data is still uploaded.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            adapter.file?.let { file ->
                val csaveFile = PictureUtils.checkFile(this@CreateAdviserProjectActivity, file)
                presenter.onUploadFile(arrayListOf(FileBean(name = csaveFile.name, md5 = csaveFile.path, filePath = csaveFile.path, size = csaveFile.length().toString(), groupId = adapter.approvalProcessBean.id,
                        fileType = FileUtils.getSuffix(csaveFile), uploadInfo = FileBean.UploadInfo(imgPath = csaveFile.path))))
                if (csaveFile != file) {
                    file.delete()
                    adapter.file = csaveFile
                }
            }
        }
        // Every other request code needs RESULT_OK and a non-null Intent.
        if (resultCode != RESULT_OK || data == null) return
        when (requestCode) {
            KEY_TYPE_IDENTITY -> {
                // The scope index defaults to 0 when the extra is missing.
                val type = data.getIntExtra("scope", 0)
                adapter.updateScopeAndRole(type)
            }
            // The selected teams replace the old list and the tag adapter, then header 2 is
            // redrawn.
            KEY_TEAM_AFFILIATED -> {
                val newTeams = data.getParcelableArrayListExtra<TeamBean>("selectedTeam")
                adapter.teams.clear()
                adapter.teams.addAll(newTeams)
                adapter.tagTeamAdapter.set(newTeams)
                adapter.changeHeader(2)
            }
            REQUEST_UPLOAD -> {
                val files = data.getParcelableArrayListExtra<FileBean>("files")
                presenter.onUploadFile(files)
            }
            // The old child rows are removed while the list still has its old size, then the new
            // list is inserted. This keeps the row counts in step for group 3. Groups 5 and 6
            // below use the same pattern.
            KEY_SPONSOIR -> {
                adapter.sponsor.clear()
                adapter.removeChildren(3)
                adapter.sponsor = data.getParcelableArrayListExtra("users")
                adapter.insertChildren(3)
            }
            KEY_GROUP -> {
                val newGroups = data.getParcelableArrayListExtra<GroupBean>("selectedGroup")
                adapter.groups.clear()
                adapter.groups.addAll(newGroups)
                adapter.tagAdapter.set(newGroups)
                adapter.changeHeader(4)
            }
            KEY_SOURCE_LAWYERS -> {
                adapter.sourceLawyers.clear()
                adapter.removeChildren(5)
                adapter.sourceLawyers = data.getParcelableArrayListExtra("users")
                adapter.insertChildren(5)
            }
            KEY_MEMBER -> {
                adapter.member.clear()
                adapter.removeChildren(6)
                adapter.member = data.getParcelableArrayListExtra("users")
                adapter.insertChildren(6)
            }
            KEY_DESCRIBE -> {
                adapter.projectInfo.description = data.getStringExtra("description")
                adapter.changeHeader(7)
            }
            // When is_change is true, the field at position replaces the old one (position
            // defaults to 0). Otherwise the field is appended. Group 8 is redrawn either way.
            KEY_CUSTOM_FIELDS -> {
                val customFieldBean = data.getParcelableExtra<CustomFieldBean>("CustomFieldBean")
                if (data.getBooleanExtra("is_change", false)) {
                    val int = data.getIntExtra("position", 0)
                    adapter.customFields[int] = customFieldBean
                } else {
                    adapter.customFields.add(customFieldBean)
                }
                adapter.changeGroup(8)
            }
            // The approval rows sit in group 9 when isShowAll is set, and in group 4 otherwise.
            // The same remove, replace, insert order is used.
            KEY_APPROVE -> {
                adapter.approvalProcessBean.members.clear()
                val process = data.getParcelableExtra<ApprovalProcessBean>("process")
                if (adapter.isShowAll) {
                    adapter.removeChildren(9)
                    adapter.approvalProcessBean = process
                    adapter.insertChildren(9)
                    adapter.changeHeader(9)
                } else {
                    adapter.removeChildren(4)
                    adapter.approvalProcessBean = process
                    adapter.insertChildren(4)
                    adapter.changeHeader(4)
                }
            }
            KEY_SERVICE_SCOPE -> {
                // The service range comes back under the "description" key and is shown in header
                // 4.
                adapter.projectInfo.serviceRange = data.getStringExtra("description")
                adapter.changeHeader(4)
            }
            // A created customer is appended to both newCustomerList and allCustomerInfo, so it
            // follows the chosen customers.
            KEY_CREATE_CUSTOMER -> {
                adapter.isErrorCustomerInfo = false
                val addCustomerInfo = data.getParcelableExtra<CustomerInfoDetailsBean>("customer_info")
                adapter.newCustomerList.add(addCustomerInfo)
                adapter.allCustomerInfo.add(addCustomerInfo)
                autoCreateProjectName()
                adapter.changeGroup(1)
            }
            // Example: with 2 chosen customers, editing position 3 replaces allCustomerInfo[3] and
            // newCustomerList[1]. A missing position (-1) is ignored. The position is expected to
            // point at a new customer, at or after the chosen ones.
            KEY_EDIT_CUSTOMER -> {
                val updateCustomerInfo = data.getParcelableExtra<CustomerInfoDetailsBean>("customer_info")
                val position = data.getIntExtra("position", -1)
                if (position != -1) {
                    adapter.allCustomerInfo.removeAt(position)
                    adapter.allCustomerInfo.add(position, updateCustomerInfo)
                    adapter.newCustomerList.removeAt(position - adapter.choiceCustomerInfos.size)
                    adapter.newCustomerList.add(position - adapter.choiceCustomerInfos.size, updateCustomerInfo)
                    adapter.changeChild(1, position)
                }
            }
            // Rebuilds allCustomerInfo as the new chosen customers followed by the new customers,
            // which keeps the ordering the edit branch relies on.
            KEY_CHOICE_CUSTOMER -> {
                adapter.isErrorCustomerInfo = false
                val choiceCustomer = data.getParcelableArrayListExtra<CustomerInfoDetailsBean>("customer_list")
                adapter.choiceCustomerInfos.clear()
                adapter.choiceCustomerInfos.addAll(choiceCustomer)
                adapter.allCustomerInfo.clear()
                adapter.allCustomerInfo.addAll(choiceCustomer)
                adapter.allCustomerInfo.addAll(adapter.newCustomerList)
                autoCreateProjectName()
                adapter.notifyDataSetChanged()
            }
            // The selected auto case number is stored in projectInfo and shown in header 2.
            KEY_AUTO_NUMBER -> {
                adapter.projectInfo.caseNumberInfo = data.getParcelableExtra<CaseNumberInfo>("new_select_auto_number")
                adapter.changeHeader(2)
            }
        }

    }

    // Request codes that child screens return through onActivityResult, plus the intent extra
    // keys.
    companion object {
        private const val KEY_CUSTOMER_INFO = "customerInfoDetailsBean"
        private const val KEY_PROJECT_INFO = "projectInfo"
        const val KEY_TYPE_IDENTITY = 1
        const val KEY_CUSTOMER_NATURE = 2
        const val KEY_TEAM_AFFILIATED = 3
        const val KEY_SPONSOIR = 4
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
        const val REQUEST_CAMERA = 23
        private const val KEY_GROUP_BEAN = "GROUP_BEAN"

        /**
         * Builds the launch intent. The customer and project extras are always put, even when
         * null, and the lazy reads in this activity then return null. A group bean, when given,
         * goes into its own Bundle under KEY_GROUP_BEAN.
         */
        fun newInstance(context: Context, groupBean: GroupBean? = null, bean: CustomerInfoDetailsBean? = null, infos: ProjectInfos? = null): Intent {
            return Intent(context, CreateAdviserProjectActivity::class.java).apply {
                putExtra(KEY_CUSTOMER_INFO, bean)
                putExtra(KEY_PROJECT_INFO, infos)
                if (groupBean != null) {
                    putExtras(Bundle().apply {
                        putParcelable(KEY_GROUP_BEAN, groupBean)
                    })
                }
            }
        }
    }

}
