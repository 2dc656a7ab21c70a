/*
 * Drives a two-group editing list for a contract. Group 0 has a form header and one row per
 * approval step; group 1 has an attachments header, one row per attachment and a notes footer.
 * Every view type is the layout resource id itself, so the type and layout getters hand the same
 * value through. Form edits are copied into contractBean only when a field loses focus or a date
 * dialog confirms. List pickers and the camera are started on the host Activity with request codes
 * 1, 2, 3, 6 and 21, and their results arrive there. Uploads go through an OptionsUploadService
 * that is bound while the adapter is attached to a RecyclerView; its lateinit binder must be
 * assigned before uploads start or rows are deleted.
 */
package com.sysator.cicada.tools.finance.contract.create

import android.app.Activity
import android.app.DatePickerDialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Environment
import android.os.IBinder
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.member.show.ProjectMemberNoOperationActivity
import com.sysator.cicada.project.more.RegexFilter
import com.sysator.cicada.task.upload.OptionsUploadService
import com.sysator.cicada.tools.approval.process.ApprovalProcessActivity
import com.sysator.cicada.tools.calculator.getUriForFile
import com.sysator.cicada.tools.finance.autonumber.ChoiceAutoNumberActivity
import com.sysator.cicada.tools.finance.single.SingleChoiceActivity
import com.sysator.cicada.utils.FileUtils
import com.sysator.cicada.utils.FormatNumber
import com.sysator.cicada.utils.InputFilterLast
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.utils.glide.loadFileIcon
import com.sysator.cicada.view.LastInputEditText
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.getKeyString
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick

import java.io.File
import java.io.IOException
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

/**
 * Keeps the Activity as context so it can bind the upload service and start activities for result.
 * Listeners created in onViewHolderCreated read contractBean when they fire, so they still act on
 * the current bean after it is replaced.
 */
class ContractEditAdapter(val context: Activity) : GroupedRecyclerViewAdapter(context) {

    /**
     * Read only to pass its lawFirmId to the contract number picker; when it is null an empty id
     * is sent.
     */
    var presenter: ContractEditContract.Presenter? = null
    /**
     * Set by takePicture to the file the camera is told to write into. It is reassigned on each
     * call and never cleared here, so it still holds that path when the request-code-6 result
     * comes back.
     */
    var file: File? = null

    /**
     * Declared lateinit, so handleUploadFile throws UninitializedPropertyAccessException if it
     * runs before the binder is assigned; the delete button catches that exception and only
     * refreshes.
     */
    internal lateinit var binder: OptionsUploadService.OptionsBinder

    /**
     * Assigning a new bean rebuilds every group through changeDataSet. Changing a field of the
     * current bean refreshes nothing on its own, which is why the handlers below call
     * changeHeader, insertChild or setText themselves.
     */
    var contractBean: ContractBean = ContractBean()
        set(value) {
            field = value
            changeDataSet()
        }

    /**
     * Toggling this redraws only header 0, where it decides whether the approval row and its error
     * label are shown. The approval step rows in group 0 are still counted from contractBean
     * whatever this flag is.
     */
    var useApproval: Boolean = false
        set(value) {
            field = value
            changeHeader(0)
        }

    /**
     * Opens a date picker seeded from dateTime. Joda months run 1 to 12 and DatePicker months 0 to
     * 11, hence the -1 here and the +1 on read. The dialog gets a null listener and three custom
     * buttons: neutral clears the chosen end of the range, positive stores the picked date and
     * negative only closes. Dates are kept as zero-padded yyyy.MM.dd strings, so plain string
     * comparison orders them, e.g. "2023.02.10" < "2023.11.01".
     */
    private fun setServiceTime(dateTime: DateTime, start: Boolean) {
        DatePickerDialog(context, null, dateTime.year, dateTime.monthOfYear - 1, dateTime.dayOfMonth).apply {
            // Removing one end leaves the other untouched. Header 0 is redrawn so the cleared text
            // view empties.
            setButton(DialogInterface.BUTTON_NEUTRAL, "移除") { dialog, _ ->
                dialog.dismiss()
                if (start) {
                    contractBean.startTime = ""
                } else {
                    contractBean.endTime = ""
                }
                changeHeader(0)
            }
            setButton(DialogInterface.BUTTON_POSITIVE, "确定") { dialog, _ ->
                dialog.dismiss()
                // Reads the picked date back from the dialog's own picker. Building on dateTime
                // keeps its time of day, but only the date part is stored.
                val dayTime: DateTime = (dialog as DatePickerDialog).datePicker.run {
                    dateTime.withYear(year).withMonthOfYear(month + 1).withDayOfMonth(dayOfMonth)
                }
                if (start) {
                    contractBean.startTime = dayTime.toString("yyyy.MM.dd")

                    // Keeps start <= end. Picking start 2024.05.10 while end is 2024.05.01 also
                    // moves end to 2024.05.10. An empty end is skipped because the empty string
                    // would compare as smaller than any date.
                    if (contractBean.endTime.isNotEmpty() && contractBean.startTime > contractBean.endTime)
                        contractBean.endTime = contractBean.startTime

                } else {
                    contractBean.endTime = dayTime.toString("yyyy.MM.dd")

                    // Same rule from the other side: an end earlier than the start pulls the start
                    // down to the same day.
                    if (contractBean.startTime.isNotEmpty() && contractBean.endTime < contractBean.startTime)
                        contractBean.startTime = contractBean.endTime
                }
                // Needed because the bean's date fields are plain properties; without this redraw
                // the header keeps showing the old dates.
                changeHeader(0)
            }
            // The empty listener still closes the dialog, because AlertDialog buttons dismiss the
            // dialog after their listener runs.
            setButton(DialogInterface.BUTTON_NEGATIVE, "取消") { _, _ ->
            }
            setMessage("请选择日期")
            show()
        }
    }

