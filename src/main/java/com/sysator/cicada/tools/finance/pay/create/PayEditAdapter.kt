/*
 * Drives the grouped list of a screen for creating or editing a payout. Group 0 is a header-only
 * block with the project, name and total. Group 1 holds the detail rows with an add-row footer,
 * group 2 the approval members under a header shown only when useApproval is set, and group 3 the
 * attachments with a notes footer. Every row reads from payBean, and text fields write back to it
 * when they lose focus rather than on each keystroke, while isTypeListError and isAmountError must
 * stay index-aligned with payBean.payDetailList. Pickers and the camera are started with
 * startActivityForResult on the host activity, and uploads go through an OptionsUploadService
 * binder bound on attach and unbound on detach.
 */
package com.sysator.cicada.tools.finance.pay.create

import android.annotation.SuppressLint
import android.app.Activity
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
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.getKeyString
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.openPopupMenu
import com.sysator.cicada.singleClick
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.lawcase.file.link.LinkActivity
import com.sysator.cicada.member.show.ProjectMemberNoOperationActivity
import com.sysator.cicada.task.upload.OptionsUploadService
import com.sysator.cicada.tools.approval.process.ApprovalProcessActivity
import com.sysator.cicada.tools.calculator.getUriForFile
import com.sysator.cicada.tools.finance.pay.FormatPayDetail
import com.sysator.cicada.tools.finance.pay.PayBean
import com.sysator.cicada.tools.finance.project.select.SelectActivity
import com.sysator.cicada.tools.finance.single.SingleChoiceActivity
import com.sysator.cicada.utils.FileUtils
import com.sysator.cicada.utils.FormatNumber
import com.sysator.cicada.utils.InputFilterLast
import com.sysator.cicada.utils.OpenFileUtils
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.utils.glide.loadFileIcon
import com.sysator.cicada.view.LastInputEditText
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission

import java.io.File
import java.io.IOException
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar

import org.joda.time.DateTime

/**
 * projectEditable decides whether the project in group 0 can be changed; when it is false the
 * arrow is hidden and the project label gets no click handler at all.
 */
