/*
 * Drives a grouped RecyclerView form for creating a project whose scope is preset to "3". Each
 * group index maps to a header layout, optional child rows and, for groups 1 and 8, a footer, and
 * the layout resource id doubles as the view type. Two flags, isShowAll and hasApprove, set how
 * many groups exist and which layout each index shows, so every index-based lookup here must
 * change together. Click handlers open selection screens with request codes, but this class never
 * reads their results, so whatever receives them has to update the public lists or projectInfo and
 * refresh the adapter. Submitting runs checkProject, which marks the first failing header or
 * copies the lists into projectInfo for the presenter or ConflictActivity, and attaching or
 * detaching the adapter binds or unbinds OptionsUploadService so handleUploadFile can reach its
 * binder.
 */
package com.sysator.cicada.lawcase.create.project.adviser.create

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.os.Environment
import android.os.IBinder
import android.provider.MediaStore
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Button

import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.ShadowDrawableHelper
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.lawcase.MyGroupAdapter
import com.sysator.cicada.lawcase.MyTeamTagAdapter
import com.sysator.cicada.lawcase.create.ScopeAndRoleActivity
import com.sysator.cicada.lawcase.create.project.CustomFieldBean
import com.sysator.cicada.lawcase.create.project.CustomerInfoDetailsBean
import com.sysator.cicada.lawcase.create.project.conflict.ConflictActivity
import com.sysator.cicada.lawcase.create.project.customer.choice.ChoiceCustomerActivity
import com.sysator.cicada.lawcase.create.project.customer.create.CreateOrEditCustomerActivity
import com.sysator.cicada.lawcase.create.project.customfields.CustomFieldsActivity
import com.sysator.cicada.lawcase.group.select.GroupActivity
import com.sysator.cicada.lawcase.group.select.GroupBean
import com.sysator.cicada.lawcase.team.TeamActivity
import com.sysator.cicada.lawcase.team.TeamBean
import com.sysator.cicada.member.Params
import com.sysator.cicada.member.list.ProjectMemberActivity
import com.sysator.cicada.member.show.ProjectMemberNoOperationActivity
import com.sysator.cicada.project.description.DescriptionActivity
import com.sysator.cicada.task.upload.OptionsUploadService
import com.sysator.cicada.tools.approval.create.ProjectCreateTempBean
import com.sysator.cicada.tools.approval.process.ApprovalProcessActivity
import com.sysator.cicada.tools.approval.process.ApprovalProcessBean
import com.sysator.cicada.tools.calculator.getUriForFile
import com.sysator.cicada.tools.finance.autonumber.ChoiceAutoNumberActivity
import com.sysator.cicada.utils.FileUtils
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.utils.glide.loadFileIcon
import com.sysator.cicada.view.TagLayout.TagLayout
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.getKeyString
import com.sysator.cicada.singleClick

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

/**
 * The activity is used for binding the upload service, reading the current focus and starting the
 * camera, while the click handlers cast mContext from the base adapter to BaseActivity, so the
 * context given to the base must be one or those taps throw ClassCastException.
 */