    /**
     * bindService returns before the connection is made, so the binder is not available during
     * this call. BIND_AUTO_CREATE starts the service if it is not already running.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        context.bindService(
            Intent(context, OptionsUploadService::class.java),
            connection,
            Context.BIND_AUTO_CREATE
        )
        super.onAttachedToRecyclerView(recyclerView)
    }

    /**
     * Each attach binds once and each detach unbinds once, keeping the pair balanced. Unbinding a
     * connection that is not bound makes the platform throw IllegalArgumentException.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        context.unbindService(connection)
    }

    /**
     * Created once per adapter, so bindService and unbindService receive the same connection
     * object, as the platform requires for the unbind to match.
     */
    val connection = ContractEditAdapterConnection(this)

    /**
     * Hands the file to the upload service only. The attachment list and the rows are not changed
     * here.
     */
    fun handleUploadFile(file: FileBean) {
        binder.start(file)
    }

    /**
     * Appends to the end of group 1 and animates in just that row. The child index is the new last
     * index, e.g. 3 after a fourth file is added.
     */
    fun handleLinkFile(file: FileBean) {
        contractBean.attachments.add(file)
        insertChild(1, contractBean.attachments.size - 1)
    }


    /**
     * Both groups always show a header. Only group 1 has the notes footer.
     */
    override fun hasHeader(groupPosition: Int) = true

    override fun hasFooter(groupPosition: Int) = groupPosition == 1

    /**
     * Group 0 gets the contract form header and group 1 the attachments header. The 0 fallback is
     * not reached while getGroupCount returns 2.
     */
    override fun getHeaderViewType(groupPosition: Int): Int {
        return when (groupPosition) {
            0 -> R.layout.header_edit_contract
            1 -> R.layout.header_edit_contract_options
            else -> 0
        }
    }

    /**
     * Returned for any group, but only group 1 asks for a footer because hasFooter is false for
     * the others.
     */
    override fun getFooterViewType(groupPosition: Int) = R.layout.footer_edit_contract_notes

    /**
     * Because each view type is already a layout id, the three layout getters return their
     * argument unchanged.
     */
    override fun getHeaderLayout(viewType: Int) = viewType

    override fun getFooterLayout(viewType: Int) = viewType

    override fun getChildLayout(viewType: Int) = viewType

    /**
     * Fixed at two groups; every when in this class handles only groups 0 and 1.
     */
    override fun getGroupCount() = 2

    /**
     * Group 0 has one row per approval step and is empty when no approval process is set. Group 1
     * has one row per attachment.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return when (groupPosition) {
            0 -> contractBean.approvalProcessBean?.members?.size ?: 0
            1 -> contractBean.attachments.size
            else -> 0
        }
    }

    /**
     * Child types depend only on the group, so all rows in a group share one layout.
     */
    override fun getChildViewType(groupPosition: Int, childPosition: Int): Int {
        return when (groupPosition) {
            0 -> R.layout.item_project_perfect_process
            1 -> R.layout.item_comment_option_upload
            else -> 0
        }
    }

    /**
     * Validation flags are set from outside and read when header 0 binds. getKeyString builds the
     * label text from the flag, and the matching divider is activated. Tapping a field clears its
     * flag, but the label text changes only on the next bind of header 0.
     */
    var isNameError = false
    var isClientError = false
    var isApprovalError = false

