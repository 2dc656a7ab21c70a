/*
 * Drives a two-group RecyclerView form for approving a project operation. Group 0 has a header for
 * reason, remark and approval process, then one row per process member; group 1 has an optional
 * attachments header, then one row per file. Every count and bind reads the mutable approval bean,
 * and the flags isReasonEmpty, isApprovalEmpty and useApproval decide how the headers draw. Picker
 * screens are started for result from the host activity, so their results arrive in that
 * activity's onActivityResult, not here. Uploads go through OptionsUploadService, which stays
 * bound while the adapter is attached; its status callbacks add, refresh and remove file rows.
 */
package com.sysator.cicada.tools.approval.create

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.getKeyString
import com.sysator.cicada.lawcase.file.link.LinkActivity
import com.sysator.cicada.lawcase.file.upload.local.UploadActivity
import com.sysator.cicada.member.show.ProjectMemberNoOperationActivity
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.task.upload.OptionsUploadService
import com.sysator.cicada.tools.approval.process.ApprovalProcessActivity
import com.sysator.cicada.tools.approval.reason.OperationReasonActivity
import com.sysator.cicada.tools.finance.contract.create.ProjectInfo
import com.sysator.cicada.utils.FileUtils
import com.sysator.cicada.utils.PermissionHelper
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.utils.glide.loadFileIcon
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow
import kotlin.properties.Delegates

/**
 * The activity is the context for the base adapter and also the host that starts picker screens
 * and binds the upload service. The file-source popup also casts it to FragmentActivity.
 */