class CreateAdviserAdapter(val activity: Activity,
                           val presenter: CreateAdviserProjectContract.Presenter) : GroupedRecyclerViewAdapter(activity) {

    /**
     * Assigned only in onServiceConnected, so calling handleUploadFile before the service connects
     * throws UninitializedPropertyAccessException.
     */
    lateinit var binder: OptionsUploadService.OptionsBinder
    // 拍照上传
    var file: File? = null
    /**
     * While true, updateScopeAndRole returns without changing anything; tapping the business type
     * key resets it to false before opening the scope screen, and no code in this class sets it to
     * true.
     */
    var hasInitCategory: Boolean = false

    // 展开收起全部信息
    var isShowAll = false
    // 是否审批
    var hasApprove = true
    // 分项错误记录
    var isErrorTypeOrIdentity = false
    /**
     * Each error flag is set by checkProject when its check fails and is read through getKeyString
     * in both onViewHolderCreated and onBindHeaderViewHolder to mark the key; the type, team and
     * approval flags are cleared by tapping their fields, while the customer, name and sponsor
     * flags are not reset anywhere in this class.
     */
    var isErrorCustomerInfo = false
    var isErrorProjectName = false
    var isErrorTeamAffiliated = false
    var isErrorSponsor = false
    var isErrorApprove = false
    // 业务类型列表
    var scopeList: ProjectCreateListBean? = null
    // 审批列表
    var approvalProcessBean = ApprovalProcessBean()
    //客户
    val allCustomerInfo = arrayListOf<CustomerInfoDetailsBean>()
    var isFirstCustomer = true
    //已有客户
    val choiceCustomerInfos = arrayListOf<CustomerInfoDetailsBean>()
    //新增客户
    val newCustomerList = arrayListOf<CustomerInfoDetailsBean>()
    //自定义字段
    val customFields = arrayListOf<CustomFieldBean>()
    // 所属团队
    val teams = arrayListOf<TeamBean>()
    // 类别或经办
    var typeOrIdentity = ""
    // 分组
    val groups = arrayListOf<GroupBean>()
    /**
     * Lazy, so the instance is built on first use after the base constructor has set mContext; the
     * same instance is assigned to the grouping TagLayout on every create and bind of the expanded
     * details header.
     */
    val tagAdapter: MyGroupAdapter by lazy { MyGroupAdapter(mContext) }
    /**
     * Assigned to the team TagLayout in header 2 on create and bind; it is only displayed, since
     * checkProject reads the teams list and not this adapter.
     */
    val tagTeamAdapter: MyTeamTagAdapter by lazy { MyTeamTagAdapter(mContext) }

    /**
     * Defaults for a new project: priority "0" binds as the first, dark gray priority label, and
     * visibleRange left unset binds as team-visible because only the value "2" selects the
     * project-member label.
     */
    var projectInfo = ProjectCreateTempBean().apply {
        this.projectScope = "3"
        this.projectScopeName = "法律顾问项目"
        this.priority = "0"
    }
    // 案源律师
    var sourceLawyers: ArrayList<MemberBean> = arrayListOf()
    // 项目主办
    var sponsor = arrayListOf(MemberBean().apply {
        // Both sponsor and member start with one MemberBean copied from the current session, so a
        // fresh form already shows the user as sponsor and member and the sponsor check in
        // checkProject passes without any selection.
        id = SessionProvider.get().userId
        username = SessionProvider.get().userName
        avatar = SessionProvider.get().avatar
        colorFlag = SessionProvider.get().colorFlag
    })
    // 项目成员
    var member = arrayListOf(MemberBean().apply {
        id = SessionProvider.get().userId
        username = SessionProvider.get().userName
        avatar = SessionProvider.get().avatar
        colorFlag = SessionProvider.get().colorFlag
    })


    /**
     * Bound with BIND_AUTO_CREATE in onAttachedToRecyclerView and unbound in
     * onDetachedFromRecyclerView; a disconnection leaves binder holding its last value.
     */
    val connection = object : ServiceConnection {

        override fun onServiceDisconnected(name: ComponentName?) {

        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The cast requires the service to return an OptionsUploadService.OptionsBinder; any
            // other IBinder type throws ClassCastException here.
            binder = service as OptionsUploadService.OptionsBinder
        }

    }

    /**
     * Applies the category at scopePosition from scopeList.counsel: its id goes to
     * projectInfo.projectCategory, its name to typeOrIdentity, and header 0 is redrawn. Nothing
     * happens while hasInitCategory is true or before scopeList is set; a null counsel list sets
     * both values to null and "", and a position outside the list throws
     * IndexOutOfBoundsException. For example, position 1 with two counsel entries stores the
     * second entry's id and name.
     */
    fun updateScopeAndRole(scopePosition: Int) {
        if (hasInitCategory) {
            return
        }
        scopeList?.let {
            val bean = it.counsel?.get(scopePosition)
            projectInfo.projectCategory = bean?.id
            typeOrIdentity = if (bean == null) "" else bean.name.toString()
            changeHeader(0)
        }
    }

    /**
     * The service is bound before delegating to the base adapter, and the span lookup needs a
     * GridLayoutManager already set on the RecyclerView, otherwise the cast throws; returning 5
     * for full rows fills the whole width only when the grid has five spans.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        activity.bindService(Intent(activity, OptionsUploadService::class.java), connection, Context.BIND_AUTO_CREATE)
        super.onAttachedToRecyclerView(recyclerView)
        (recyclerView.layoutManager as GridLayoutManager).spanSizeLookup =
                object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // Member avatar rows take one span each and every other row takes five, so
                        // with five spans seven sponsors lay out as a row of five followed by a
                        // row of two.
                        return if (getItemViewType(position) == R.layout.item_project_perfect_member) 1 else 5
                    }
                }
    }

    /**
     * Unbinding pairs with the bind in onAttachedToRecyclerView; unbinding a connection that was
     * never bound makes unbindService throw IllegalArgumentException.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        activity.unbindService(connection)
    }

    /**
     * Collapsed with approval gives groups 0 to 6: type, customers, name and team, sponsor,
     * approval, toggle, submit; without approval the approval group drops, so the toggle and
     * submit move to 4 and 5. Expanded adds details at 4, source lawyers at 5, members at 6,
     * description at 7 and a spacer holding custom fields at 8, then approval, attachments, toggle
     * and submit at 9 to 12 for 13 groups, or toggle, spacer and submit at 9 to 11 for 12 groups
     * without approval.
     */
    override fun getGroupCount(): Int {
        return if (isShowAll) {
            if (hasApprove) 13 else 12
        } else {
            if (hasApprove) 7 else 6
        }
    }

    /**
     * Runs once per new holder, so listeners set here are reused whenever the holder is rebound,
     * and the handlers read adapter fields at click time. Values that can change are written again
     * in onBindHeaderViewHolder, which is why some text is set in both places.
     */
    override fun onViewHolderCreated(holder: CacheViewHolder, viewType: Int) {
        when (viewType) {
            R.layout.create_project_header_item_1 -> {
                holder.containerView?.apply {
                    findViewById<View>(R.id.divider1).visibility = View.GONE
                    findViewById<Group>(R.id.groupCauseAction).visibility = View.GONE
                    findViewById<TextView>(R.id.txtTypeIdentityKey).apply {
                        // Creation uses the flag value of that moment; later changes reach this
                        // key through changeHeader(0) and the bind method.
                        text = getKeyString("业务类型*", isErrorTypeOrIdentity)
                        singleClick {
                            isErrorTypeOrIdentity = false
                            // Resetting hasInitCategory lets a later updateScopeAndRole call apply
                            // the chosen category; the scope screen receives the scope, the
                            // counsel list and the current category and role under request code 1,
                            // and changeHeader(0) then redraws the key without the error mark.
                            hasInitCategory = false
                            (mContext as BaseActivity).startActivityWithTransition(
                                    ScopeAndRoleActivity.open(mContext, projectInfo.projectScope ?: "", scopeList?.counsel,
                                            projectInfo.projectCategory, projectInfo.roleId), 1)
                            changeHeader(0)
                        }
                    }
                    findViewById<TextView>(R.id.txtTypeIdentityValue).apply {
                        text = typeOrIdentity
                    }
                }
            }
            R.layout.create_project_header_customer -> {
                holder.containerView?.apply {
                    findViewById<TextView>(R.id.txtCustomerTitle).apply {
                        text = getKeyString("客户信息*", isErrorCustomerInfo)
                    }
                }
            }
            R.layout.create_project_header_item_2 -> {
                holder.containerView?.apply {
                    findViewById<TextView>(R.id.txtProjectNameKey).apply {
                        text = getKeyString("项目名称*", isErrorProjectName)
                    }
                    findViewById<EditText>(R.id.editProjectNameValue).apply {
                        setText(projectInfo.projectName)
                        singleClick {
                            visibility = View.VISIBLE
                        }
                        // The watcher is added once per holder and keeps projectInfo.projectName
                        // equal to the trimmed text; binding calls setText, which also runs it and
                        // writes the same trimmed value back.
                        addTextChangedListener(object : TextWatcherAdapter() {
                            override fun afterTextChanged(s: Editable) {
                                projectInfo.projectName = s.toString().trim()
                            }
                        })
                        onFocusChangeListener = object : View.OnFocusChangeListener {
                            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                                // The name is written to projectInfo, trimmed, as it is typed and
                                // when the field loses focus.
                                if (!hasFocus) {
                                    val value = (v as EditText).editableText.toString()
                                    projectInfo.projectName = value.trim()
                                }
                            }

                        }
                    }
                    findViewById<TextView>(R.id.txtProjectNumberKey).apply {
                        // Opens number selection under request code 21 with the fixed scope "3",
                        // the session firm id and the current caseNumberInfo; after binding the
                        // header shows caseNumberInfo.content, or nothing when it is null.
                        singleClick {
                            (mContext as BaseActivity).startActivityWithTransition(
                                    ChoiceAutoNumberActivity.newInstance(mContext, "3", SessionProvider.get().lawFirmId, projectInfo.caseNumberInfo),
                                    21)
                        }
                    }
                    findViewById<TextView>(R.id.txtTeamAffiliatedKey).apply {
                        text = getKeyString("所属团队*", isErrorTeamAffiliated)
                    }
                    findViewById<TagLayout>(R.id.txtTeamAffiliateValue).apply {
                        adapter = tagTeamAdapter
                        orientation = 2
                    }
                    // Uses startActivityForResult directly rather than the transition helper, with
                    // request code 3 and the current teams list.
                    findViewById<LinearLayout>(R.id.layoutTeamAffiliate).singleClick {
                        isErrorTeamAffiliated = false
                        (mContext as BaseActivity).startActivityForResult(TeamActivity.newIntent(mContext, "", teams),
                                3)
                    }
                }
            }
            R.layout.create_project_header_item_3 -> {
                holder.containerView?.apply {
                    findViewById<TextView>(R.id.txtProjectSponsorshipKey).apply {
                        text = getKeyString("项目主办*", isErrorSponsor)
                    }
                }
                // The whole sponsor header row is the tap target: it opens member selection with
                // type 1 and the current sponsor list under request code 4.
                holder.itemView.singleClick {
                    (mContext as BaseActivity).startActivityWithTransition(
                            ProjectMemberActivity.open(mContext, Params(title = "设置主办", type = 1, selectedMember = sponsor)), 4)
                }
            }
            R.layout.create_project_header_item_4_1 -> {
                holder.containerView?.apply {
                    findViewById<View>(R.id.viewSpaceTop).visibility = View.VISIBLE
                    findViewById<View>(R.id.divider_4_0).visibility = View.GONE

                    findViewById<TextView>(R.id.txtSignDateValue).apply {
                        // Dates are kept as yyyy-MM-dd and shown with dots, so yyyy-MM-dd becomes
                        // yyyy.MM.dd; a null date shows as empty text.
                        text = projectInfo.startTime?.replace("-", ".")
                    }
                    // Tapping either date key opens setServiceTime: true edits startTime and false
                    // edits endTime.
                    findViewById<TextView>(R.id.txtSignDateKey).singleClick { setServiceTime(true) }

                    findViewById<TextView>(R.id.txtClosingDateValue).apply {
                        text = projectInfo.endTime?.replace("-", ".")
                    }
                    findViewById<TextView>(R.id.txtClosingDateKey).singleClick { setServiceTime(false) }

                    findViewById<TagLayout>(R.id.layoutTagValue).apply {
                        adapter = tagAdapter
                        orientation = 2
                    }
                    findViewById<LinearLayout>(R.id.clProjectGrouping).singleClick {
                        (mContext as BaseActivity).startActivityWithTransition(
                                GroupActivity.newIntent(mContext, groups), 5)
                    }
                    // Only "2" is the project-member setting; any other value, null included,
                    // shows team-visible.
                    findViewById<TextView>(R.id.txtProjectAuthorityValue).text =
                            if ("2" == projectInfo.visibleRange) {
                                "项目成员可见"
                            } else {
                                "团队成员可见"
                            }

                    findViewById<TextView>(R.id.txtProjectAuthorityKey).singleClick {
                        val titles = arrayOf("团队成员可见", "项目成员可见")
                        AlertDialog.Builder(mContext).setItems(titles) { _, which ->
                            projectInfo.visibleRange = (which + 1).toString()
                            findViewById<TextView>(R.id.txtProjectAuthorityValue).text = titles[which]
                        }.show()
                    }
                    findViewById<LinearLayout>(R.id.layoutPriorityValue).setOnClickListener {
                        val titles = arrayOf("普通", "紧急", "非常紧急")
                        AlertDialog.Builder(mContext).setItems(titles) { _, which ->
                            projectInfo.priority = which.toString()
                            findViewById<TextView>(R.id.txtPriorityValue).apply {
                                when (which) {
                                    0 -> {
                                        setTextColor(ContextCompat.getColor(mContext, R.color.colorDarkGray))
                                        text = "普通"
                                    }
                                    1 -> {
                                        setTextColor(ContextCompat.getColor(mContext, R.color.colorWarning))
                                        text = "紧急"
                                    }
                                    else -> {
                                        setTextColor(ContextCompat.getColor(mContext, R.color.colorError))
                                        text = "非常紧急"
                                    }
                                }
                            }
                        }.show()
                    }
                    // The current serviceRange, or "" when null, is passed with a title and hint
                    // under request code 17; binding shows projectInfo.serviceRange in
                    // txtScopeServiceValue.
                    findViewById<TextView>(R.id.txtScopeServiceKey).singleClick {
                        // 打开服务范围
                        (mContext as BaseActivity).startActivityWithTransition(
                                DescriptionActivity.open(mContext, projectInfo.serviceRange ?: "", "服务范围", "请添加服务范围"),
                                17)
                    }
                    //邮箱
                    findViewById<EditText>(R.id.editMailboxValue).apply {
                        singleClick {
                            visibility = View.VISIBLE
                            isEnabled = true
                            isFocusable = true
                        }
                        // These two fields have no text watcher, so projectInfo.email and
                        // projectInfo.address change only when focus leaves them; binding writes
                        // the stored values back into the fields with setText.
                        onFocusChangeListener = object : View.OnFocusChangeListener{
                            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                                if(!hasFocus){
                                    val emailStrings = (v as EditText).editableText.toString()
                                    projectInfo.email = emailStrings.trim()
                                }
                            }
                        }
                    }
                    //详细地址
                    findViewById<EditText>(R.id.editAddressValue).apply {
                        singleClick {
                            visibility = View.VISIBLE
                            isEnabled = true
                            isFocusable = true
                        }
                        onFocusChangeListener = object : View.OnFocusChangeListener{
                            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                                if(!hasFocus){
                                    val addressValue = (v as EditText).editableText.toString()
                                    projectInfo.address = addressValue.trim()
                                }
                            }

                        }
                    }

                }
            }
            R.layout.create_project_header_item_5 -> {
                // Source lawyer selection uses type 7 and request code 6 and starts from the
                // current sourceLawyers; this header exists only at group 5 of the expanded form.
                holder.itemView.singleClick {
                    (mContext as BaseActivity).startActivityWithTransition(
                        ProjectMemberActivity.open(mContext, Params(title = "设置案源律师", type = 7, selectedMember = sourceLawyers)), 6)
                }
            }
            R.layout.create_project_header_item_6 -> {
                // Member selection uses type 2 and request code 7 with the current member list.
                holder.itemView.singleClick {
                    (mContext as BaseActivity).startActivityWithTransition(
                            ProjectMemberActivity.open(mContext, Params(title = "设置成员", type = 2, selectedMember = member)), 7)
                }
            }
            R.layout.create_project_header_item_7 -> {
                // Description editing passes projectInfo.description under request code 8; the
                // value itself is shown by the bind method.
                holder.containerView?.findViewById<TextView>(R.id.txtProjectDescriptionKey)?.singleClick {
                    (mContext as BaseActivity).startActivityWithTransition(
                            DescriptionActivity.open(mContext, projectInfo.description), 8)
                }
            }
            R.layout.create_project_header_item_8 -> {
                holder.apply {
                    containerView?.findViewById<IconFontTextView>(R.id.iftOpenOrCloseAllInfo)?.apply {
                        // Creation sets the text and arrow from isShowAll at the time the holder
                        // is made; the bind method sets them again for reused holders.
                        text = if (isShowAll) "  收起全部信息" else "  展开全部信息"
                        setIcon(0, 14, if (isShowAll) R.string.icon_title_drag_up else R.string.icon_title_dropdown)
                    }
                    itemView.singleClick {
                        // Flipping isShowAll changes the group count and what each index means, so
                        // a full notifyDataSetChanged is needed; position-based change calls would
                        // target the wrong rows.
                        isShowAll = !isShowAll
                        notifyDataSetChanged()
                    }
                }
            }
            R.layout.create_project_header_item_9 -> {
                holder.containerView?.apply {
                    findViewById<Button>(R.id.btnSubmit).singleClick {
                        // Clearing focus lets a field that is still being edited commit its value.
                        activity.currentFocus?.clearFocus()
                        // checkProject returns true on the first failed check, after showing a
                        // toast and marking the header; on success it has already filled
                        // projectInfo's id lists, so onSubmit receives the assembled object.
                        if(checkProject(false)){
                            return@singleClick
                        }
                        presenter.onSubmit(projectInfo)
                    }
                    findViewById<Button>(R.id.btnRetrieval).singleClick {
                        // The conflict check needs only a customer, since checkProject skips every
                        // other check when isRetrieval is true; it still fills projectInfo before
                        // ConflictActivity is opened with it and its scope, without a request
                        // code.
                        if(checkProject(true)){
                            return@singleClick
                        }
                        (mContext as BaseActivity).startActivityWithTransition(
                                ConflictActivity.newInstance(mContext, projectInfo,
                                        projectInfo.projectScope))
                    }
                }
            }
            R.layout.create_project_header_item_appprove -> {
                holder.containerView?.apply {
                    findViewById<TextView>(R.id.txtApprovalKey).apply {
                        text = getKeyString("审批*", isErrorApprove)
                        singleClick {
                            isErrorApprove = false
                            // The approval header sits at group 9 when expanded and group 4 when
                            // collapsed, so the redraw index follows isShowAll; the process screen
                            // gets the current process id under request code 16.
                            changeHeader(if (isShowAll) 9 else 4)
                            (mContext as BaseActivity).startActivityWithTransition(
                                    ApprovalProcessActivity.open(mContext, approvalProcessBean.id, 1,
                                    ""),
                                    16)
                        }
                    }
                }
            }
            R.layout.header_edit_contract_options_create_litigation -> {
                holder.containerView?.findViewById<TextView>(R.id.txtFileKey)?.singleClick {
                    // Tapping the attachment key starts the camera through takePicture, which
                    // keeps the photo's path in the file field.
                    takePicture()
                }
            }
            R.layout.item_comment_option_upload -> {
                holder.containerView?.apply {
                    findViewById<TextView>(R.id.txtName).paint?.isFakeBoldText = true
                    findViewById<IconFontTextView>(R.id.iftDelete).setOnClickListener {
                        // The tag holds the child position written during the last bind, so the
                        // removed entry matches the row as shown; the entry leaves both
                        // projectInfo.files and the base adapter's group 10 before the full
                        // refresh.
                        val index = holder.itemView.tag as Int
                        projectInfo.files.removeAt(index)
                        removeChild(10, index)
                        notifyDataSetChanged()
                    }
                }
            }
            R.layout.create_project_child_customer -> {
                holder.containerView?.apply {
                    findViewById<IconFontTextView>(R.id.iftCustomerDelete).apply {
                        text = ""
                        setIcon(0, 11, R.string.icon_delete)
                    }
                    findViewById<TextView>(R.id.textCustomerNameTitle).apply {
                        text = getKeyString("客户信息*", false)
                    }
                }
            }
            R.layout.create_project_footer_add_customer -> {
                holder.containerView?.apply {
                    val btnAddCustomer = findViewById<IconFontTextView>(R.id.iftAddCustomers)
                    btnAddCustomer.apply {
                        text = "   增加客户"
                        setIcon(0, 14, R.string.icon_add)
                        background = ShadowDrawableHelper.allRadiusDrawable(mContext, background)
                        // New customers open the customer editor in create mode under request code
                        // 18; choosing existing ones passes choiceCustomerInfos under request code
                        // 20.
                        singleClick {
                            (mContext as BaseActivity).startActivityWithTransition(
                                CreateOrEditCustomerActivity.newIntent(mContext, true),
                                18)

                        }
                    }
                    val btnDeleteCustomer = findViewById<IconFontTextView>(R.id.iftChoiceCustomers)
                    btnDeleteCustomer.apply {
                        text = "   选择客户"
                        setIcon(0, 14, R.string.icon_link_options)
                        background = ShadowDrawableHelper.allRadiusDrawable(mContext, background)
                        singleClick {
                            (mContext as BaseActivity).startActivityWithTransition(
                                ChoiceCustomerActivity.newIntent(mContext,choiceCustomerInfos),
                                20)
                        }
                    }

                }

            }
            R.layout.create_project_footer_add__custom_fields -> {
                holder.containerView?.apply {
                    val btnAddCustom = findViewById<IconFontTextView>(R.id.iftAddCustomFields)
                    btnAddCustom.apply {
                        text = "  ${mContext.getString(R.string.project_add_custom_fields)}"
                        setIcon(0, 14, R.string.icon_add)
                        // Adds a field through CustomFieldsActivity in create mode under request
                        // code 9; starting an activity does not block, so the refresh right after
                        // it runs before that screen returns.
                        singleClick {
                            (mContext as BaseActivity).startActivityWithTransition(
                                CustomFieldsActivity.newInstance(mContext, false),
                                9
                            )
                            notifyDataSetChanged()
                        }
                    }
                    val btnDelete = findViewById<IconFontTextView>(R.id.iftDeleteCustomFields)
                    btnDelete.apply {
                        text = ""
                        setIcon(0, 14, R.string.icon_delete)
                        singleClick {
                            // Deletes the last custom field: with three fields the index is 2,
                            // removed from customFields and from group 8's children. The footer
                            // hides this button whenever the list is empty, so this handler is not
                            // reached with an index of -1.
                            val customFieldsSize = customFields.size - 1
                            customFields.removeAt(customFieldsSize)
                            removeChild(8, customFieldsSize)
                            notifyDataSetChanged()
                        }
                    }

                }
            }
        }
    }

    /**
     * Validates in a fixed order of business type, customer, project name, team, sponsor and
     * approval, stopping at the first failure with a toast, the matching error flag and a redraw
     * of the header showing it, then returning true. With isRetrieval true only the customer check
     * runs. When nothing fails it rebuilds projectInfo's lists from the adapter state and returns
     * false, so the result reads as "has an error".
     */
    private fun checkProject(isRetrieval: Boolean): Boolean {
        if(!isRetrieval){
            if(projectInfo.projectCategory.isNullOrEmpty()){
                ToastUtils.showToast("请输入业务类型")
                isErrorTypeOrIdentity = true
                changeHeader(0)
                return true
            }
        }

        if (allCustomerInfo.isEmpty()) {
            ToastUtils.showToast("请创建或者选择客户")
            isErrorCustomerInfo = true
            // Customers are listed under group 1, so that header is redrawn to show the mark.
            changeHeader(1)
            return true
        }

        if(!isRetrieval){
            if(projectInfo.projectName.isNullOrEmpty()){
                ToastUtils.showToast("请输入项目名称")
                isErrorProjectName = true
                changeHeader(2)
                return true
            }
        }

        if(!isRetrieval){
            if(teams.isEmpty()){
                ToastUtils.showToast("请选择所属团队")
                isErrorTeamAffiliated = true
                // The team field lives in the header 2 layout together with the project name, so
                // both errors redraw group 2.
                changeHeader(2)
                return true
            }
        }

        if(!isRetrieval){
            if(sponsor.isEmpty()){
                ToastUtils.showToast("请选择项目主办")
                isErrorSponsor = true
                changeHeader(3)
                return true
            }
        }
        if(!isRetrieval){
            // A process is required only while hasApprove is true; without it, processId below is
            // copied from whatever approvalProcessBean.id holds, possibly null.
            if(hasApprove && approvalProcessBean.id.isNullOrEmpty()){
                isErrorApprove = true
                if (isShowAll) {
                    changeHeader(9)
                } else {
                    changeHeader(4)
                }
                ToastUtils.showToast("请选择审批流程")
                return true
            }
        }

        projectInfo.operation = 1
        // Every list is cleared before being refilled, so repeated calls, such as a conflict check
        // followed by a submit, never duplicate ids; teams A and B give projectInfo.teams [A.id,
        // B.id] each time.
        projectInfo.teams.clear()
        teams.forEach {
            projectInfo.teams.add(it.id)
        }
        projectInfo.group.clear()
        groups.forEach {
            // A group without an id contributes "" rather than being skipped, so the list keeps
            // one entry per selected group; existing customers follow the same rule below.
            projectInfo.group.add(it.id ?: "")
        }
        projectInfo.mainMemberList.clear()
        sponsor.forEach {
            projectInfo.mainMemberList.add(it.id)
        }

        projectInfo.sourceLawyerList.clear()
        sourceLawyers.forEach {
            projectInfo.sourceLawyerList.add(it.id)
        }

        projectInfo.proMembersList.clear()
        member.forEach {
            projectInfo.proMembersList.add(it.id)
        }

        projectInfo.processId = approvalProcessBean.id

        // Only fileId values are sent, one per attached file, in the order of projectInfo.files.
        projectInfo.fileList.clear()
        projectInfo.files.forEach {
            projectInfo.fileList.add(it.fileId)
        }
        projectInfo.customerInfos.newCustomerList.clear()
        // New customers are copied as full beans, while chosen existing customers are sent only as
        // ids.
        projectInfo.customerInfos.newCustomerList.addAll(newCustomerList)

        projectInfo.customerInfos.existCustomerIds.clear()
        choiceCustomerInfos.forEach {
            projectInfo.customerInfos.existCustomerIds.add(it.id?:"")
        }
        projectInfo.customInfos.clear()
        projectInfo.customInfos.addAll(customFields)
        return false
    }

    /**
     * Needs the service connection to have set binder first; rows in group 10 render each
     * projectInfo.files entry from its uploadInfo state and progress.
     */
    fun handleUploadFile(file: FileBean) {
        binder.start(file)
    }

    /**
     * Every group has a header, so each group index needs an entry in getHeaderViewType.
     */
    override fun hasHeader(groupPosition: Int): Boolean {
        return true
    }

    /**
     * Layout ids serve directly as view types for headers, children and footers alike, so a layout
     * is inflated straight from its view type without a lookup table.
     */
    override fun getHeaderLayout(viewType: Int): Int {
        return viewType
    }

    /**
     * Picks the header layout for an index under the current flags; only indexes 4, 5, 6, 9, 10
     * and 11 depend on them. Collapsed with approval, 4 is approval, 5 the toggle and 6 submit;
     * collapsed without, 4 is the toggle and 5 submit. Expanded, 4 to 6 are details, source
     * lawyers and members, and 9 to 11 hold approval, attachments and toggle, or toggle, spacer
     * and submit without approval.
     */
    override fun getHeaderViewType(groupPosition: Int): Int {
        return when (groupPosition) {
            0 -> {
                R.layout.create_project_header_item_1
            }
            1 -> {
                R.layout.create_project_header_customer
            }
            2 -> {
                R.layout.create_project_header_item_2
            }
            3 -> {
                R.layout.create_project_header_item_3
            }
            4 -> {
                if (isShowAll) R.layout.create_project_header_item_4_1 else
                    if (hasApprove) R.layout.create_project_header_item_appprove else
                        R.layout.create_project_header_item_8
            }
            5 -> {
                if (isShowAll) R.layout.create_project_header_item_5 else
                    if (hasApprove) R.layout.create_project_header_item_8 else
                        R.layout.create_project_header_item_9
            }
            6 -> {
                if (isShowAll) R.layout.create_project_header_item_6 else
                    if (hasApprove) R.layout.create_project_header_item_9 else
                        0
            }
            7 -> {
                R.layout.create_project_header_item_7
            }
            8 -> {
                R.layout.create_project_header_item_space
            }
            9 -> {
                if (hasApprove) R.layout.create_project_header_item_appprove else
                    R.layout.create_project_header_item_8
            }
            10 ->{
                if (hasApprove) R.layout.header_edit_contract_options_create_litigation else R.layout.create_project_header_item_space
            }
            11 -> {
                if (hasApprove) R.layout.create_project_header_item_8 else R.layout.create_project_header_item_9
            }
            12 -> {
                R.layout.create_project_header_item_9
            }
            else -> 0
        }
    }

    /**
     * Each bind refreshes the displayed values and error marks from projectInfo and the adapter
     * fields, since the listeners from onViewHolderCreated do not update these views themselves.
     */
    override fun onBindHeaderViewHolder(holder: CacheViewHolder, groupPosition: Int) {
        when (getHeaderViewType(groupPosition)) {
            R.layout.create_project_header_item_1 -> {
                holder.containerView?.apply {
                    findViewById<TextView>(R.id.txtTypeIdentityKey).apply {
                        text = getKeyString("业务类型*", isErrorTypeOrIdentity)
                    }
                    findViewById<TextView>(R.id.txtTypeIdentityValue).apply {
                        text = typeOrIdentity
                    }
                }
            }
            R.layout.create_project_header_customer -> {
                holder.containerView?.apply {
                    findViewById<TextView>(R.id.txtCustomerTitle).apply {
                        text = getKeyString("客户信息*", isErrorCustomerInfo)
                        // getChildrenCount(1) is the number of customers, so this title shows only
                        // while no customer has been added; each customer row carries its own
                        // title.
                        visibility = if (getChildrenCount(1) == 0) View.VISIBLE else View.GONE
                    }
                }
            }
            R.layout.create_project_header_item_2 -> {
                holder.containerView?.apply {
                    findViewById<TextView>(R.id.txtProjectNameKey).apply {
                        text = getKeyString("项目名称*", isErrorProjectName)
                    }
                    findViewById<EditText>(R.id.editProjectNameValue).apply {
                        setText(projectInfo.projectName)
                    }
                    findViewById<TextView>(R.id.txtProjectNumberValue).apply {
                        // Shows caseNumberInfo.content, or nothing when no number has been chosen.
                        text = projectInfo.caseNumberInfo?.content ?: ""
                    }
                    findViewById<TextView>(R.id.txtTeamAffiliatedKey).apply {
                        text = getKeyString("所属团队*", isErrorTeamAffiliated)
                    }
                    findViewById<TagLayout>(R.id.txtTeamAffiliateValue).apply {
                        adapter = tagTeamAdapter
                        orientation = 2
                    }
                }
            }
            R.layout.create_project_header_item_3 -> {
                holder.containerView?.apply {
                    findViewById<TextView>(R.id.txtProjectSponsorshipKey).apply {
                        text = getKeyString("项目主办*", isErrorSponsor)
                    }
                }
            }
            R.layout.create_project_header_item_4_1 -> {
                holder.containerView?.apply {
                    findViewById<TextView>(R.id.txtSignDateValue).apply {
                        text = projectInfo.startTime?.replace("-", ".")
                    }
                    findViewById<TextView>(R.id.txtClosingDateValue).apply {
                        text = projectInfo.endTime?.replace("-", ".")
                    }
                    findViewById<EditText>(R.id.editMailboxValue).apply {
                        setText(projectInfo.email)
                    }
                    findViewById<EditText>(R.id.editAddressValue).apply {
                        setText(projectInfo.address)
                    }
                    findViewById<TextView>(R.id.txtScopeServiceValue).apply {
                        text = projectInfo.serviceRange
                    }
                    findViewById<TagLayout>(R.id.layoutTagValue).apply {
                        adapter = tagAdapter
                        orientation = 2
                    }
                    findViewById<TextView>(R.id.txtPriorityValue).apply {
                        // "0" and "1" map to the first two labels; any other string, "2" included,
                        // shows the third label in the error color.
                        when (projectInfo.priority.toString()) {
                            "0" -> {
                                setTextColor(ContextCompat.getColor(mContext, R.color.colorDarkGray))
                                text = "普通"
                            }
                            "1" -> {
                                setTextColor(ContextCompat.getColor(mContext, R.color.colorWarning))
                                text = "紧急"
                            }
                            else -> {
                                setTextColor(ContextCompat.getColor(mContext, R.color.colorError))
                                text = "非常紧急"
                            }
                        }
                    }
                    findViewById<TextView>(R.id.txtProjectAuthorityValue).text =
                            if ("2" == projectInfo.visibleRange) {
                                "项目成员可见"
                            } else {
                                "团队成员可见"
                            }
                }
            }
            R.layout.create_project_header_item_7 -> {
                holder.containerView?.findViewById<TextView>(R.id.txtProjectDescriptionValue)?.apply {
                    text = projectInfo.description
                }
            }
            R.layout.create_project_header_item_8 -> {
                holder.containerView?.findViewById<IconFontTextView>(R.id.iftOpenOrCloseAllInfo)?.apply {
                    text = if (isShowAll) "  收起全部信息" else "  展开全部信息"
                    setIcon(0, 14, if (isShowAll) R.string.icon_title_drag_up else R.string.icon_title_dropdown)
                }
            }
            R.layout.create_project_header_item_appprove -> {
                if (isShowAll) {
                    // The spacer above the approval header shows only in the collapsed form, where
                    // that header follows the sponsor rows at group 4.
                    holder.containerView?.findViewById<View>(R.id.viewSpace)?.visibility = View.GONE
                } else {
                    holder.containerView?.findViewById<View>(R.id.viewSpace)?.visibility = View.VISIBLE
                }
                holder.containerView?.apply {
                    findViewById<TextView>(R.id.txtApprovalKey).apply {
                        text = getKeyString("审批*", isErrorApprove)
                    }
                }
            }
        }
    }

    override fun getChildLayout(viewType: Int): Int {
        return viewType
    }

    /**
     * Sponsors, source lawyers and members use one-span avatar cells, group 1 holds customers, 8
     * custom fields and 10 attachments, and approval steps appear under 4 when collapsed with
     * approval and under 9; groups not listed get 0 here and have no children in getChildrenCount.
     */
    override fun getChildViewType(groupPosition: Int, childPosition: Int): Int {
        return when (groupPosition) {
            3 -> {
                //项目主办
                R.layout.item_project_perfect_member
            }
            4 -> {
                if (isShowAll) R.layout.create_project_child_other_party else
                    if (hasApprove) R.layout.item_project_perfect_process else
                        0
            }
            5 -> {
                //案源律师
                R.layout.item_project_perfect_member
            }
            6 -> {
                R.layout.item_project_perfect_member
            }
            8 -> {
                R.layout.create_project_child_custom_fields
            }
            9 -> {
                //审批
                R.layout.item_project_perfect_process
            }
            10 -> {
                //增加附件
                R.layout.item_comment_option_upload
            }
            1 ->{
                R.layout.create_project_child_customer
            }
            else -> 0
        }
    }

    /**
     * Counts follow the same flags as the layouts: sponsors always, approval steps under 4 only
     * when collapsed with approval, source lawyers and members only when expanded, plus customers,
     * custom fields, approval steps under 9 and attached files; collapsed with a three-step
     * process, group 4 has three children.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return when (groupPosition) {
            3 -> {
                sponsor.size
            }
            4 -> {
                if (!isShowAll && hasApprove) approvalProcessBean.members.size else 0
            }
            5 -> {
                if (isShowAll) sourceLawyers.size else 0
            }
            6 -> {
                if (isShowAll) member.size else 0
            }
            1 -> {
                allCustomerInfo.size
            }
            8 -> {
                customFields.size
            }
            9 -> {
                approvalProcessBean.members.size
            }
            10 -> {
                projectInfo.files.size
            }
            else -> 0
        }
    }

    override fun onBindChildViewHolder(holder: CacheViewHolder, groupPosition: Int, childPosition: Int) {
        when (getChildViewType(groupPosition, childPosition)) {
            R.layout.create_project_child_customer -> {
                val customerBean = allCustomerInfo[childPosition]
                // Only the first contact's name and phone are shown, and a customer with an empty
                // contactInfos list throws here, so every customer needs at least one contact.
                val contactInfosBean = customerBean.contactInfos[0]
                holder.containerView?.apply {
                    //显示客户名称
                    val textCustomerNameValue = findViewById<TextView>(R.id.txtCustomerNameValue)
                    textCustomerNameValue.text = customerBean.name
                    //显示联系人
                    val textContactsValue = findViewById<TextView>(R.id.txtContactsValue)
                    textContactsValue.text = contactInfosBean.contactName
                    //显示联系方式
                    val textContactInformationValue = findViewById<TextView>(R.id.txtContactInformationValue)
                    textContactInformationValue.text = contactInfosBean.contactPhone
                    // Editing passes the customer bean and its position under request code 19.
                    findViewById<TextView>(R.id.txtCustomerNameKey).singleClick {
                        (mContext as BaseActivity).startActivityWithTransition(
                            CreateOrEditCustomerActivity.newIntent(mContext, false, customerBean, childPosition),
                            19
                        )
                    }
                    findViewById<IconFontTextView>(R.id.iftCustomerDelete).singleClick {
                        // Deletion requires allCustomerInfo to list every chosen customer first
                        // and the new ones after, in the same order as choiceCustomerInfos and
                        // newCustomerList. With two chosen and one new customer, position 1
                        // removes choiceCustomerInfos[1] and position 2 removes
                        // newCustomerList[0]; the row then leaves allCustomerInfo, and the full
                        // refresh rebinds every row so the captured positions stay current.
                        if (childPosition < choiceCustomerInfos.size) {
                            //choiceCustomerInfos里面 也要移除
                            choiceCustomerInfos.removeAt(childPosition)
                        } else {
                            newCustomerList.removeAt(childPosition-choiceCustomerInfos.size)
                        }
                        allCustomerInfo.removeAt(childPosition)
                        notifyDataSetChanged()
                    }
                }
            }
            R.layout.create_project_child_custom_fields -> {
                val fieldsBean = customFields[childPosition]
                holder.containerView?.apply {
                    findViewById<TextView>(R.id.txtCustomFieldsKey).apply {
                        text = fieldsBean.name
                    }
                    findViewById<TextView>(R.id.txtCustomFieldsValue).apply {
                        text = fieldsBean.content
                    }
                }
                // Opens the field for editing with its bean and position under request code 10; as
                // with adding, the refresh runs before that screen returns.
                holder.itemView.singleClick {
                    (mContext as BaseActivity).startActivityWithTransition(
                        CustomFieldsActivity.newInstance(
                            mContext,
                            true,
                            fieldsBean,
                            childPosition
                        ), 10
                    )
                    notifyDataSetChanged()
                }
            }
            // One row per approval step; getOrNull tolerates a position past the members list, and
            // then only the dividers, the hidden more icon and a count of 0 are updated.
            R.layout.item_project_perfect_process -> {
                val members = approvalProcessBean.members.getOrNull(childPosition)
                val membersSize = members?.children?.size ?: 0
                val membersAll = members?.children
                holder.containerView?.apply {
                    // The top divider appears only on the first step and the bottom divider is
                    // hidden only on the last.
                    findViewById<View>(R.id.divider_bottom).visibility = if (childPosition == getChildrenCount(groupPosition) - 1) View.GONE else View.VISIBLE
                    findViewById<View>(R.id.divider_top).visibility = if (childPosition == 0) View.VISIBLE else View.GONE
                    if (membersAll != null && membersSize != 0) {
                        // All five avatar texts are cleared first so a recycled row starts without
                        // the previous step's text.
                        findViewById<IconFontTextView>(R.id.iftProcessAvatar).text = ""
                        findViewById<IconFontTextView>(R.id.iftProcessAvatar_0).text = ""
                        findViewById<IconFontTextView>(R.id.iftProcessAvatar_1).text = ""
                        findViewById<IconFontTextView>(R.id.iftProcessAvatar_2).text = ""
                        findViewById<IconFontTextView>(R.id.iftProcessAvatar_3).text = ""
                        // Read the slots as _1, _2, _3 and then the first slot; people fill them
                        // from the right, so one person uses only the first slot, two also show
                        // _3, three show _2 and _3, and four or more show every slot including _1.
                        when (membersSize) {
                            1 -> {
                                findViewById<IconFontTextView>(R.id.iftProcessAvatar_1).visibility = View.INVISIBLE
                                findViewById<TextView>(R.id.txtProcessUsername_1).visibility = View.INVISIBLE
                                findViewById<IconFontTextView>(R.id.iftProcessAvatar_2).visibility = View.INVISIBLE
                                findViewById<TextView>(R.id.txtProcessUsername_2).visibility = View.INVISIBLE
                                findViewById<IconFontTextView>(R.id.iftProcessAvatar_3).visibility = View.INVISIBLE
                                findViewById<TextView>(R.id.txtProcessUsername_3).visibility = View.INVISIBLE
                            }
                            2 -> {
                                findViewById<IconFontTextView>(R.id.iftProcessAvatar_1).visibility = View.INVISIBLE
                                findViewById<TextView>(R.id.txtProcessUsername_1).visibility = View.INVISIBLE
                                findViewById<IconFontTextView>(R.id.iftProcessAvatar_2).visibility = View.INVISIBLE
                                findViewById<TextView>(R.id.txtProcessUsername_2).visibility = View.INVISIBLE
                                findViewById<IconFontTextView>(R.id.iftProcessAvatar_3).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.txtProcessUsername_3).visibility = View.VISIBLE
                            }
                            3 -> {
                                findViewById<IconFontTextView>(R.id.iftProcessAvatar_1).visibility = View.INVISIBLE
                                findViewById<TextView>(R.id.txtProcessUsername_1).visibility = View.INVISIBLE
                                findViewById<IconFontTextView>(R.id.iftProcessAvatar_2).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.txtProcessUsername_2).visibility = View.VISIBLE
                                findViewById<IconFontTextView>(R.id.iftProcessAvatar_3).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.txtProcessUsername_3).visibility = View.VISIBLE
                            }
                            else -> {
                                findViewById<IconFontTextView>(R.id.iftProcessAvatar_1).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.txtProcessUsername_1).visibility = View.VISIBLE
                                findViewById<IconFontTextView>(R.id.iftProcessAvatar_2).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.txtProcessUsername_2).visibility = View.VISIBLE
                                findViewById<IconFontTextView>(R.id.iftProcessAvatar_3).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.txtProcessUsername_3).visibility = View.VISIBLE
                            }
                        }
                        // Assignments for n people in that slot order: n = 1 puts person 0 in the
                        // first slot; n = 2 puts 0 in _3 and 1 in the first; n = 3 puts 0 in _2, 1
                        // in _3 and 2 in the first; n of 4 or more puts 0, 1 and 2 in _1, _2 and
                        // _3 and turns the first slot into the "more" icon, leaving everyone after
                        // the third unshown.
                        for (i in 0 until membersSize) {
                            when (i) {
                                0 -> {
                                    // With more than three people the first slot switches to the
                                    // separate _0 view carrying the more icon and label and hides
                                    // the avatar view, and the other branch switches back, so a
                                    // recycled row never shows both.
                                    if (membersSize > 3) {
                                        findViewById<IconFontTextView>(R.id.iftProcessAvatar_0).visibility = View.VISIBLE
                                        findViewById<IconFontTextView>(R.id.iftProcessAvatar).visibility = View.GONE
                                        findViewById<IconFontTextView>(R.id.iftProcessAvatar_0).setIcon(0, 14, R.string.icon_more)
                                        findViewById<TextView>(R.id.txtProcessUsername).text = "更多"

                                    } else {
                                        findViewById<IconFontTextView>(R.id.iftProcessAvatar).visibility = View.VISIBLE
                                        findViewById<IconFontTextView>(R.id.iftProcessAvatar_0).visibility = View.GONE
                                        val memberBean = when (membersSize) {
                                            2 -> {
                                                membersAll[1]
                                            }
                                            3 -> {
                                                membersAll[2]
                                            }
                                            else -> {
                                                membersAll[0]
                                            }
                                        }
                                        findViewById<IconFontTextView>(R.id.iftProcessAvatar).loadAvatar(memberBean)
                                        findViewById<TextView>(R.id.txtProcessUsername).text = memberBean.name
                                    }
                                }
                                1 -> {
                                    val memberBean = when (membersSize) {
                                        in 4..Int.MAX_VALUE -> {
                                            membersAll[2]
                                        }
                                        3 -> {
                                            membersAll[1]
                                        }
                                        else -> {
                                            membersAll[0]
                                        }
                                    }
                                    findViewById<IconFontTextView>(R.id.iftProcessAvatar_3).loadAvatar(memberBean)
                                    findViewById<TextView>(R.id.txtProcessUsername_3).text = memberBean.name
                                }
                                2 -> {
                                    val memberBean = when (membersSize) {
                                        in 4..Int.MAX_VALUE -> {
                                            membersAll[1]
                                        }
                                        else -> {
                                            membersAll[0]
                                        }
                                    }
                                    findViewById<IconFontTextView>(R.id.iftProcessAvatar_2).loadAvatar(memberBean)
                                    findViewById<TextView>(R.id.txtProcessUsername_2).text = memberBean.name
                                }
                                3 -> {
                                    val memberBean = membersAll[0]
                                    findViewById<IconFontTextView>(R.id.iftProcessAvatar_1).loadAvatar(memberBean)
                                    findViewById<TextView>(R.id.txtProcessUsername_1).text = memberBean.name
                                }
                            }
                        }
                        // The row opens the full read-only list only with four or more people, the
                        // same condition that shows the more icon below; otherwise the tap returns
                        // at once.
                        holder.itemView.singleClick {
                            if (membersSize < 4) {
                                return@singleClick
                            }
                            mContext.startActivity(ProjectMemberNoOperationActivity.open(mContext, membersAll))
                        }
                    }
                    findViewById<IconFontTextView>(R.id.iftProcessMore).visibility = if (membersSize < 4) View.INVISIBLE else View.VISIBLE
                    findViewById<TextView>(R.id.txtNumber).text = "${membersSize}人审批"
                }
            }
            R.layout.item_project_perfect_member -> {
                // The same avatar layout serves sponsor, source lawyer and member rows, so the
                // group index picks which list supplies the bean.
                when (groupPosition) {
                    3 -> {
                        val memberBean = sponsor[childPosition]
                        holder.containerView?.apply {
                            val textAvatar = findViewById<IconFontTextView>(R.id.iftAvatar)
                            textAvatar.loadAvatar(memberBean)
                            val textUsername = findViewById<TextView>(R.id.txtUsername)
                            textUsername.text = memberBean.username
                        }
                    }
                    5 -> {
                        val memberBean = sourceLawyers[childPosition]
                        holder.containerView?.apply {
                            val textAvatar = findViewById<IconFontTextView>(R.id.iftAvatar)
                            textAvatar.loadAvatar(memberBean)
                            val textUsername = findViewById<TextView>(R.id.txtUsername)
                            textUsername.text = memberBean.username
                        }
                    }
                    6 -> {
                        val memberBean = member[childPosition]
                        holder.containerView?.apply {
                            val textAvatar = findViewById<IconFontTextView>(R.id.iftAvatar)
                            textAvatar.loadAvatar(memberBean)
                            val textUsername = findViewById<TextView>(R.id.txtUsername)
                            textUsername.text = memberBean.username
                        }
                    }
                }
            }
            //这里是显示文件的地方
            R.layout.item_comment_option_upload->{
                val fileBean = projectInfo.files[childPosition]
                // The position is stored on the row so the delete handler set up at creation
                // removes the entry shown here.
                holder.itemView.tag = childPosition
                holder.containerView?.apply {
                    val txtFileName = findViewById<TextView>(R.id.txtName)
                    txtFileName.text = fileBean.name
                    val iftIcon = findViewById<ImageView>(R.id.iftIcon)
                    iftIcon.loadFileIcon(fileBean)

                    // Any other state leaves the views as last bound.
                    when (fileBean.uploadInfo.state) {
                        // Idle, running and paused uploads show the progress bar at
                        // uploadInfo.progress and hide the status text.
                        OptionsUploadService.STATUS_IDLE, OptionsUploadService.STATUS_RUNNING, OptionsUploadService.STATUS_PAUSE -> {
                            with(findViewById<ProgressBar>(R.id.progressBar)) {
                                visibility = View.VISIBLE
                                progress = fileBean.uploadInfo.progress
                            }
                            findViewById<TextView>(R.id.txtStatus).apply {
                                visibility = View.GONE
                            }
                        }
                        OptionsUploadService.STATUS_ERROR -> {
                            with(findViewById<ProgressBar>(R.id.progressBar)) {
                                visibility = View.GONE
                            }
                            findViewById<TextView>(R.id.txtStatus).apply {
                                visibility = View.VISIBLE
                                isActivated = false
                                // A failed upload hides the bar and shows the failure text in its
                                // non-activated style.
                                text = "上传失败"
                            }
                        }
                        OptionsUploadService.STATUS_SUCCESS -> {
                            with(findViewById<ProgressBar>(R.id.progressBar)) {
                                visibility = View.GONE
                            }
                            findViewById<TextView>(R.id.txtStatus).apply {
                                visibility = View.VISIBLE
                                isActivated = false
                                // On success the status shows the size: a numeric string such as
                                // "2048" is formatted through FileUtils.fileSize, and a
                                // non-numeric value is shown as stored.
                                val size = fileBean.size.toLongOrNull()
                                text = if (size != null) FileUtils.fileSize(size) else fileBean.size
                            }
                        }
                    }
                }
            }
        }
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        // Only the customer group (1) and the custom field group (8) have footers, and group 8
        // exists only in the expanded form.
        return if (groupPosition == 1 || groupPosition == 8) true else false
    }

    override fun getFooterLayout(viewType: Int): Int {
        return viewType
    }

    override fun getFooterViewType(groupPosition: Int): Int {
        return when (groupPosition) {
            1 -> {
                R.layout.create_project_footer_add_customer
            }
            8 -> {
                R.layout.create_project_footer_add__custom_fields
            }
            else -> 0
        }
    }

    /**
     * Only the custom field footer changes on bind: its delete button is hidden whenever the list
     * is empty.
     */
    override fun onBindFooterViewHolder(holder: CacheViewHolder, groupPosition: Int) {
        when (getFooterViewType(groupPosition)) {
            R.layout.create_project_footer_add__custom_fields -> {
                holder.containerView?.apply {
                    findViewById<IconFontTextView>(R.id.iftDeleteCustomFields).visibility =
                        if (customFields.size > 0) View.VISIBLE else View.GONE
                }
            }
        }
    }

    /**
     * Opens a date picker on today's date for the start or end of service. The neutral button
     * clears that date and the confirm button stores the picked day as yyyy-MM-dd; both refresh
     * group 4, where the expanded details header shows the dates. When the other date is set it
     * bounds the picker, so a start after the end cannot be picked.
     */
    private fun setServiceTime(start: Boolean) {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        // A null date-set listener leaves confirmation to the custom positive button set below,
        // which reads the picker directly.
        val pickerDialog = DatePickerDialog(mContext,null,year,month,day)
        pickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL,"移除", DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            if (start) {
                projectInfo.startTime = null
            } else {
                projectInfo.endTime = null
            }
            changeGroup(4)
        })
        if(start){ //开始时间不能大于结束时间
            if (!projectInfo.endTime.isNullOrEmpty()) {
                // Parsing uses the same yyyy-MM-dd pattern the confirm button writes; a stored
                // value in any other shape makes the parse throw IllegalArgumentException.
                pickerDialog.datePicker.maxDate = DateTime.parse(projectInfo.endTime, DateTimeFormat.forPattern("yyyy-MM-dd")).millis
            }
        }else{
            if (!projectInfo.startTime.isNullOrEmpty()) {
                pickerDialog.datePicker.minDate = DateTime.parse(projectInfo.startTime, DateTimeFormat.forPattern("yyyy-MM-dd")).millis
            }
        }
        pickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            val datePicker = dialog as DatePickerDialog
            val dateFormat = datePicker.datePicker
            // DatePicker months are zero-based like Calendar.MONTH, so the value passes through
            // without adjustment.
            calendar.set(Calendar.YEAR, dateFormat.year)
            calendar.set(Calendar.MONTH, dateFormat.month)
            calendar.set(Calendar.DAY_OF_MONTH, dateFormat.dayOfMonth)
            if (start) {
                projectInfo.startTime = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                        .format(calendar.time)
            } else {
                projectInfo.endTime = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                        .format(calendar.time)
            }
            changeGroup(4)
        })
        // Cancelling only dismisses the dialog and leaves the stored dates untouched.
        pickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消"){
            dialog, _ -> dialog.dismiss()
        }
        pickerDialog.setMessage("请选择日期")
        pickerDialog.show()
    }

    /** 拍照 */
    fun takePicture() {
        // Creates an empty JPEG named IMG_ plus a yyyyMMddHHmmss stamp in a temp folder under the
        // app's external pictures directory when external storage is mounted, or under internal
        // files otherwise, then starts the camera under request code 23 with that file as output.
        // The file field keeps the path for the code that handles the result; an IOException is
        // only logged, and the camera is then not started.
        try {
            val itemFile = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath,
                        "temp")
            } else {
                File(activity.filesDir, "temp")
            }
            if (!itemFile.exists()) {
                // mkdir creates only the last folder, and both parents used here are app-specific
                // directories.
                itemFile.mkdir()
            }
            val format = SimpleDateFormat("yyyyMMddHHmmss")
            val fileNameTime = format.format(Calendar.getInstance().time)
            file = File(itemFile, "IMG_$fileNameTime.jpeg")
            file?.createNewFile()
            // The camera writes through the uri returned by getUriForFile rather than through the
            // raw file path.
            val uri = getUriForFile(activity, file!!)
            val intent = Intent()
            intent.action = MediaStore.ACTION_IMAGE_CAPTURE
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            activity.startActivityForResult(intent, 23)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