class PayEditAdapter(
    val activity: Activity,
    private val projectEditable: Boolean
) : GroupedRecyclerViewAdapter(activity) {

    /**
     * The four groups are fixed, and their indices 0 to 3 are hard-coded throughout the adapter,
     * including the literal 1 and 3 passed to insertChild, removeChild and changeChild, so adding
     * or reordering a group means updating every one of those places.
     */
    override fun getGroupCount() = 4

    /**
     * Group 0 never has children. Group 2 counts the members of the approval process and falls
     * back to 0 when the process or its member list is null; for example a process with three
     * members gives three approval rows.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return when (groupPosition) {
            0 -> 0
            1 -> payBean.payDetailList.size
            2 -> payBean.approvalProcessBean?.members?.size ?: 0
            3 -> payBean.files.size
            else -> 0
        }
    }

    /**
     * Only the approval header depends on state: it stays hidden until useApproval is true, and
     * that setter triggers the full redraw the change needs.
     */
    override fun hasHeader(groupPosition: Int): Boolean {
        if (groupPosition == 2)
            return useApproval
        return true
    }

    /**
     * The detail group has the add-row button as its footer, and the attachment group the notes.
     */
    override fun hasFooter(groupPosition: Int) = groupPosition == 1 || groupPosition == 3

    /**
     * The layout resource id doubles as the view type, which is why onViewHolderCreated and the
     * bind methods switch on R.layout values.
     */
    override fun getHeaderViewType(groupPosition: Int) = when (groupPosition) {
        0 -> R.layout.header_edit_pay
        1 -> R.layout.header_approval_content_second
        2 -> R.layout.header_edit_pay_2
        3 -> R.layout.header_edit_contract_options_date
        else -> 0
    }

    override fun getFooterViewType(groupPosition: Int) = when (groupPosition) {
        1 -> R.layout.footer_edit_add_detail
        3 -> R.layout.footer_edit_contract_notes
        else -> 0
    }

    override fun getChildViewType(groupPosition: Int, childPosition: Int) = when (groupPosition) {
        1 -> R.layout.pay_detail_edit_child
        2 -> R.layout.item_project_perfect_process
        3 -> R.layout.item_comment_option_upload
        else -> 0
    }

    override fun getFooterLayout(groupPosition: Int) = groupPosition

    override fun getHeaderLayout(groupPosition: Int) = groupPosition

    override fun getChildLayout(groupPosition: Int) = groupPosition

    @SuppressLint("SetTextI18n")
    override fun onViewHolderCreated(holder: CacheViewHolder, viewType: Int) {
        when (viewType) {
            R.layout.header_edit_pay -> {
                // When projectEditable is false only the arrow is hidden, and the label stays
                // without a click handler.
                if (projectEditable) {
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftRightAllow1).visibility =
                        View.VISIBLE
                    holder.containerView.findViewById<TextView>(R.id.txtProjectNameKey)
                        .singleClick {
                            // The chosen project comes back through the activity's
                            // onActivityResult under request code 1; the error flag is cleared
                            // right away so the rebound header no longer marks the label and
                            // divider1.
                            activity.startActivityForResult(
                                SelectActivity.open(activity),
                                1
                            )
                            isProjectError = false
                            changeHeader(0)
                        }
                } else {
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftRightAllow1).visibility =
                        View.GONE
                }
            }
            R.layout.header_edit_pay_2 -> {
                // This label is written when the holder is created, not in onBindHeaderViewHolder,
                // which handles only the group 0 header type, so it reflects isApprovalError as it
                // was at creation.
                holder.containerView.findViewById<TextView>(R.id.txtApprovalKey).text =
                    getKeyString("审批*", isApprovalError)
                holder.containerView.findViewById<TextView>(R.id.txtApprovalKey)
                    .singleClick {
                        // The project id is passed to the approval picker, so without
                        // payBean.projectInfo the picker is not opened and a toast asks the user
                        // to choose a project first.
                        if (payBean.projectInfo == null) {
                            ToastUtils.showToast("请先选择项目")
                            return@singleClick
                        }
                        isApprovalError = false
                        changeHeader(0)
                        // Passes the current process id, or an empty string when none is chosen
                        // yet, together with the project id; the result returns under request code
                        // 3.
                        activity.startActivityForResult(
                            ApprovalProcessActivity.open(
                                activity,
                                payBean.approvalProcessBean?.id ?: "",
                                8,
                                payBean.projectInfo?.id ?: ""
                            ),
                            3
                        )
                    }
            }
            R.layout.footer_edit_add_detail -> {
                holder.containerView.findViewById<IconFontTextView>(R.id.txtAdd)
                    .apply {
                        text = activity.getString(R.string.create_add_detail)
                        setIcon(0, 16, R.string.icon_add)
                    }
            }
            R.layout.header_edit_contract_options_date -> {
                holder.containerView.findViewById<TextView>(R.id.txtFileKey).text =
                    "添加附件"
                holder.containerView.findViewById<TextView>(R.id.txtFileKey)
                    .singleClick {
                        // The attachment label opens a three-item popup. Both device options first
                        // request a runtime storage permission through AndPermission, and nothing
                        // further happens on denial because only onGranted is handled.
                        it.openPopupMenu(
                            R.menu.chat_attachment_menu,
                            PopupMenu.OnMenuItemClickListener { item ->
                                when (item.itemId) {
                                    R.id.menuTakePhoto -> {
                                        AndPermission.with(it.context)
                                            .runtime()
                                            .permission(Permission.WRITE_EXTERNAL_STORAGE)
                                            .onGranted { takePicture() }
                                            .start()
                                    }
                                    R.id.menuOpenFile -> {
                                        AndPermission.with(it.context)
                                            .runtime()
                                            .permission(Permission.READ_EXTERNAL_STORAGE)
                                            .onGranted {
                                                // A file picked from the device returns under
                                                // request code 5.
                                                OpenFileUtils.openFile(activity, 5)
                                            }
                                            .start()
                                    }
                                    R.id.menuSelectFile -> {
                                        // Lists files already linked to the project under the
                                        // category 支出, falling back to an empty project id, and
                                        // returns under PayEditActivity.REQUEST_LINK.
                                        activity.startActivityForResult(
                                            LinkActivity.newIntent(activity, payBean.projectInfo?.id ?: "", null, "支出"),
                                            PayEditActivity.REQUEST_LINK
                                        )
                                    }
                                }
                                // Returning true marks the click as handled for each menu item,
                                // including ids not matched above.
                                return@OnMenuItemClickListener true
                            }
                        )
                    }
            }
            R.layout.footer_edit_contract_notes -> {
                // The notes text reaches payBean.remark only when the field loses focus, so text
                // still being typed is not in payBean until focus moves elsewhere.
                holder.containerView.findViewById<EditText>(R.id.editNotes).singleClick {
                    it.openInputMethod()
                }
                holder.containerView.findViewById<EditText>(R.id.editNotes)
                    .setOnFocusChangeListener { v, hasFocus ->
                        if (!hasFocus) {
                            payBean.remark = (v as EditText).editableText.toString()
                        }
                    }
            }
            R.layout.item_comment_option_upload -> {
                holder.containerView.findViewById<TextView>(R.id.txtName).paint.isFakeBoldText =
                    true
                holder.containerView.findViewById<IconFontTextView>(R.id.iftDelete)
                    .setOnClickListener {
                        // The holder's adapter position is converted to an index within group 3 at
                        // click time, so the index stays correct after earlier attachments were
                        // removed.
                        val groupPosition =
                            getChildPositionForPosition(3, holder.adapterPosition)
                        // binder is read first: if the service has not connected yet, the lateinit
                        // access throws before anything is removed and the catch falls back to a
                        // full redraw. Otherwise the file leaves payBean.files, its upload is
                        // cancelled and only that row is removed; an out-of-range index also ends
                        // in the catch.
                        try {
                            val optionsBinder = binder
                            val removeAt = payBean.files.removeAt(groupPosition)
                            optionsBinder.cancel(removeAt)
                            removeChild(3, groupPosition)
                        } catch (e: Exception) {
                            notifyDataSetChanged()
                        }
                    }
            }
        }
    }

    /**
     * Only the group 0 header is bound here; the other header layouts get their content, if any,
     * in onViewHolderCreated.
     */
    override fun onBindHeaderViewHolder(
        holder: CacheViewHolder,
        gropuType: Int
    ) {
        when (getHeaderViewType(gropuType)) {
            R.layout.header_edit_pay -> {
                holder.containerView.findViewById<TextView>(R.id.txtProjectNameKey).text =
                    getKeyString(if (projectEditable) "选择项目*" else "项目*", isProjectError)
                holder.containerView.findViewById<TextView>(R.id.txtProjectNameValue).text =
                    payBean.projectInfo?.name

                // divider1's activated state mirrors the project error flag on each bind.
                holder.containerView.findViewById<View>(R.id.divider1).isActivated = isProjectError

                holder.containerView.findViewById<TextView>(R.id.txtPayNameKey).text =
                    getKeyString("支出名称*", isPayNameError)
                // Each bind rewrites the field from payBean.name, so text not yet saved is
                // replaced by the stored name whenever this header is rebound. The focus listener
                // below is what saves the text, trimmed.
                holder.containerView.findViewById<EditText>(R.id.editPayNameValue).apply {
                    setText(payBean.name)
                    // Tapping clears the error and updates the label and divider2 in place instead
                    // of rebinding the header, since a rebind would overwrite the field's text
                    // with payBean.name.
                    singleClick {
                        isPayNameError = false
                        holder.containerView.findViewById<TextView>(R.id.txtPayNameKey).text =
                            getKeyString("支出名称*", false)
                        holder.containerView.findViewById<View>(R.id.divider2)
                            .isActivated = false
                        it.openInputMethod()
                    }
                    setOnFocusChangeListener { v, hasFocus ->
                        if (!hasFocus) {
                            payBean.name = (v as EditText).editableText.toString().trim()
                        }
                    }
                }
                holder.containerView.findViewById<View>(R.id.divider2).isActivated = isPayNameError

                holder.containerView.findViewById<TextView>(R.id.txtTotalPayKey).text = "总支出"
                // Amount edits call changeHeader(0) when they lose focus, so this total follows
                // the details as they are committed.
                holder.containerView.findViewById<TextView>(R.id.txtTotalPayValue).text =
                    payBean.getPayTotal()
            }
        }
    }

    override fun onBindFooterViewHolder(
        holder: CacheViewHolder,
        groupPosition: Int
    ) {
        if (groupPosition == 3) {
            // Restores the notes from payBean.remark whenever this footer is rebound.
            holder.containerView.findViewById<EditText>(R.id.editNotes).setText(payBean.remark)
        } else if (groupPosition == 1) {
            holder.itemView.singleClick {
                // Appends a blank detail and its two false flags together, which keeps the three
                // lists the same length. insertChild adds the row at the last index, and
                // changeChild(1, 0) rebinds row 0 because its delete icon shows only when the
                // group has more than one row; going from one row to two makes that icon appear.
                payBean.payDetailList.add(FormatPayDetail())
                isTypeListError.add(false)
                isAmountError.add(false)
                insertChild(1, payBean.payDetailList.size - 1)
                changeChild(1, 0)
            }
        }
    }

    /**
     * The three error flags are only ever cleared inside this adapter, never set to true here; the
     * bind code reads them to mark the matching label and divider.
     */
    var isPayNameError = false

    var isProjectError = false

    var isApprovalError = false

    /**
     * The dialog is built with a null date listener, and both buttons share one click listener
     * that reads the picker only for BUTTON_POSITIVE. DatePicker months are 0-based while Joda's
     * monthOfYear is 1-based, hence the -1 here and the +1 on confirm: a time in month 3 opens the
     * picker at index 2, and confirming index 2 stores month 3.
     */
    private fun showDatePicker(time: DateTime) {
        val datePickerDialog = DatePickerDialog(
            activity,
            null,
            time.year,
            time.monthOfYear - 1,
            time.dayOfMonth
        )
        DialogInterface.OnClickListener { dialog, which ->
            run {
                dialog.dismiss()
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    (datePickerDialog.datePicker.apply {
                        // Only the date survives, because the yyyy.MM.dd pattern drops the time of
                        // day; the header is then rebound.
                        payBean.time = time
                            .withYear(year)
                            .withMonthOfYear(month + 1)
                            .withDayOfMonth(dayOfMonth)
                            .toString("yyyy.MM.dd")
                        changeHeader(0)
                    })
                }
            }
        }.let {
            datePickerDialog.setButton(
                DialogInterface.BUTTON_POSITIVE,
                "确定",
                it
            )
            datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", it)
        }
        datePickerDialog.setMessage("请选择日期")
        datePickerDialog.show()

    }

    /**
     * The initial PayBean() is stored straight into the backing field without running the setter,
     * so no placeholder detail or flags are added for it. Each later assignment adds a blank
     * detail when the list is empty, appends one false to both flag lists for each detail, then
     * redraws everything. The flag lists are appended to and not cleared, so alignment relies on
     * them being empty before the assignment.
     */
    var payBean = PayBean()
        set(value) {
            if (value.payDetailList.isEmpty()) {
                value.payDetailList.add(FormatPayDetail())
                isTypeListError.add(false)
                isAmountError.add(false)
            } else {
                for (payDetail in value.payDetailList) {
                    isTypeListError.add(false)
                    isAmountError.add(false)
                }
            }
            field = value
            changeDataSet()
        }

    /**
     * isTypeListError and isAmountError hold one flag for each entry of payBean.payDetailList at
     * the same index; each add or remove of a detail in this adapter changes all three lists
     * together.
     */
    val isTypeListError = arrayListOf<Boolean>()
    val isAmountError = arrayListOf<Boolean>()

    @SuppressLint("SetTextI18n")
    override fun onBindChildViewHolder(
        holder: CacheViewHolder,
        groupPosition: Int,
        childPosition: Int
    ) {
        when (getChildViewType(groupPosition, childPosition)) {
            R.layout.pay_detail_edit_child -> {
                // Committed amounts are stored with exactly two decimals, for example 1234.5
                // becomes "1234.50".
                val decimalFormat =
                    DecimalFormat("0.00")
                holder.containerView.findViewById<TextView>(R.id.txtPayDetailTitleKey).text =
                    "支出明细(${childPosition + 1})"
                holder.containerView.findViewById<TextView>(R.id.txtPayDetailTitleKey)
                    .setTextColor(ContextCompat.getColor(activity, R.color.colorMiddleGray))

                holder.containerView.findViewById<TextView>(R.id.txtPayTypeKey).text =
                    getKeyString("类型*", isTypeListError[childPosition])
                holder.containerView.findViewById<TextView>(R.id.txtPayTypeValue).text =
                    payBean.payDetailList[childPosition].expendTypeName
                holder.containerView.findViewById<TextView>(R.id.txtPayAmountKey).text =
                    getKeyString("金额*", isAmountError[childPosition])
                holder.containerView.findViewById<TextView>(R.id.txtPayRemarkKey).text =
                    "备注"
                // divider6 shows only below the last detail row.
                if (childPosition != getChildrenCount(groupPosition) - 1) {
                    holder.containerView.findViewById<View>(R.id.divider6).visibility = View.GONE
                } else {
                    holder.containerView.findViewById<View>(R.id.divider6).visibility = View.VISIBLE
                }
                // The delete icon is hidden while only one detail exists, so the last remaining
                // row cannot be removed through this icon.
                if (getChildrenCount(groupPosition) == 1) {
                    holder.containerView.findViewById<IconFontTextView>(R.id.itvDelete).visibility =
                        View.GONE
                } else {
                    holder.containerView.findViewById<IconFontTextView>(R.id.itvDelete).visibility =
                        View.VISIBLE
                }

                // The amount is shown with thousand separators, which the focus listener strips
                // again before parsing.
                holder.containerView.findViewById<LastInputEditText>(R.id.editPayAmountValue)
                    .setText(FormatNumber.addThousandSeparator(payBean.payDetailList[childPosition].amount))

                holder.containerView.findViewById<TextView>(R.id.txtPayTypeKey)
                    .singleClick {
                        // The type picker receives the current expendType, or an empty string,
                        // plus childPosition, and its result returns under request code 2.
                        isTypeListError[childPosition] = false
                        changeChild(groupPosition, childPosition)
                        activity.startActivityForResult(
                            SingleChoiceActivity.getIntent(
                                activity,
                                "支出类型",
                                "支出类型",
                                payBean.payDetailList[childPosition].expendType
                                    ?: "",
                                childPosition
                            ), 2
                        )
                    }
                holder.containerView.findViewById<IconFontTextView>(R.id.itvDelete).singleClick {
                    // All three lists drop the same index, keeping them aligned.
                    payBean.payDetailList.removeAt(childPosition)
                    isTypeListError.removeAt(childPosition)
                    isAmountError.removeAt(childPosition)
                    changeDataSet()
                }
                holder.containerView.findViewById<LastInputEditText>(R.id.editPayAmountValue)
                    .singleClick {
                        isAmountError[childPosition] = false
                        holder.containerView.findViewById<TextView>(R.id.txtPayAmountKey).text =
                            getKeyString("金额*", false)
                        it.openInputMethod()
                    }
                holder.containerView.findViewById<LastInputEditText>(R.id.editPayAmountValue)
                    .filters = arrayOf(InputFilterLast())
                holder.containerView.findViewById<LastInputEditText>(R.id.editPayAmountValue)
                    .addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                        }

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        }

                        // keeps at most two digits after the decimal point
                        override fun afterTextChanged(s: Editable?) {
                            val input = s?.toString() ?: return
                            val dot = input.indexOf('.')
                            // For example "12.345" has its dot at 2 and 6 - 2 - 1 = 3 decimals, so
                            // it is cut to substring(0, 5), which is "12.34"; that setText fires
                            // this watcher again, which then finds two decimals and stops.
                            if (dot >= 0 && input.length - dot - 1 > 2) {
                                holder.containerView.findViewById<LastInputEditText>(R.id.editPayAmountValue)
                                    .setText(input.substring(0, dot + 3))
                            }
                        }
                    })
                holder.containerView.findViewById<LastInputEditText>(R.id.editPayAmountValue)
                    .setOnFocusChangeListener { v, hasFocus ->
                        if (!hasFocus) {
                            // On focus loss commas are removed before parsing: "1,234.5" becomes
                            // 1234.5 and is stored as "1234.50", while empty or unparsable text is
                            // stored as an empty string. The group 0 header is then rebound so the
                            // total picks up the change.
                            val amount = (v as EditText).text.toString().replace(",", "").toDoubleOrNull()
                            payBean.payDetailList[childPosition].amount =
                                if (amount != null) decimalFormat.format(amount) else ""
                            changeHeader(0)
                        }
                    }

                holder.containerView.findViewById<EditText>(R.id.editPayRemarkValue)
                    .setText(payBean.payDetailList[childPosition].remark)
                holder.containerView.findViewById<EditText>(R.id.editPayRemarkValue).singleClick {
                    it.openInputMethod()
                }
                holder.containerView.findViewById<EditText>(R.id.editPayRemarkValue)
                    .setOnFocusChangeListener { v, hasFocus ->
                        if (!hasFocus) {
                            // The remark is saved untrimmed when the field loses focus, unlike the
                            // payout name.
                            payBean.payDetailList[childPosition].remark =
                                (v as EditText).text.toString()
                        }
                    }
            }
            R.layout.item_project_perfect_process -> {
                // Only the first member row shows the top divider, and only the last one hides the
                // bottom divider.
                holder.containerView.findViewById<View>(R.id.divider_bottom).visibility =
                    if (childPosition == (getChildrenCount(groupPosition) - 1)) View.GONE else View.VISIBLE
                holder.containerView.findViewById<View>(R.id.divider_top).visibility =
                    if (childPosition == 0) View.VISIBLE else View.GONE

                val processBean = payBean.approvalProcessBean?.members?.get(childPosition)
                // This is 0 when the process, its members or the children list is null or empty.
                // The slots are then cleared, and the count text further down shows "0人审批".
                val childrenSize = processBean?.children?.size ?: 0
                // Each row has a main slot, which is iftProcessAvatar or iftProcessAvatar_0 used
                // as a more icon, plus slots 1 to 3; the avatar texts are cleared before the slots
                // are filled from children.
                processBean?.children?.let { children ->
                    if (children.isNotEmpty()) {
                        holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar)
                            .text = ""

                        holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_0)
                            .text = ""
                        holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_1)
                            .text = ""
                        holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_2)
                            .text = ""
                        holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_3)
                            .text = ""
                        // With one member only the main slot stays visible; two members add slot
                        // 3, three add slots 2 and 3, and four or more show all of slots 1 to 3.
                        when (childrenSize) {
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

                        // Each loop index fills one slot: index 3 fills slot 1, index 2 slot 2,
                        // index 1 slot 3 and index 0 the main slot, and higher indices match no
                        // branch. For three members that gives slot 2 = children[0], slot 3 =
                        // children[1] and main = children[2]; for two members, slot 3 =
                        // children[0] and main = children[1].
                        for (i in 0 until childrenSize) {
                            when (i) {
                                3 -> {
                                    val use = children[0]
                                    holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_1)
                                        .loadAvatar(use)
                                    holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_1).text =
                                        use.name
                                }
                                2 -> {
                                    val use = if (children.size > 3) children[1] else children[0]
                                    holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_2)
                                        .loadAvatar(use)
                                    holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_2).text =
                                        use.name
                                }
                                1 -> {
                                    val use = when {
                                        children.size > 3 -> children[2]
                                        children.size == 3 -> children[1]
                                        else -> children[0]
                                    }
                                    holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_3)
                                        .loadAvatar(use)
                                    holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_3).text =
                                        use.name
                                }
                                0 -> {
                                    // With more than three members the main slot becomes a more
                                    // icon labelled 更多, and slots 1 to 3 show children[0] to
                                    // children[2]; members from index 3 on are reachable only
                                    // through the row click below.
                                    if (children.size > 3) {
                                        holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_0).visibility =
                                            View.VISIBLE
                                        holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar).visibility =
                                            View.GONE
                                        holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_0)
                                            .setIcon(0, 14, R.string.icon_more)
                                        holder.containerView.findViewById<TextView>(R.id.txtProcessUsername).text =
                                            "更多"
                                    } else {
                                        holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar).visibility =
                                            View.VISIBLE
                                        holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_0).visibility =
                                            View.GONE
                                        val use = if (children.size == 2)
                                            children[1]
                                        else if (children.size == 3)
                                            children[2]
                                        else
                                            children[0]
                                        holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar)
                                            .loadAvatar(use)
                                        holder.containerView.findViewById<TextView>(R.id.txtProcessUsername).text =
                                            use.name
                                    }
                                }
                            }
                        }

                        // Only rows with four or more members open
                        // ProjectMemberNoOperationActivity with the full list; smaller rows keep a
                        // listener that returns at once.
                        holder.itemView.singleClick {
                            if (childrenSize < 4) return@singleClick
                            val memberBeanList = children
                            mContext.startActivity(
                                ProjectMemberNoOperationActivity.open(
                                    mContext,
                                    memberBeanList
                                )
                            )
                        }
                    }
                }
                // A reused holder may still carry avatars and a click listener from an earlier
                // member row, so an empty row hides every slot, clears the main name and drops the
                // listener.
                if (childrenSize == 0) {
                    listOf(R.id.iftProcessAvatar, R.id.iftProcessAvatar_0, R.id.iftProcessAvatar_1, R.id.txtProcessUsername_1,
                            R.id.iftProcessAvatar_2, R.id.txtProcessUsername_2, R.id.iftProcessAvatar_3, R.id.txtProcessUsername_3).forEach {
                        holder.containerView.findViewById<View>(it).visibility = View.INVISIBLE
                    }
                    holder.containerView.findViewById<TextView>(R.id.txtProcessUsername).text = ""
                    holder.itemView.setOnClickListener(null)
                }

                // The more arrow appears only when the row can be tapped, which takes four or more
                // members.
                holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessMore)
                    .visibility = if (childrenSize < 4) View.INVISIBLE else View.VISIBLE

                holder.containerView.findViewById<TextView>(R.id.txtNumber).text =
                    "${childrenSize}人审批"
            }
            R.layout.item_comment_option_upload -> {
                val fileBean = payBean.files[childPosition]
                holder.containerView.findViewById<TextView>(R.id.txtName).text = fileBean.name
                holder.containerView.findViewById<ImageView>(R.id.iftIcon).loadFileIcon(fileBean)
                // Idle, running and paused uploads show the progress bar with uploadInfo.progress;
                // success and error replace it with the status text.
                when (fileBean.uploadInfo.state) {
                    OptionsUploadService.STATUS_IDLE, OptionsUploadService.STATUS_RUNNING, OptionsUploadService.STATUS_PAUSE -> {
                        holder.containerView.findViewById<ProgressBar>(R.id.progressBar)
                            .visibility = View.VISIBLE
                        holder.containerView.findViewById<ProgressBar>(R.id.progressBar)
                            .progress = fileBean.uploadInfo.progress
                        holder.containerView.findViewById<TextView>(R.id.txtStatus).visibility =
                            View.GONE
                    }
                    OptionsUploadService.STATUS_SUCCESS -> {
                        holder.containerView.findViewById<ProgressBar>(R.id.progressBar)
                            .visibility = View.GONE
                        holder.containerView.findViewById<TextView>(R.id.txtStatus).visibility =
                            View.VISIBLE
                        holder.containerView.findViewById<TextView>(R.id.txtStatus).isActivated =
                            false
                        // The size goes through FileUtils.fileSize when it parses as a Long;
                        // otherwise the raw size string is shown as it is.
                        val fileSize = fileBean.size.toLongOrNull()
                        holder.containerView.findViewById<TextView>(R.id.txtStatus).text =
                            if (fileSize != null) FileUtils.fileSize(fileSize) else fileBean.size
                    }
                    OptionsUploadService.STATUS_ERROR -> {
                        holder.containerView.findViewById<ProgressBar>(R.id.progressBar)
                            .visibility = View.GONE
                        holder.containerView.findViewById<TextView>(R.id.txtStatus).visibility =
                            View.VISIBLE
                        holder.containerView.findViewById<TextView>(R.id.txtStatus).isActivated =
                            false
                        holder.containerView.findViewById<TextView>(R.id.txtStatus).text =
                            "上传失败"
                    }
                }

            }
        }
    }

    /**
     * Setting this value shows or hides the approval header of group 2, so every row is redrawn.
     */
    var useApproval = false
        set(value) {
            field = value
            changeDataSet()
        }

    /**
     * Set only in onServiceConnected. Reading it earlier throws
     * UninitializedPropertyAccessException, which the attachment delete click catches and
     * handleUploadFile does not.
     */
    lateinit var binder: OptionsUploadService.OptionsBinder

    val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // onServiceDisconnected leaves this field pointing at the last binder received.
            binder = service as OptionsUploadService.OptionsBinder
        }

        override fun onServiceDisconnected(name: ComponentName?) {
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // BIND_AUTO_CREATE starts the service when needed, and the connection is delivered
        // asynchronously, so binder is not yet set when this method returns.
        val intent = Intent(activity, OptionsUploadService::class.java)
        activity.bindService(
            intent,
            connection,
            Context.BIND_AUTO_CREATE
        )
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Unbinds with the same connection object that was passed to bindService on attach.
        activity.unbindService(connection)
    }

    /**
     * Only hands the file to the upload service; it neither adds the file to payBean.files nor
     * inserts a row.
     */
    fun handleUploadFile(file: FileBean) {
        binder.start(file)
    }

    fun handleLinkFile(file: FileBean) {
        // The file is appended at the end, so its row index is files.size - 1 after the add.
        payBean.files.add(file)
        insertChild(3, payBean.files.size - 1)
    }

    /**
     * Holds the photo file made by the most recent takePicture call, and it stays set after the
     * camera is launched under request code 6.
     */
    var file: File? = null

    /**
     * 调用相机拍照
     */
    @SuppressLint("SimpleDateFormat")
    internal fun takePicture() {
        try {
            //照片的命名，目标文件夹下，以当前时间“年月日时分秒”为名
            val path: File = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                // getExternalFilesDir can return null, and File(null, "temp") then resolves to the
                // relative path temp.
                val externalFilesDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                File(externalFilesDir?.absolutePath, "temp")
            } else {
                File(activity.filesDir, "temp")
            }

            if (!path.exists()) {
                // mkdir creates only the temp folder itself, not missing parents, and its result
                // is not checked.
                path.mkdir()
            }
            val timeStamp = SimpleDateFormat("yyyyMMddHHmmss")
            val calendar = Calendar.getInstance()
            // Names have one-second resolution, IMG_ followed by 14 digits and .jpeg; two calls in
            // the same second get the same name, and createNewFile then returns false without
            // throwing.
            val imageFileName = "IMG_" + timeStamp.format(calendar.time) + ".jpeg"
            file = File(path, imageFileName)
            file!!.createNewFile()

            // The Uri is passed as EXTRA_OUTPUT, so the camera app writes the full-size image into
            // this file.
            val outputUri = activity.getUriForFile(file!!)

            val intent = Intent()
            intent.action = MediaStore.ACTION_IMAGE_CAPTURE
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri)
            activity.startActivityForResult(intent, 6)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

}