    /**
     * Only group 0's header has values to fill. Group 1's header has no per-bind state; its click
     * is wired once in onViewHolderCreated.
     */
    override fun onBindHeaderViewHolder(
        holder: CacheViewHolder,
        groupPosition: Int
    ) {
        when (groupPosition) {
            0 -> {
                (holder.containerView.findViewById<EditText>(R.id.editContractNameValue)).apply {
                    // setText runs on every rebind, so text still being typed in a focused field
                    // is replaced by the bean value, which changes only when focus leaves.
                    setText(contractBean.name)
                }
                (holder.containerView.findViewById<EditText>(R.id.editClientValue)).apply {
                    setText(contractBean.client)
                }
                (holder.containerView.findViewById<TextView>(R.id.txtContractNumberValue)).apply {
                    // Null contract number info or payment method leaves these text views empty.
                    text = contractBean.caseNumberInfo?.content
                }
                (holder.containerView.findViewById<TextView>(R.id.txtPaymentMethodValue)).apply {
                    text = contractBean.paymentMethod?.name
                }

                // Visibility follows the payment method id. Only "3" shows the agency mode row.
                // Under it, agency mode "1" shows the percentage field, "2" shows both fixed
                // amount and percentage, and anything else hides both. Every branch sets all three
                // groups, so a recycled header never keeps an earlier state.
                when (contractBean.paymentMethod?.id) {
                    "1" -> {
                        (holder.containerView.findViewById<Group>(R.id.groupAgencyMode)).apply {
                            visibility = View.GONE
                        }
                        (holder.containerView.findViewById<Group>(R.id.groupFixedAmount)).apply {
                            visibility = View.GONE
                        }
                        (holder.containerView.findViewById<Group>(R.id.groupPercentage)).apply {
                            visibility = View.GONE
                        }
                    }
                    "2" -> {
                        (holder.containerView.findViewById<Group>(R.id.groupAgencyMode)).apply {
                            visibility = View.GONE
                        }
                        (holder.containerView.findViewById<Group>(R.id.groupFixedAmount)).apply {
                            visibility = View.GONE
                        }
                        (holder.containerView.findViewById<Group>(R.id.groupPercentage)).apply {
                            visibility = View.GONE
                        }
                    }
                    "3" -> {
                        (holder.containerView.findViewById<Group>(R.id.groupAgencyMode)).apply {
                            visibility = View.VISIBLE
                        }
                        when (contractBean.agencyMode?.id) {
                            "1" -> {
                                (holder.containerView.findViewById<Group>(R.id.groupFixedAmount)).apply {
                                    visibility = View.GONE
                                }
                                (holder.containerView.findViewById<Group>(R.id.groupPercentage)).apply {
                                    visibility = View.VISIBLE
                                }
                            }
                            "2" -> {
                                (holder.containerView.findViewById<Group>(R.id.groupFixedAmount)).apply {
                                    visibility = View.VISIBLE
                                }
                                (holder.containerView.findViewById<Group>(R.id.groupPercentage)).apply {
                                    visibility = View.VISIBLE
                                }
                            }
                            else -> {
                                (holder.containerView.findViewById<Group>(R.id.groupFixedAmount)).apply {
                                    visibility = View.GONE
                                }
                                (holder.containerView.findViewById<Group>(R.id.groupPercentage)).apply {
                                    visibility = View.GONE
                                }
                            }
                        }
                    }
                    else -> {
                        (holder.containerView.findViewById<Group>(R.id.groupAgencyMode)).apply {
                            visibility = View.GONE
                        }
                        (holder.containerView.findViewById<Group>(R.id.groupFixedAmount)).apply {
                            visibility = View.GONE
                        }
                        (holder.containerView.findViewById<Group>(R.id.groupPercentage)).apply {
                            visibility = View.GONE
                        }
                    }
                }

                (holder.containerView.findViewById<TextView>(R.id.txtAgencyModeValue)).apply {
                    text = contractBean.agencyMode?.name
                }
                (holder.containerView.findViewById<LastInputEditText>(R.id.editFixedAmountValue)).apply {
                    // Amounts are stored without separators, e.g. "12345.00", and passed through
                    // FormatNumber.addThousandSeparator only for display. The focus handlers strip
                    // commas before parsing the text back.
                    setText(FormatNumber.addThousandSeparator(contractBean.fixedAmount ?: ""))
                }
                (holder.containerView.findViewById<EditText>(R.id.editPercentageValue)).apply {
                    setText(contractBean.percentage ?: "")
                }
                (holder.containerView.findViewById<EditText>(R.id.editContractAmountValue)).apply {
                    setText(FormatNumber.addThousandSeparator(contractBean.amount ?: ""))
                }
                (holder.containerView.findViewById<TextView>(R.id.txtStartTimeValue)).apply {
                    text = contractBean.startTime
                }
                (holder.containerView.findViewById<TextView>(R.id.txtEndTimeValue)).apply {
                    text = contractBean.endTime
                }
                (holder.containerView.findViewById<TextView>(R.id.txtContractNameKey)).apply {
                    // The starred label goes through getKeyString with the error flag, and the
                    // divider's activated state mirrors the same flag.
                    text = "合同名称*".getKeyString(isNameError)
                }
                (holder.containerView.findViewById<View>(R.id.divider1)).apply {
                    isActivated = isNameError
                }
                (holder.containerView.findViewById<TextView>(R.id.txtClientKey)).apply {
                    text = "委托方*".getKeyString(isClientError)
                }
                (holder.containerView.findViewById<View>(R.id.divider2)).apply {
                    isActivated = isClientError
                }

                // With approval off, the whole approval group in the header is hidden, though the
                // step rows in group 0 still follow contractBean.approvalProcessBean.
                if (useApproval) {
                    (holder.containerView.findViewById<Group>(R.id.groupApproval)).apply {
                        visibility = View.VISIBLE
                    }
                    (holder.containerView.findViewById<TextView>(R.id.txtApprovalKey)).apply {
                        text = "审批*".getKeyString(isApprovalError)
                    }
                    (holder.containerView.findViewById<TextView>(R.id.txtApprovalValue)).apply {
                        text = contractBean.approvalProcessBean?.name
                    }
                } else {
                    (holder.containerView.findViewById<Group>(R.id.groupApproval)).apply {
                        visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Only group 1 has a footer, so no group check is needed before filling the notes.
     */
    override fun onBindFooterViewHolder(
        holder: CacheViewHolder,
        groupPosition: Int
    ) {
        (holder.containerView.findViewById<EditText>(R.id.editNotes)).apply {
            setText(contractBean.note)
        }
    }

    override fun onBindChildViewHolder(
        holder: CacheViewHolder,
        groupPosition: Int,
        childPosition: Int
    ) {
        // Dispatches on the child view type, which is the layout id chosen by group in
        // getChildViewType.
        when (getChildViewType(groupPosition, childPosition)) {
            R.layout.item_project_perfect_process -> {
                (holder.containerView.findViewById<View>(R.id.divider_bottom)).apply {
                    // The bottom divider is hidden on the last step and the top divider shows only
                    // on the first step, so the list of steps is framed once at each end.
                    visibility =
                        if (childPosition == getChildrenCount(groupPosition) - 1) View.GONE else View.VISIBLE
                }
                (holder.containerView.findViewById<View>(R.id.divider_top)).apply {
                    visibility = if (childPosition == 0) View.VISIBLE else View.GONE
                }
                // Each approval step has four avatar slots, filled by member count. With 1 member,
                // only the main slot shows, holding members[0]. With 2, the main slot holds
                // members[1] and slot 3 holds members[0]. With 3, the main slot holds members[2],
                // slot 3 holds members[1] and slot 2 holds members[0]. With 4 or more, the main
                // slot becomes a "更多" icon and slots 1, 2 and 3 hold members[0], [1] and [2]. For
                // example, with 5 members only the first three are drawn and the rest are reached
                // through the click handler below. An empty or missing children list clears the
                // slots instead.
                contractBean.approvalProcessBean?.members?.getOrNull(childPosition)?.children
                    ?.takeIf { it.isNotEmpty() }?.also { members ->
                    val size = members.size

                    (holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar)).apply {
                        // All five avatar views are blanked before loading, so a recycled row
                        // never shows the previous step's icon text.
                        text = ""
                    }
                    (holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_0)).apply {
                        text = ""
                    }
                    (holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_1)).apply {
                        text = ""
                    }
                    (holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_2)).apply {
                        text = ""
                    }
                    (holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_3)).apply {
                        text = ""
                    }

                    // Slot visibility by count: 1 hides slots 1 to 3, 2 shows only slot 3, 3 shows
                    // slots 2 and 3, and 4 or more show all three. The main slot is switched
                    // separately inside the loop below.
                    when (size) {
                        1 -> {
                            (holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_1)).apply {
                                visibility = View.INVISIBLE
                            }
                            (holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_1)).apply {
                                visibility = View.INVISIBLE
                            }
                            (holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_2)).apply {
                                visibility = View.INVISIBLE
                            }
                            (holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_2)).apply {
                                visibility = View.INVISIBLE
                            }
                            (holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_3)).apply {
                                visibility = View.INVISIBLE
                            }
                            (holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_3)).apply {
                                visibility = View.INVISIBLE
                            }
                        }
                        2 -> {
                            (holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_1)).apply {
                                visibility = View.INVISIBLE
                            }
                            (holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_1)).apply {
                                visibility = View.INVISIBLE
                            }
                            (holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_2)).apply {
                                visibility = View.INVISIBLE
                            }
                            (holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_2)).apply {
                                visibility = View.INVISIBLE
                            }
                            (holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_3)).apply {
                                visibility = View.VISIBLE
                            }
                            (holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_3)).apply {
                                visibility = View.VISIBLE
                            }
                        }
                        3 -> {
                            (holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_1)).apply {
                                visibility = View.INVISIBLE
                            }
                            (holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_1)).apply {
                                visibility = View.INVISIBLE
                            }
                            (holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_2)).apply {
                                visibility = View.VISIBLE
                            }
                            (holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_2)).apply {
                                visibility = View.VISIBLE
                            }
                            (holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_3)).apply {
                                visibility = View.VISIBLE
                            }
                            (holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_3)).apply {
                                visibility = View.VISIBLE
                            }
                        }
                        else -> {
                            (holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_1)).apply {
                                visibility = View.VISIBLE
                            }
                            (holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_1)).apply {
                                visibility = View.VISIBLE
                            }
                            (holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_2)).apply {
                                visibility = View.VISIBLE
                            }
                            (holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_2)).apply {
                                visibility = View.VISIBLE
                            }
                            (holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_3)).apply {
                                visibility = View.VISIBLE
                            }
                            (holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_3)).apply {
                                visibility = View.VISIBLE
                            }
                        }
                    }

                    // Walks member indexes, but only indexes 0 to 3 have work. With 5 members,
                    // index 4 matches no branch. Index 1 always fills slot 3, index 2 fills slot 2
                    // and index 3 fills slot 1.
                    for (index in 0 until size) {
                        when (index) {
                            0 -> {
                                // With more than three members, the plain avatar is swapped for a
                                // second view that shows the more icon, and the main name label
                                // reads "更多".
                                if (size > 3) {
                                    (holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_0)).apply {
                                        visibility = View.VISIBLE
                                    }
                                    (holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar)).apply {
                                        visibility = View.GONE
                                    }

                                    (holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_0)).apply {
                                        setIcon(0, 14, R.string.icon_more)
                                    }
                                    (holder.containerView.findViewById<TextView>(R.id.txtProcessUsername)).apply {
                                        text = "更多"
                                    }
                                } else {
                                    (holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar)).apply {
                                        visibility = View.VISIBLE
                                    }
                                    (holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_0)).apply {
                                        visibility = View.GONE
                                    }
                                    // In this branch there are one to three members, and the main
                                    // slot takes the last one, e.g. members[2] when there are
                                    // three.
                                    val member = when (size) {
                                        1 -> members[0]
                                        2 -> members[1]
                                        3 -> members[2]
                                        else -> members[0]
                                    }
                                    (holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar)).apply {
                                        loadAvatar(this, member)
                                    }
                                    (holder.containerView.findViewById<TextView>(R.id.txtProcessUsername)).apply {
                                        text = member.name
                                    }
                                }
                            }
                            1 -> {
                                // For size 2 this puts members[0] in slot 3, for size 3
                                // members[1], and for 4 or more members[2].
                                val member = when {
                                    size > 3 -> {
                                        members[2]
                                    }
                                    size == 3 -> {
                                        members[1]
                                    }
                                    else -> {
                                        members[0]
                                    }
                                }
                                (holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_3)).apply {
                                    loadAvatar(this, member)
                                }
                                (holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_3)).apply {
                                    text = member.name
                                }
                            }
                            2 -> {
                                // Reached only when size is at least 3. Size 3 puts members[0] in
                                // slot 2; larger sizes put members[1] there.
                                val member = if (size > 3) {
                                    members[1]
                                } else {
                                    members[0]
                                }
                                (holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_2)).apply {
                                    loadAvatar(this, member)
                                }
                                (holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_2)).apply {
                                    text = member.name
                                }
                            }
                            3 -> {
                                // Reached only with four or more members, and it always puts the
                                // first member in slot 1.
                                val member = members[0]
                                (holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_1)).apply {
                                    loadAvatar(this, member)
                                }
                                (holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_1)).apply {
                                    text = member.name
                                }
                            }
                        }
                    }

                    // Rows with fewer than four members ignore taps. With four or more, the whole
                    // children list opens in the member viewer, which is the only place members
                    // after the third are shown.
                    holder.itemView.singleClick {
                        if (size < 4)
                            return@singleClick
                        mContext.startActivity(
                            ProjectMemberNoOperationActivity.open(
                                mContext,
                                members
                            )
                        )
                    }
                } ?: run {
                    // A missing step or an empty member list hides every avatar and side name
                    // slot, blanks the main name and drops the click listener. This stops a
                    // recycled row from opening another step's members.
                    listOf(R.id.iftProcessAvatar, R.id.iftProcessAvatar_0, R.id.iftProcessAvatar_1, R.id.txtProcessUsername_1,
                            R.id.iftProcessAvatar_2, R.id.txtProcessUsername_2, R.id.iftProcessAvatar_3, R.id.txtProcessUsername_3).forEach {
                        holder.containerView.findViewById<View>(it).visibility = View.INVISIBLE
                    }
                    holder.containerView.findViewById<TextView>(R.id.txtProcessUsername).text = ""
                    holder.itemView.setOnClickListener(null)
                }

                (holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessMore)).apply {
                    // The more icon and the "N人审批" count both come from the same children size,
                    // which is 0 when the step has no list. The icon shows from 4 members up,
                    // matching the click rule above.
                    val size = contractBean.approvalProcessBean?.members?.getOrNull(childPosition)?.children?.size ?: 0
                    visibility = if (size < 4)
                        View.INVISIBLE
                    else
                        View.VISIBLE
                }
                (holder.containerView.findViewById<TextView>(R.id.txtNumber)).apply {
                    val size = contractBean.approvalProcessBean?.members?.getOrNull(childPosition)?.children?.size ?: 0
                    text = "${size}人审批"
                }
            }
            R.layout.item_comment_option_upload -> {
                // Indexed directly by childPosition, which relies on getChildrenCount returning
                // attachments.size for group 1.
                val attachment: FileBean = contractBean.attachments[childPosition]
                (holder.containerView.findViewById<TextView>(R.id.txtName)).apply {
                    text = attachment.name
                }
                (holder.containerView.findViewById<ImageView>(R.id.iftIcon)).apply {
                    loadFileIcon(attachment)
                }
                // The size is formatted when it parses as a Long and shown raw otherwise. Any
                // other state leaves whatever the recycled holder last showed.
                when (attachment.uploadInfo.state) {
                    // Idle, running and paused uploads show the progress bar with the stored
                    // progress and hide the status text. A failed upload hides the bar and shows
                    // "上传失败".
                    OptionsUploadService.STATUS_IDLE,
                    OptionsUploadService.STATUS_RUNNING,
                    OptionsUploadService.STATUS_PAUSE -> {
                        (holder.containerView.findViewById<ProgressBar>(R.id.progressBar)).apply {
                            visibility = View.VISIBLE
                            progress = attachment.uploadInfo.progress
                        }
                        (holder.containerView.findViewById<TextView>(R.id.txtStatus)).apply {
                            visibility = View.GONE
                        }
                    }
                    OptionsUploadService.STATUS_ERROR -> {
                        (holder.containerView.findViewById<ProgressBar>(R.id.progressBar)).apply {
                            visibility = View.GONE
                        }
                        (holder.containerView.findViewById<TextView>(R.id.txtStatus)).apply {
                            visibility = View.VISIBLE
                            isActivated = false
                            text = "上传失败"
                        }
                    }
                    OptionsUploadService.STATUS_SUCCESS -> {
                        (holder.containerView.findViewById<ProgressBar>(R.id.progressBar)).apply {
                            visibility = View.GONE
                        }
                        (holder.containerView.findViewById<TextView>(R.id.txtStatus)).apply {
                            visibility = View.VISIBLE
                            isActivated = false
                            // A numeric size string such as "2048" is formatted by
                            // FileUtils.fileSize; any other text is shown as stored.
                            text = attachment.size.toLongOrNull()?.let { FileUtils.fileSize(it) } ?: attachment.size
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs once for each new holder, so the hints, filters and listeners set here stay across
     * rebinds. Each listener reads contractBean when it fires, not when it is created.
     */
    override fun onViewHolderCreated(holder: CacheViewHolder, viewType: Int) {
        when (viewType) {
            R.layout.header_edit_contract -> {
                (holder.containerView.findViewById<EditText>(R.id.editContractNameValue)).apply {
                    hint = "请输入合同名称"
                    // Tapping opens the keyboard, clears the name error flag and deactivates the
                    // label. The label text keeps its error form until header 0 binds again.
                    singleClick {
                        it.openInputMethod()
                        isNameError = false
                        (holder.containerView.findViewById<TextView>(R.id.txtContractNameKey)).apply {
                            isActivated = false
                        }
                    }
                    // The trimmed name is saved only on focus loss, so text still being typed is
                    // not in the bean yet.
                    setOnFocusChangeListener { v, hasFocus ->
                        if (!hasFocus) {
                            contractBean.name = (v as EditText).text.toString().trim()
                        }
                    }
                }
                (holder.containerView.findViewById<EditText>(R.id.editClientValue)).apply {
                    hint = "请输入委托方"
                    singleClick {
                        it.openInputMethod()
                        isClientError = false
                        (holder.containerView.findViewById<TextView>(R.id.txtClientKey)).apply {
                            isActivated = false
                        }
                    }
                    setOnFocusChangeListener { v, hasFocus ->
                        if (!hasFocus) {
                            contractBean.client = (v as EditText).text.toString().trim()
                        }
                    }
                }
                (holder.containerView.findViewById<TextView>(R.id.txtContractNumberKey)).apply {
                    // Opens the number picker with request code 21 and passes the current
                    // caseNumberInfo. The cast throws ClassCastException if the context is not a
                    // BaseActivity.
                    singleClick {
                        (mContext as BaseActivity).startActivityWithTransition(
                            ChoiceAutoNumberActivity.newInstance(
                                mContext,
                                "4",
                                presenter?.lawFirmId?:"",
                                contractBean.caseNumberInfo,
                                "合同编号"
                            ),
                            21
                        )
                    }
                }
                // One formatter is shared by the amount and percentage handlers. It always writes
                // two decimals with no grouping, e.g. 1234.5 becomes "1234.50".
                val df = DecimalFormat("0.00")
                //付款方式
                (holder.containerView.findViewById<TextView>(R.id.txtPaymentMethod)).apply {
                    singleClick {
                        // The list offered depends on project scope: "1" picks the first category,
                        // and anything else, including no project, picks the second. The result
                        // comes back under request code 1.
                        val paymentScope = if (contractBean.projectInfo?.scope == "1")
                            "诉讼付款方式"
                        else
                            "其他付款方式"
                        this@ContractEditAdapter.context.startActivityForResult(
                            SingleChoiceActivity.getIntent(
                                this@ContractEditAdapter.context,
                                "付款方式",
                                paymentScope,
                                contractBean.paymentMethod?.id ?: ""
                            ),
                            1
                        )
                    }
                }
                //代理模式
                (holder.containerView.findViewById<TextView>(R.id.txtAgencyMode)).apply {
                    singleClick {
                        // The agency mode result comes back under request code 2. The chosen mode
                        // decides which amount fields header 0 shows.
                        this@ContractEditAdapter.context.startActivityForResult(
                            SingleChoiceActivity.getIntent(
                                this@ContractEditAdapter.context,
                                "代理模式",
                                "代理模式",
                                contractBean.agencyMode?.id ?: ""
                            ),
                            2
                        )
                    }
                }
                //固定金额
                (holder.containerView.findViewById<LastInputEditText>(R.id.editFixedAmountValue)).apply {
                    // InputFilterLast is the only filter, and the watcher below moves the caret
                    // after every change.
                    filters = arrayOf(InputFilterLast())
                    singleClick {
                        it.openInputMethod()
                    }
                    addTextChangedListener(object : TextWatcher {
                        private var start = 0
                        override fun afterTextChanged(s: Editable?) {
                        }

                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                            if (start < selectionEnd)
                                this.start = start
                        }

                        override fun onTextChanged(s: CharSequence?, before: Int, start: Int, count: Int) {
                            // Moving the selection to the end after each change keeps the caret
                            // after the last character, including after the focus handler rewrites
                            // the text with separators.
                            setSelection(s?.length ?: 0)
                        }
                    })
                    onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                        if (!hasFocus) {
                            // Commas are stripped before parsing. Empty or non-numeric text gives
                            // null, which clears fixedAmount and empties the field.
                            val amount =
                                (v as EditText).text.toString()
                                    .replace(",".toRegex(), "")
                                    .toBigDecimalOrNull()
                            contractBean.fixedAmount = amount?.run {
                                df.format(this)
                            }
                            v.setText(FormatNumber.addThousandSeparator(contractBean.fixedAmount))
                            val percentage = contractBean.percentage?.toBigDecimalOrNull()
                            val subject = contractBean.projectInfo?.subject?.toBigDecimalOrNull()
                            // The contract amount becomes the fixed amount plus a percentage of
                            // the project subject. For example, fixed 1000.00, percentage 10.00
                            // and subject 50000 give 10.00 x 50000 = 500000.00, then / 100.00 =
                            // 5000.00 (divide keeps the dividend's scale and rounds half-even),
                            // for a total of "6000.00". Without a percentage or a subject, amount
                            // is set to null.
                            contractBean.amount = if (percentage != null && subject != null)
                                df.format(
                                    (amount ?: BigDecimal.ZERO) + percentage.multiply(subject).divide(
                                        BigDecimal(
                                            "100.00"
                                        ), RoundingMode.HALF_EVEN
                                    )
                                )
                            else
                                null
                            // The contract amount field is written directly because the header is
                            // not rebound here.
                            holder.containerView.findViewById<EditText>(R.id.editContractAmountValue).setText(FormatNumber.addThousandSeparator(contractBean.amount))
                        }
                    }
                }
                //固定比例
                (holder.containerView.findViewById<EditText>(R.id.editPercentageValue)).apply {
                    // The pattern accepts at most two integer digits and an optional dot with at
                    // most two decimals, such as "12.5".
                    filters = arrayOf(RegexFilter(Regex("[\\d]{0,2}?(\\.[\\d]{0,2}?)?"), 5))
                    singleClick {
                        it.openInputMethod()
                    }
                    onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                        if (!hasFocus) {
                            // Unparsable text and values not below 100 become null, which clears
                            // the stored percentage and the field.
                            val percentage = (v as EditText).text.toString().toBigDecimalOrNull()?.takeIf {
                                it < BigDecimal
                                    .valueOf(100.0)
                            }
                            contractBean.percentage = percentage?.run {
                                df.format(this)
                            }
                            v.setText(contractBean.percentage)
                            // Here a missing fixed amount counts as zero. For example, percentage
                            // 5.50 of subject 20000 gives 5.50 x 20000 = 110000.00, then / 100.00
                            // = 1100.00, so the amount is "1100.00".
                            val fixedAmount = contractBean.fixedAmount?.toBigDecimalOrNull() ?: BigDecimal.ZERO
                            val subject = contractBean.projectInfo?.subject?.toBigDecimalOrNull()
                            contractBean.amount = if (percentage != null && subject != null)
                                df.format(
                                    fixedAmount + percentage.multiply(subject).divide(
                                        BigDecimal(
                                            "100.00"
                                        ), RoundingMode.HALF_EVEN
                                    )
                                )
                            else
                                null
                            holder.containerView.findViewById<EditText>(R.id.editContractAmountValue).setText(FormatNumber.addThousandSeparator(contractBean.amount))
                        }
                    }
                }
                //合同金额
                (holder.containerView.findViewById<EditText>(R.id.editContractAmountValue)).apply {
                    // The contract amount can also be typed directly. A later focus loss on the
                    // fixed amount or percentage recomputes it and replaces what was typed.
                    filters = arrayOf(InputFilterLast())
                    singleClick {
                        it.openInputMethod()
                    }
                    addTextChangedListener(object : TextWatcher {
                        private var start = 0
                        override fun afterTextChanged(s: Editable?) {
                        }

                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                            if (start < selectionEnd)
                                this.start = start
                        }

                        override fun onTextChanged(s: CharSequence?, before: Int, start: Int, count: Int) {
                            setSelection(s?.length ?: 0)
                        }
                    })
                    onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                        if (!hasFocus) {
                            // The value is saved as a two-decimal string without commas.
                            // Non-numeric text leaves amount null and empties the field.
                            contractBean.amount =
                                (v as EditText).text.toString()
                                    .replace(",".toRegex(), "")
                                    .toBigDecimalOrNull()
                                    ?.run {
                                        df.format(this)
                                    }
                            (v as EditText).setText(FormatNumber.addThousandSeparator(contractBean.amount))
                        }
                    }
                }
                //起始时间
                (holder.containerView.findViewById<TextView>(R.id.txtStartTimeKey)).apply {
                    // Starts the picker at the stored start date, or today when none is set. The
                    // stored string is parsed with the same pattern it was written in.
                    singleClick {
                        val startTime =
                            if (contractBean.startTime.isEmpty())
                                DateTime.now()
                            else
                                DateTime.parse(
                                    contractBean.startTime,
                                    DateTimeFormat.forPattern("yyyy.MM.dd")
                                )

                        setServiceTime(startTime, true)
                    }
                }
                //截止时间
                (holder.containerView.findViewById<TextView>(R.id.txtEndTimeKey)).apply {
                    // Same as the start date, but for the end of the range; setServiceTime gets
                    // false so the end is the one changed.
                    singleClick {
                        val endTime =
                            if (contractBean.endTime.isEmpty())
                                DateTime.now()
                            else
                                DateTime.parse(
                                    contractBean.endTime,
                                    DateTimeFormat.forPattern("yyyy.MM.dd")
                                )

                        setServiceTime(endTime, false)
                    }
                }
                //审批
                (holder.containerView.findViewById<TextView>(R.id.txtApprovalKey)).apply {
                    // Clears the approval error flag and opens the approval process picker with
                    // the current process id and project id. The result comes back under request
                    // code 3. The label shows the cleared flag only after header 0 binds again.
                    singleClick {
                        isApprovalError = false
                        this@ContractEditAdapter.context.startActivityForResult(
                            ApprovalProcessActivity.open(
                                this@ContractEditAdapter.context,
                                contractBean.approvalProcessBean?.id ?: "",
                                5,
                                contractBean.projectInfo?.id
                                    ?: ""
                            ),
                            3
                        )
                    }
                }
            }
            // Notes are saved on focus loss without trimming, unlike the name and client.
            R.layout.footer_edit_contract_notes -> {
                (holder.containerView.findViewById<EditText>(R.id.editNotes)).apply {
                    singleClick {
                        it.openInputMethod()
                    }
                    setOnFocusChangeListener { v, hasFocus ->
                        if (!hasFocus) {
                            contractBean.note = (v as EditText).text.toString()
                        }
                    }
                }
            }
            // The attachments header's file key passes its click to a ContractFilePopupAction
            // built on this adapter.
            R.layout.header_edit_contract_options -> {
                (holder.containerView.findViewById<TextView>(R.id.txtFileKey)).singleClick(ContractFilePopupAction(this@ContractEditAdapter))
            }
            R.layout.item_comment_option_upload -> {
                (holder.containerView.findViewById<TextView>(R.id.txtName)).paint?.apply {
                    isFakeBoldText = true
                }
                (holder.containerView.findViewById<IconFontTextView>(R.id.iftDelete)).setOnClickListener {
                    // Turns the holder's flat adapter position into a child index inside group 1
                    // at click time, so earlier inserts and deletes are counted.
                    val position = getChildPositionForPosition(
                        1,
                        holder.adapterPosition
                    )
                    // binder is read before removeAt runs, so a binder that is not yet assigned
                    // throws before the list changes. Any exception falls back to a full refresh
                    // so the rows match attachments again.
                    try {
                        binder.cancel(contractBean.attachments.removeAt(position))
                        removeChild(1, position)
                    } catch (e: Exception) {
                        notifyDataSetChanged()
                    }
                }
            }
        }

    }

    /**
     * Creates an empty JPEG file named by timestamp and asks a camera app to write the photo into
     * it, using request code 6.
     */
    fun takePicture() {
        try {
            val directory: File
            // Uses the app's external pictures folder when external storage is mounted, and
            // internal files otherwise; in both cases it uses a "temp" subfolder.
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                directory = File(
                    context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath,
                    "temp"
                )
            } else {
                directory = File(context.filesDir, "temp")
            }
            if (!directory.exists()) {
                // mkdir creates only the last folder and its result is ignored. A missing folder
                // then surfaces as an IOException from createNewFile.
                directory.mkdir()
            }
            val s_f = SimpleDateFormat("yyyyMMddHHmmss")
            // Names have one-second resolution, e.g. IMG_20240501093015.jpeg. This
            // SimpleDateFormat uses the default locale.
            file = File(directory, "IMG_${s_f.format(Calendar.getInstance().time)}.jpeg")
            file!!.createNewFile()

            // The Uri from getUriForFile goes in EXTRA_OUTPUT, which tells the camera app where to
            // save the full-size image.
            val photoUri: Uri? = getUriForFile(context, file!!)
            context.startActivityForResult(Intent().apply {
                action = MediaStore.ACTION_IMAGE_CAPTURE
                putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            }, 6)
        } catch (e: IOException) {
            // An IOException is only printed. No camera is started, and file may already hold the
            // new path.
            e.printStackTrace()
        }
    }
}