class ProjectOperationApprovalAdapter(val activity: Activity) :
    GroupedRecyclerViewAdapter(activity) {

    /**
     * Recomputed on every read from approval.operationName, so the reason label follows whichever
     * bean is current. The header binding appends an asterisk to it.
     */
    private val reasonKey: String
        get() {
            return "${approval.operationName}原因"
        }

    /**
     * Fixed at two groups: 0 for the approval section and process members, 1 for attachments.
     */
    override fun getGroupCount(): Int {
        return 2
    }

    /**
     * Group 0 counts the members of the chosen approval process, which is 0 while none is set,
     * including right after useApproval is assigned. Group 1 counts approval.files, so that list
     * must change together with insertChild, changeChild or removeChild.
     */
    override fun getChildrenCount(groupPosition: Int): Int {

        return when (groupPosition) {
            0 -> {
                approval.approvalProcessBean?.members?.size ?: 0
            }
            1 -> {
                approval.files.size
            }
            else -> 0
        }
    }

    /**
     * Group 0's header is always present; the attachments header exists only while useApproval is
     * true.
     */
    override fun hasHeader(groupPosition: Int): Boolean {
        return when (groupPosition) {
            0 -> true
            1 -> useApproval
            else -> false
        }
    }


    override fun hasFooter(groupPosition: Int): Boolean = false

    /**
     * View types are layout resource ids, so the three layout getters return the type unchanged.
     */
    override fun getHeaderLayout(viewType: Int): Int {
        return viewType
    }

    override fun getFooterLayout(viewType: Int): Int {
        return viewType
    }

    override fun getChildLayout(viewType: Int): Int {
        return viewType
    }

    override fun getHeaderViewType(groupPosition: Int): Int {
        return when (groupPosition) {
            0 -> R.layout.header_create_approval
            1 -> R.layout.header_edit_contract_options
            else -> 0
        }
    }

    /**
     * All children of a group share one layout: process member rows in group 0, file rows in group
     * 1.
     */
    override fun getChildViewType(groupPosition: Int, childPosition: Int): Int {
        return when (groupPosition) {
            0 -> R.layout.item_project_perfect_process
            1 -> R.layout.item_comment_option_upload
            else -> 0
        }
    }

    /**
     * Listeners are wired once per created holder, keyed by layout id. Anything that depends on
     * the current data (approval fields, adapterPosition) is read at click time rather than
     * captured here, so recycled holders keep working.
     */
    override fun onViewHolderCreated(holder: CacheViewHolder, type: Int) {
        when (type) {
            R.layout.header_create_approval -> {
                holder.containerView.findViewById<LinearLayout>(R.id.layoutReason).singleClick {
                    // Tapping the row clears the missing-reason highlight. The typed remark is
                    // copied into the bean before changeHeader(0), because the rebind calls
                    // setText(approval.remark) and would wipe unsaved text. The picker returns
                    // under request code 1, with the current reason id preselected.
                    isReasonEmpty = false
                    approval.remark =
                        holder.containerView.findViewById<EditText>(R.id.editRemark).text.toString()
                    changeHeader(0)
                    activity.startActivityForResult(
                        OperationReasonActivity.open(
                            activity,
                            approval.reasonInfo?.id ?: "",
                            approval.operation
                        ), 1
                    )
                }
                holder.containerView.findViewById<TextView>(R.id.txtReasonValue).apply {
                    hint = "选择原因"
                }
                // Tapping the remark field opens the soft keyboard through openInputMethod.
                holder.containerView.findViewById<EditText>(R.id.editRemark).apply {
                    singleClick {
                        it.openInputMethod()
                    }
                }
                // Remark text also reaches the bean whenever the field loses focus, besides the
                // copies taken before each header rebind.
                holder.containerView.findViewById<EditText>(R.id.editRemark)
                    .setOnFocusChangeListener { v, hasFocus ->
                        if (!hasFocus) {
                            approval.remark = (v as EditText).text.toString()
                        }
                    }
                holder.containerView.findViewById<TextView>(R.id.txtApprovalValue).apply {
                    hint = "选择审批流程"
                }
                // Hidden at creation; onBindHeaderViewHolder shows it only while useApproval is
                // true.
                holder.containerView.findViewById<LinearLayout>(R.id.layoutApproval).apply {
                    visibility = View.GONE
                    singleClick {
                        // Same pattern as the reason row: clear the flag, save the remark, rebind,
                        // then start the process picker for request code 2. The picker gets the
                        // current process id, the process type and the project id.
                        isApprovalEmpty = false
                        approval.remark =
                            holder.containerView.findViewById<EditText>(R.id.editRemark).text.toString()
                        changeHeader(0)
                        activity.startActivityForResult(
                            ApprovalProcessActivity.open(
                                activity,
                                approval.approvalProcessBean?.id ?: "",
                                approval.approvalTypeForProcess,
                                approval.projectInfo.id
                            ), 2
                        )
                    }
                }
            }
            R.layout.header_edit_contract_options -> {
                // Opens a two-item bottom popup anchored to the window's decor view. Item 0 opens
                // the link picker for request code 4. Item 1 asks for storage read and write
                // permissions and opens the local upload screen for request code 3, but only on
                // success; a denied request does nothing here.
                holder.containerView.findViewById<TextView>(R.id.txtFileKey).singleClick {
                    BottomActionPopupWindow(activity).run {
                        setItems(arrayListOf("关联附件", "上传附件"))
                        setItemCheckedListener {
                            when (it) {
                                0 -> {
                                    activity.startActivityForResult(
                                        LinkActivity.newIntent(
                                            mContext,
                                            approval.projectInfo.id,
                                            null,
                                            ""
                                        ), 4
                                    )
                                }
                                1 -> {
                                    val permissions = arrayOf(
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    )
                                    // The cast requires the host to be a FragmentActivity; any
                                    // other Activity throws ClassCastException when this item is
                                    // picked.
                                    PermissionHelper.request(
                                        activity as FragmentActivity,
                                        object : PermissionHelper.PermissionCallback {
                                            override fun onSuccess() {
                                                activity.startActivityForResult(
                                                    UploadActivity.getIntent(
                                                        mContext,
                                                        approval.projectInfo.id
                                                    ), 3
                                                )
                                            }
                                        },
                                        *permissions
                                    )


                                }
                            }
                        }
                        show(activity.window.decorView)
                    }

                }
            }
            R.layout.item_comment_option_upload -> {
                // Bold text is set once per holder because it does not vary with the bound file.
                holder.containerView.findViewById<TextView>(R.id.txtName).paint?.isFakeBoldText = true
                holder.containerView.findViewById<IconFontTextView>(R.id.iftDelete).setOnClickListener {
                    // The flat adapter position is turned into an index within group 1 at click
                    // time, so it stays right after earlier rows were inserted or removed.
                    val fileIndex = getChildPositionForPosition(
                        1,
                        holder.adapterPosition
                    )
                    // The bean is removed from the list before cancel receives it, and its row
                    // leaves group 1 at once. If a STATUS_CANCELED report for that bean follows,
                    // indexOf no longer finds it and the handler's guard skips a second removal.
                    // binder must already be assigned by onServiceConnected.
                    binder.cancel(approval.files.removeAt(fileIndex))
                    removeChild(1, fileIndex)
                }
            }
        }

    }

    /**
     * Only the group-0 header carries per-bind state; the attachments header is not touched here.
     */
    override fun onBindHeaderViewHolder(holder: CacheViewHolder, groupPosition: Int) {
        val headerViewType = getHeaderViewType(groupPosition)
        when (headerViewType) {
            R.layout.header_create_approval -> {
                holder.containerView.findViewById<TextView>(R.id.txtReasonKey).text =
                    getKeyString("$reasonKey*", isReasonEmpty)
                holder.containerView.findViewById<TextView>(R.id.txtReasonValue).text = approval.reasonInfo?.name
                // Writes the saved remark back into the field on every rebind, which is why the
                // click handlers copy the current text into approval.remark before calling
                // changeHeader(0).
                holder.containerView.findViewById<EditText>(R.id.editRemark).setText(approval.remark)


                holder.containerView.findViewById<TextView>(R.id.txtApprovalKey).text =
                    getKeyString("审批*", isApprovalEmpty)
                holder.containerView.findViewById<TextView>(R.id.txtApprovalValue).text =
                    approval.approvalProcessBean?.name
                holder.containerView.findViewById<LinearLayout>(R.id.layoutApproval).apply {
                    // Set on every bind because the holder is reused. Together with useApproval's
                    // observer, toggling useApproval shows or hides the process picker.
                    visibility = if (useApproval) View.VISIBLE else View.GONE
                }

            }
        }
    }

    override fun onBindFooterViewHolder(holder: CacheViewHolder, groupPosition: Int) {

    }


    override fun onBindChildViewHolder(
        holder: CacheViewHolder,
        groupPosition: Int,
        childPosition: Int
    ) {
        val viewType = getChildViewType(groupPosition, childPosition)
        when (viewType) {
            R.layout.item_project_perfect_process -> {
                val divider_bottom = holder.containerView.findViewById<View>(R.id.divider_bottom)
                // Dividers frame the member list: the top one shows only on the first row, and the
                // bottom one is hidden on the last. With 3 members, row 0 shows both, row 1 only
                // the bottom one, and row 2 neither; with 1 member only the top one shows.
                divider_bottom.visibility =
                    if (childPosition == getChildrenCount(groupPosition) - 1) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                val divider_top = holder.containerView.findViewById<View>(R.id.divider_top)
                divider_top.visibility = if (childPosition == 0) View.VISIBLE else View.GONE
                // Each member row stands for one member entry and its children list.
                // get(childPosition) stays in range because the group's count comes from the same
                // members list.
                val memberBean = approval.approvalProcessBean?.members?.get(childPosition)
                val memberBeanChildren = memberBean?.children
                val size = memberBeanChildren?.size ?: 0
                // With null or empty children the slots are cleared, and the number reads "0人审批".
                if (memberBeanChildren != null && size != 0) {
                    // Icon text on all five avatar views is cleared first, so a recycled holder
                    // shows no leftover icon before loadAvatar fills the slots in use.
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar).setText("")
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_0).setText("")
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_1).setText("")
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_2).setText("")
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_3).setText("")
                    // Visibility of slots _1 to _3 is written in every branch because holders are
                    // recycled. Size 1 hides all three, size 2 shows only _3, size 3 shows _2 and
                    // _3, and four or more shows all.
                    when (size) {
                        1 -> {
                            holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_1).visibility =
                                View.INVISIBLE
                            holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_1).visibility =
                                View.INVISIBLE
                            holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_2).visibility =
                                View.INVISIBLE
                            holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_2).visibility =
                                View.INVISIBLE
                            holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_3).visibility =
                                View.INVISIBLE
                            holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_3).visibility =
                                View.INVISIBLE
                        }
                        2 -> {
                            holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_1).visibility =
                                View.INVISIBLE
                            holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_1).visibility =
                                View.INVISIBLE
                            holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_2).visibility =
                                View.INVISIBLE
                            holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_2).visibility =
                                View.INVISIBLE
                            holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_3).visibility =
                                View.VISIBLE
                            holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_3).visibility =
                                View.VISIBLE
                        }
                        3 -> {
                            holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_1).visibility =
                                View.INVISIBLE
                            holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_1).visibility =
                                View.INVISIBLE
                            holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_2).visibility =
                                View.VISIBLE
                            holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_2).visibility =
                                View.VISIBLE
                            holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_3).visibility =
                                View.VISIBLE
                            holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_3).visibility =
                                View.VISIBLE
                        }
                        else -> {
                            holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_1).visibility =
                                View.VISIBLE
                            holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_1).visibility =
                                View.VISIBLE
                            holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_2).visibility =
                                View.VISIBLE
                            holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_2).visibility =
                                View.VISIBLE
                            holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_3).visibility =
                                View.VISIBLE
                            holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_3).visibility =
                                View.VISIBLE
                        }
                    }
                    // The first slot shows the last member, or a "more" icon when there are more than three
                    for (index in 0 until size) {
                        // Slots fill from the end. Size 2: main slot children[1], _3 children[0].
                        // Size 3: main children[2], _3 children[1], _2 children[0]. Size 5: the
                        // main slot becomes the more icon, then _3 children[2], _2 children[1], _1
                        // children[0]. Index 4 and up matches no branch and is not drawn.
                        when (index) {
                            0 -> {
                                if (size > 3) {
                                    // Past three members the avatar view is swapped for
                                    // iftProcessAvatar_0 holding the more icon, and the name gets
                                    // a fixed label. The else branch switches them back for
                                    // recycled holders.
                                    holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar).visibility =
                                        View.GONE
                                    holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_0).visibility =
                                        View.VISIBLE
                                    holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_0)
                                        .setIcon(0, 14, R.string.icon_more)
                                    holder.containerView.findViewById<TextView>(R.id.txtProcessUsername).text = "更多"

                                } else {
                                    holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar).visibility =
                                        View.VISIBLE
                                    holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_0).visibility =
                                        View.GONE
                                    val memberBeanChild = when (size) {
                                        1 -> {
                                            memberBeanChildren[0]
                                        }
                                        2 -> {
                                            memberBeanChildren[1]
                                        }
                                        3 -> {
                                            memberBeanChildren[2]
                                        }
                                        else -> {
                                            memberBeanChildren[0]
                                        }
                                    }
                                    loadAvatar(
                                        holder.containerView.findViewById<IconFontTextView>(
                                            R.id.iftProcessAvatar
                                        ),
                                        memberBeanChild
                                    )
                                    holder.containerView.findViewById<TextView>(R.id.txtProcessUsername).text =
                                        memberBeanChild.name
                                }
                            }
                            1 -> {
                                val memberBeanChild = when {
                                    size > 3 -> {
                                        memberBeanChildren[2]
                                    }
                                    size == 3 -> {
                                        memberBeanChildren[1]
                                    }
                                    else -> {
                                        memberBeanChildren[0]
                                    }
                                }
                                loadAvatar(
                                    holder.containerView.findViewById<IconFontTextView>(
                                        R.id.iftProcessAvatar_3
                                    ),
                                    memberBeanChild
                                )
                                holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_3).text =
                                    memberBeanChild.name
                            }
                            2 -> {
                                val memberBeanChild =
                                    if (size > 3) memberBeanChildren[1] else memberBeanChildren[0]
                                loadAvatar(
                                    holder.containerView.findViewById<IconFontTextView>(
                                        R.id.iftProcessAvatar_2
                                    ),
                                    memberBeanChild
                                )
                                holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_2).text =
                                    memberBeanChild.name
                            }
                            3 -> {
                                val memberBeanChild = memberBeanChildren[0]
                                loadAvatar(
                                    holder.containerView.findViewById<IconFontTextView>(
                                        R.id.iftProcessAvatar_1
                                    ), memberBeanChild
                                )
                                holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_1).text =
                                    memberBeanChild.name
                            }
                        }

                    }

                    // A click opens the full member list only from four members up, the same
                    // threshold as iftProcessMore. Below that the listener stays set but does
                    // nothing.
                    holder.itemView.singleClick {
                        if (size >= 4) {
                            mContext.startActivity(
                                ProjectMemberNoOperationActivity.open(
                                    mContext,
                                    memberBeanChildren
                                )
                            )
                        }
                    }

                } else {
                    listOf(R.id.iftProcessAvatar, R.id.iftProcessAvatar_0, R.id.iftProcessAvatar_1, R.id.txtProcessUsername_1,
                            R.id.iftProcessAvatar_2, R.id.txtProcessUsername_2, R.id.iftProcessAvatar_3, R.id.txtProcessUsername_3).forEach {
                        holder.containerView.findViewById<View>(it).visibility = View.INVISIBLE
                    }
                    holder.containerView.findViewById<TextView>(R.id.txtProcessUsername).text = ""
                    // The click listener is dropped too, so a recycled row that used to open the
                    // member list stays inert.
                    holder.itemView.setOnClickListener(null)
                }
                val iftProcessMore = holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessMore)
                // Shown from four members up, the same threshold as the click action.
                iftProcessMore.visibility = if (size < 4) View.INVISIBLE else View.VISIBLE
                val txtNumber = holder.containerView.findViewById<TextView>(R.id.txtNumber)
                txtNumber.text = "${size}人审批"
            }
            R.layout.item_comment_option_upload -> {
                // childPosition indexes approval.files directly. The list and group 1's rows stay
                // aligned because every add or remove in this class is paired with insertChild or
                // removeChild.
                val fileBean = approval.files[childPosition]
                holder.containerView.findViewById<TextView>(R.id.txtName).text = fileBean.name

                loadFileIcon(holder.containerView.findViewById<ImageView>(R.id.iftIcon), fileBean)
                // Other values leave the views as the recycled holder had them.
                when (fileBean.uploadInfo.state) {
                    // Idle, running and paused files show a progress bar at the bean's progress
                    // value and hide the status text.
                    OptionsUploadService.STATUS_IDLE, OptionsUploadService.STATUS_RUNNING, OptionsUploadService.STATUS_PAUSE -> {
                        holder.containerView.findViewById<ProgressBar>(R.id.progressBar).run {
                            visibility = View.VISIBLE
                            progress = fileBean.uploadInfo.progress
                        }
                        holder.containerView.findViewById<TextView>(R.id.txtStatus).visibility = View.GONE
                    }
                    // A failed file hides the progress bar and shows fixed failure text with the
                    // activated state off.
                    OptionsUploadService.STATUS_ERROR -> {
                        holder.containerView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        holder.containerView.findViewById<TextView>(R.id.txtStatus).run {
                            visibility = View.VISIBLE
                            isActivated = false
                            text = "上传失败"
                        }
                    }
                    OptionsUploadService.STATUS_SUCCESS -> {
                        holder.containerView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        holder.containerView.findViewById<TextView>(R.id.txtStatus).run {
                            visibility = View.VISIBLE
                            isActivated = false
                            // Shows the size formatted by FileUtils.fileSize when the string
                            // parses as a Long, for example "2048"; a value that does not parse is
                            // shown as it is.
                            text =
                                fileBean.size.toLongOrNull()?.let { FileUtils.fileSize(it) }
                                    ?: fileBean.size
                        }
                    }
                }
            }
        }
    }

    /**
     * Assigned only in onServiceConnected. Reading it earlier, such as in handleUploadFile or a
     * delete before the service connects, throws UninitializedPropertyAccessException.
     */
    private lateinit var binder: OptionsUploadService.OptionsBinder
    /**
     * The same instance goes to bindService and unbindService, as Android requires to pair the two
     * calls.
     */
    private val connection = object : ServiceConnection {
        // Runs when the connection drops unexpectedly; Android does not call it for the adapter's
        // own unbindService. binder still refers to the last connected binder here.
        override fun onServiceDisconnected(name: ComponentName) {
            // Only unfinished beans, which show a progress bar in onBindChildViewHolder, are
            // cancelled. Failed and finished files are left alone.
            approval.files.forEach {
                if (it.uploadInfo.state < OptionsUploadService.STATUS_ERROR) binder.cancel(it)
            }


        }

        // Stores the binder and installs one status handler that keeps approval.files and group 1
        // in step with the service's reports.
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            binder = (service as OptionsUploadService.OptionsBinder)
            binder.setStatusHandler(object : OptionsUploadService.StatusHandler() {
                override fun onStatusChanged(jobInfo: FileBean, status: Int) {
                    // The state is written onto the reported bean first, so the rebind triggered
                    // below reads the new state in onBindChildViewHolder.
                    jobInfo.uploadInfo.state = status
                    when (status) {
                        // This always appends, so an upload row goes to the end of group 1.
                        // Its position is the new last index, size - 1.
                        OptionsUploadService.STATUS_IDLE -> {
                            approval.files.add(jobInfo)
                            insertChild(1, approval.files.size - 1)
                        }
                        OptionsUploadService.STATUS_RUNNING, OptionsUploadService.STATUS_PAUSE -> {
                            // Rows are matched by path rather than identity; a report for a path
                            // not in the list is ignored.
                            val fileIndex =
                                approval.files.indexOfFirst { jobInfo.path == it.path }
                            if (fileIndex >= 0) {
                                // The slot is replaced with the reported instance, so a later
                                // cancel can remove it with remove(jobInfo).
                                approval.files[fileIndex] = jobInfo
                                changeChild(1, fileIndex)
                            }

                        }
                        // Final states replace the bean the same way. The rebind then hides the
                        // progress bar and shows the failure text or the formatted size.
                        OptionsUploadService.STATUS_ERROR, OptionsUploadService.STATUS_SUCCESS -> {
                            val fileIndex =
                                approval.files.indexOfFirst { jobInfo.path == it.path }
                            if (fileIndex >= 0) {
                                approval.files[fileIndex] = jobInfo
                                changeChild(1, fileIndex)
                            }
                        }
                        OptionsUploadService.STATUS_CANCELED -> {
                            // Removal uses equality with the reported bean, not path. Only that
                            // row is removed from group 1.
                            val fileIndex = approval.files.indexOf(jobInfo)
                            if (fileIndex >= 0) {
                                approval.files.removeAt(fileIndex)
                                removeChild(1, fileIndex)
                            }
                        }

                    }
                }

            })
        }

    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // BIND_AUTO_CREATE starts the service if needed. The binder arrives later, asynchronously,
        // in onServiceConnected, so file actions work only after that callback.
        activity.bindService(
            Intent(activity, OptionsUploadService::class.java),
            connection,
            Context.BIND_AUTO_CREATE
        )
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Pairs with the bind in onAttachedToRecyclerView. onServiceDisconnected is not called on
        // this path, so unfinished uploads are not cancelled here.
        activity.unbindService(connection)
    }

    /**
     * Only hands the bean to the service. The row appears when the service reports STATUS_IDLE and
     * the handler appends it, so the list is not touched here.
     */
    fun handleUploadFile(file: FileBean) {
        binder.start(file)
    }

    /**
     * Linked files skip the service: the bean is appended directly and inserted as the last row of
     * group 1, at index size - 1.
     */
    fun handleLinkFile(file: FileBean) {
        approval.files.add(file)
        insertChild(1, approval.files.size - 1)
    }

    /**
     * Runs on every assignment, even with an unchanged value. It drops the chosen process, so
     * group 0's member count becomes 0 and a process must be picked again. Both headers are then
     * rebound, so the picker row's visibility and the process name follow the new value.
     */
    var useApproval: Boolean by Delegates.observable(false) { p, old, new ->
        approval.approvalProcessBean = null
        changeHeader(0)
        changeHeader(1)
    }

    /**
     * Starts as a placeholder with an empty ProjectInfo until a caller assigns a bean. Every
     * count, bind and click handler reads this field, so the project id sent to pickers comes from
     * the current bean.
     */
    var approval: ProjectOperationBean = ProjectOperationBean(ProjectInfo("", ""), 0)

    /**
     * Highlight flags passed to getKeyString for the reason and approval labels. This class only
     * resets them to false when the matching row is tapped, so a true value must be set by a
     * caller and shows after the next changeHeader(0).
     */
    var isReasonEmpty = false
    var isApprovalEmpty = false
}
