/*
 * Runs the invoice edit screen as a two-group RecyclerView. Group 0 is the invoice form header
 * followed by one row per approval step. Group 1 is the attachment header, one row per file, then
 * a notes footer. Views are filled from the shared invoiceBean, and user edits flow back into that
 * bean one field at a time when an input loses focus. The public is...Error flags, which this code
 * only ever clears, decide which labels and dividers look invalid. Pickers are launched through
 * the host activity with request codes 1, 2, 3, 6 and 7, and file uploads go through
 * OptionsUploadService, which the adapter binds while it is attached to a RecyclerView.
 */
package com.sysator.cicada.tools.finance.invoice.create

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Environment
import android.os.IBinder
import android.provider.MediaStore
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.getKeyString
import com.sysator.cicada.member.show.ProjectMemberNoOperationActivity
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.project.more.RegexFilter
import com.sysator.cicada.singleClick
import com.sysator.cicada.task.upload.OptionsUploadService
import com.sysator.cicada.tools.approval.process.ApprovalProcessActivity
import com.sysator.cicada.tools.calculator.getUriForFile
import com.sysator.cicada.tools.finance.invoice.InvoiceBean
import com.sysator.cicada.tools.finance.invoice.associated.AssociatedReceiptsActivity
import com.sysator.cicada.tools.finance.project.select.SelectActivity
import com.sysator.cicada.tools.finance.single.SingleChoiceActivity
import com.sysator.cicada.utils.FileUtils
import com.sysator.cicada.utils.FormatNumber
import com.sysator.cicada.utils.InputFilterLast
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.utils.glide.loadFileIcon
import com.sysator.cicada.view.LastInputEditText
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import java.io.File
import java.io.IOException
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlin.properties.Delegates

/**
 * The *ViewType methods choose the header, child and footer views for each group.
 * onViewHolderCreated wires listeners once per holder, while the onBind methods mostly copy bean
 * values into views. projectEditable decides whether the project row is clickable and which label
 * it shows.
 */
class InvoiceEditAdapter(
        internal val activity: Activity,
        private val projectEditable: Boolean
) : GroupedRecyclerViewAdapter(activity) {

    /**
     * Handle to the upload service, used to start and cancel file uploads. It is lateinit, so
     * reading it before it is assigned throws UninitializedPropertyAccessException, and
     * handleUploadFile does not catch that.
     */
    internal lateinit var binder: OptionsUploadService.OptionsBinder

    /**
     * File the camera is asked to write into by the last takePicture call; its content URI is what
     * goes into EXTRA_OUTPUT. It stays null until a picture has been requested.
     */
    var file: File? = null

    /**
     * Observable delegate: assigning a whole new bean calls changeDataSet so every group rebinds.
     * Changing fields of the current bean in place, as the focus listeners do, triggers no
     * refresh.
     */
    var invoiceBean: InvoiceBean by Delegates.observable(InvoiceBean()) { _, _, _ ->
        changeDataSet()
    }

    /**
     * Shows or hides the approval rows inside the form header. onBindHeaderViewHolder reads this
     * flag only while binding, so the setter refreshes group 0 to make a change visible.
     */
    var useApproval: Boolean = false
        set(value) {
            field = value
            changeGroup(0)
        }

    /**
     * Error flags. Most are read when the form header binds: they go to getKeyString for the label
     * text or set isActivated on a divider. The click handlers in onViewHolderCreated reset them
     * to false.
     */
    var isProjectError = false

    var isClientError = false

    var isTypeError = false

    var isTitleError = false

    var isAmountError = false

    var isApprovalError = false

    var isBankError = false

    var isAccountError = false

    var isAddressError = false

    var isContactError = false

    var isPhoneError = false

    override fun getChildLayout(groupPosition: Int): Int {
        return groupPosition
    }

    /**
     * Group 0 children are approval step rows and group 1 children are attachment rows. Any other
     * group gets 0, which the fixed group count of 2 keeps from being asked for.
     */
    override fun getChildViewType(groupPosition: Int, childPosition: Int): Int {
        return when (groupPosition) {
            0 -> R.layout.item_project_perfect_process//审批流程
            1 -> R.layout.item_comment_option_upload//文件列表
            else -> 0
        }
    }

    /**
     * Group 0 has one row per entry of approvalProcessBean.members, or none when the process or
     * its list is null. Group 1 has one row per entry of invoiceBean.files.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return when (groupPosition) {
            0 -> invoiceBean.approvalProcessBean?.members?.size ?: 0
            1 -> invoiceBean.files.size
            else -> 0
        }
    }

    override fun getFooterLayout(groupPosition: Int): Int {
        return groupPosition
    }

    /**
     * Returns the notes layout for any group, but hasFooter allows a footer only for group 1. So
     * only the attachment group ends with the notes field.
     */
    override fun getFooterViewType(groupPosition: Int): Int {
        return R.layout.footer_edit_contract_notes//备注
    }

    override fun getGroupCount(): Int {
        return 2
    }

    override fun getHeaderLayout(groupPosition: Int): Int {
        return groupPosition
    }

    /**
     * The group 0 header is the whole invoice form; the group 1 header is the attachment title
     * row.
     */
    override fun getHeaderViewType(groupPosition: Int): Int {
        return when (groupPosition) {
            0 -> R.layout.header_edit_invoice
            1 -> R.layout.header_edit_contract_options
            else -> 0
        }
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        return groupPosition == 1
    }

    /**
     * Both groups always have a header, even when group 0 has no approval rows and group 1 has no
     * files.
     */
    override fun hasHeader(groupPosition: Int): Boolean {
        return true
    }

    /**
     * An attachment row shows the upload state of one file. An approval row shows the people of
     * one approval step in up to four avatar slots.
     */
    override fun onBindChildViewHolder(holder: CacheViewHolder, groupPosition: Int, childPosition: Int) {
        when (getChildViewType(groupPosition, childPosition)) {
            R.layout.item_comment_option_upload -> {//文件列表
                // The child index maps straight into invoiceBean.files. That is the same list
                // handleLinkFile appends to and the delete click removes from.
                val file = invoiceBean.files[childPosition]

                holder.containerView. let {
                    it.findViewById<TextView>(R.id.txtName).apply {
                        text = file.name
                    }
                    it.findViewById<ImageView>(R.id.iftIcon).apply {
                        loadFileIcon(file)
                    }
                    // uploadInfo.state picks the status display. States 0, 1 and 2 show the
                    // progress bar with info.progress, 3 shows the failure text and 4 shows the
                    // file size. Any other value leaves the views as a previous bind left them.
                    val info = file.uploadInfo
                    when (info.state) {
                        0,
                        1,
                        2 ->
                            it.findViewById<ProgressBar>(R.id.progressBar).run {
                                visibility = View.VISIBLE
                                progress = info.progress
                            }.apply {
                                // run ends in an assignment, so it yields Unit, and this apply
                                // only serves to hide the status text. Inside it, it is the row
                                // container from the outer let, and inside also it is the status
                                // TextView.
                                it.findViewById<TextView>(R.id.txtStatus).also {
                                    it.visibility = View.GONE
                                }
                            }
                        3 ->
                            it.findViewById<ProgressBar>(R.id.progressBar).apply {
                                visibility = View.GONE
                                it.findViewById<TextView>(R.id.txtStatus).run {
                                    visibility = View.VISIBLE
                                    isActivated = false
                                    text = "上传失败"
                                }
                            }
                        4 ->
                            it.findViewById<ProgressBar>(R.id.progressBar).apply {
                                visibility = View.GONE
                                it.findViewById<TextView>(R.id.txtStatus).run {
                                    visibility = View.VISIBLE
                                    isActivated = false
                                    // The size goes through FileUtils.fileSize only when the text
                                    // parses as a Long, such as "2048". A size text that isn't
                                    // numeric is shown unchanged.
                                    text = file.size.toLongOrNull()?.run {
                                        FileUtils.fileSize(this)
                                    } ?: file.size
                                }
                            }
                        else -> {
                        }
                    }
                }
            }
            R.layout.item_project_perfect_process -> {//审批流程
                holder.containerView.run {
                    // Only the first step row shows its top divider, and only the last row hides
                    // its bottom divider. A list of one row therefore shows a top divider and no
                    // bottom divider.
                    this.findViewById<View>(R.id.divider_bottom).visibility =
                            if (childPosition == getChildrenCount(groupPosition) - 1) View.GONE else View.VISIBLE
                    this.findViewById<View>(R.id.divider_top).visibility =
                            if (childPosition == 0) View.VISIBLE else View.GONE

                    // Here members are approval steps. Each step's children are the people who
                    // approve at that step, and size counts those people, not the steps.
                    val approvalBean = invoiceBean.approvalProcessBean?.members?.get(childPosition)
                    val members = approvalBean?.children
                    val size = members?.size ?: 0

                    if (members != null && size != 0) {//有成员
                        // Clears the text of all five avatar slots first, so a recycled row starts
                        // empty before this step's avatars are loaded.
                        this.findViewById<TextView>(R.id.iftProcessAvatar).apply {
                            text = ""
                        }
                        this.findViewById<TextView>(R.id.iftProcessAvatar_0).apply {
                            text = ""
                        }
                        this.findViewById<TextView>(R.id.iftProcessAvatar_1).apply {
                            text = ""
                        }
                        this.findViewById<TextView>(R.id.iftProcessAvatar_2).apply {
                            text = ""
                        }
                        this.findViewById<TextView>(R.id.iftProcessAvatar_3).apply {
                            text = ""
                        }
                        // Slot visibility by size: 1 shows only the first slot, 2 adds slot 3, and
                        // 3 adds slots 2 and 3. With 4 or more, slots 1, 2 and 3 show and the
                        // first slot becomes a more entry.
                        when (size) {
                            1 -> {
                                this.findViewById<View>(R.id.iftProcessAvatar_1).visibility = View.INVISIBLE
                                this.findViewById<View>(R.id.txtProcessUsername_1).visibility = View.INVISIBLE
                                this.findViewById<View>(R.id.iftProcessAvatar_2).visibility = View.INVISIBLE
                                this.findViewById<View>(R.id.txtProcessUsername_2).visibility = View.INVISIBLE
                                this.findViewById<View>(R.id.iftProcessAvatar_3).visibility = View.INVISIBLE
                                this.findViewById<View>(R.id.txtProcessUsername_3).visibility = View.INVISIBLE
                            }
                            2 -> {
                                this.findViewById<View>(R.id.iftProcessAvatar_1).visibility = View.INVISIBLE
                                this.findViewById<View>(R.id.txtProcessUsername_1).visibility = View.INVISIBLE
                                this.findViewById<View>(R.id.iftProcessAvatar_2).visibility = View.INVISIBLE
                                this.findViewById<View>(R.id.txtProcessUsername_2).visibility = View.INVISIBLE
                                this.findViewById<View>(R.id.iftProcessAvatar_3).visibility = View.VISIBLE
                                this.findViewById<View>(R.id.txtProcessUsername_3).visibility = View.VISIBLE
                            }
                            3 -> {
                                this.findViewById<View>(R.id.iftProcessAvatar_1).visibility = View.INVISIBLE
                                this.findViewById<View>(R.id.txtProcessUsername_1).visibility = View.INVISIBLE
                                this.findViewById<View>(R.id.iftProcessAvatar_2).visibility = View.VISIBLE
                                this.findViewById<View>(R.id.txtProcessUsername_2).visibility = View.VISIBLE
                                this.findViewById<View>(R.id.iftProcessAvatar_3).visibility = View.VISIBLE
                                this.findViewById<View>(R.id.txtProcessUsername_3).visibility = View.VISIBLE
                            }
                            else -> {
                                this.findViewById<View>(R.id.iftProcessAvatar_1).visibility = View.VISIBLE
                                this.findViewById<View>(R.id.txtProcessUsername_1).visibility = View.VISIBLE
                                this.findViewById<View>(R.id.iftProcessAvatar_2).visibility = View.VISIBLE
                                this.findViewById<View>(R.id.txtProcessUsername_2).visibility = View.VISIBLE
                                this.findViewById<View>(R.id.iftProcessAvatar_3).visibility = View.VISIBLE
                                this.findViewById<View>(R.id.txtProcessUsername_3).visibility = View.VISIBLE
                            }
                        }
                        // Fills the slots from the end of the list backwards. For size 3 the first
                        // slot gets members[2], slot 3 gets members[1] and slot 2 gets members[0].
                        // For size 2 the first slot gets members[1] and slot 3 gets members[0].
                        // Loop indexes above 3 have no branch, so with four or more people only
                        // members[0] to members[2] get a slot.
                        for (avatarIndex in 0 until size) {
                            when (avatarIndex) {
                                0 -> {
                                    // With more than three people, the first slot swaps its avatar
                                    // view for iftProcessAvatar_0. That view shows the icon_more
                                    // glyph and the label 更多 instead of a person.
                                    if (size > 3) {
                                        this.findViewById<View>(R.id.iftProcessAvatar_0).visibility = View.VISIBLE
                                        this.findViewById<View>(R.id.iftProcessAvatar).visibility = View.GONE
                                        this.findViewById<IconFontTextView>(R.id.iftProcessAvatar_0).apply {
                                            setIcon(0, 14, R.string.icon_more)
                                        }
                                        this.findViewById<TextView>(R.id.txtProcessUsername).apply {
                                            text = "更多"
                                        }
                                    } else {
                                        this.findViewById<View>(R.id.iftProcessAvatar).visibility = View.VISIBLE
                                        this.findViewById<View>(R.id.iftProcessAvatar_0).visibility = View.GONE
                                        this.findViewById<IconFontTextView>(R.id.iftProcessAvatar).apply {
                                            loadAvatar(when (size) {
                                                2 -> members[1]
                                                3 -> members[2]
                                                else -> members[0]
                                            })
                                        }
                                        this.findViewById<TextView>(R.id.txtProcessUsername).apply {
                                            text = when (size) {
                                                2 -> members[1].name
                                                3 -> members[2].name
                                                else -> members[0].name
                                            }
                                        }
                                    }
                                }
                                // Slot 3 holds the person just before the first slot's one:
                                // members[2] with four or more people, members[1] with three, and
                                // members[0] with two.
                                1 -> {
                                    this.findViewById<IconFontTextView>(R.id.iftProcessAvatar_3).apply {
                                        loadAvatar(when {
                                            size > 3 -> members[2]
                                            size == 3 -> members[1]
                                            else -> members[0]
                                        })
                                    }
                                    this.findViewById<TextView>(R.id.txtProcessUsername_3).apply {
                                        text = when {
                                            size > 3 -> members[2].name
                                            size == 3 -> members[1].name
                                            else -> members[0].name
                                        }
                                    }
                                }
                                // This branch runs only when size is at least 3. Slot 2 gets
                                // members[1] with four or more people and members[0] with exactly
                                // three.
                                2 -> {
                                    this.findViewById<IconFontTextView>(R.id.iftProcessAvatar_2).apply {
                                        loadAvatar(if (size > 3) members[1] else members[0])
                                    }
                                    this.findViewById<TextView>(R.id.txtProcessUsername_2).apply {
                                        text = if (size > 3) members[1].name else members[0].name
                                    }
                                }
                                // Slot 1 is reached only with four or more people, and it always
                                // shows members[0].
                                3 -> {
                                    this.findViewById<IconFontTextView>(R.id.iftProcessAvatar_1).apply {
                                        loadAvatar(members[0])
                                    }
                                    this.findViewById<TextView>(R.id.txtProcessUsername_1).apply {
                                        text = members[0].name
                                    }
                                }
                            }
                        }
                        // The full member list opens only for steps with four or more people, the
                        // same rows that show iftProcessMore. For smaller steps the click returns
                        // at once.
                        holder.itemView.singleClick {
                            if (size < 4) return@singleClick
                            mContext.apply {
                                startActivity(ProjectMemberNoOperationActivity.open(this, members))
                            }
                        }
                    } else {
                        // A step with no people hides every slot, clears the first name and
                        // removes the click listener. This stops a recycled row from opening a
                        // previous step's members.
                        listOf(R.id.iftProcessAvatar, R.id.iftProcessAvatar_0, R.id.iftProcessAvatar_1, R.id.txtProcessUsername_1,
                                R.id.iftProcessAvatar_2, R.id.txtProcessUsername_2, R.id.iftProcessAvatar_3, R.id.txtProcessUsername_3).forEach {
                            this.findViewById<View>(it).visibility = View.INVISIBLE
                        }
                        this.findViewById<TextView>(R.id.txtProcessUsername).text = ""
                        holder.itemView.setOnClickListener(null)
                    }
                    // txtNumber shows the person count followed by 人审批; an empty step shows 0人审批.
                    this.findViewById<View>(R.id.iftProcessMore).visibility = if (size < 4) View.INVISIBLE else View.VISIBLE
                    this.findViewById<TextView>(R.id.txtNumber).apply {
                        text = "${size}人审批"
                    }
                }
            }
        }
    }

    /**
     * Fills the notes field from invoiceBean.remark. Changes reach remark only when the field
     * loses focus, through the footer branch of onViewHolderCreated.
     */
    override fun onBindFooterViewHolder(holder: CacheViewHolder, groupPosition: Int) {
        holder.containerView.findViewById<EditText>(R.id.editNotes).apply {
            setText(invoiceBean.remark)
        }
    }

    /**
     * Copies invoiceBean into the form header. Each label gets getKeyString with its error flag,
     * each value view gets the current bean value, and dividers are activated from the same flags.
     * Calling setText on a watched field here also runs the text watcher set up in
     * onViewHolderCreated.
     */
    override fun onBindHeaderViewHolder(holder: CacheViewHolder, groupPosition: Int) {
        when (getHeaderViewType(groupPosition)) {
            R.layout.header_edit_invoice -> {

                holder.containerView.run {
                    this.findViewById<TextView>(R.id.txtProjectNameKey).apply {
                        // The label depends on projectEditable, matching whether
                        // onViewHolderCreated made the project row clickable.
                        text = getKeyString(if (projectEditable) "选择项目*" else "项目*", isProjectError)
                    }.apply {
                        this@run.findViewById<TextView>(R.id.txtProjectNameValue).apply {
                            text = invoiceBean.projectInfo?.name
                        }
                    }
                    this.findViewById<View>(R.id.divider1).apply {
                        isActivated = isProjectError
                    }

                    this.findViewById<TextView>(R.id.txtClientKey).apply {
                        text = getKeyString("客户名称*", isClientError)
                    }.apply {
                        this@run.findViewById<EditText>(R.id.editClientValue).apply {
                            setText(invoiceBean.client)
                        }
                    }
                    this.findViewById<View>(R.id.divider2).apply {
                        isActivated = isClientError
                    }

                    this.findViewById<TextView>(R.id.txtTypeKey).apply {
                        text = getKeyString("发票类型*", isTypeError)
                    }.apply {
                        this@run.findViewById<TextView>(R.id.txtTypeValue).apply {
                            text = invoiceBean.type?.name
                        }
                    }
                    this.findViewById<View>(R.id.divider3).apply {
                        isActivated = isTypeError
                    }

                    this.findViewById<TextView>(R.id.txtTitleKey).apply {
                        text = getKeyString("发票抬头*", isTitleError)
                    }.apply {
                        this@run.findViewById<EditText>(R.id.editTitleValue).apply {
                            setText(invoiceBean.title)
                        }
                    }
                    this.findViewById<View>(R.id.divider4).apply {
                        isActivated = isTitleError
                    }

                    this.findViewById<TextView>(R.id.txtAssociatedReceiptsKey).apply {
                        text = "关联收款"
                    }.apply {
                        this@run.findViewById<TextView>(R.id.txtAssociatedReceiptsValue).apply {
                            // Shows the receipts text from getIncomeList_2. The amount watcher
                            // sets it again after it clears the linked receipts.
                            text = invoiceBean.getIncomeList_2()
                        }
                    }
                    this.findViewById<View>(R.id.divider4).apply {
                        isActivated = isTitleError
                    }
                    this.findViewById<TextView>(R.id.txtAmountKey).apply {
                        text = getKeyString("发票金额*", isAmountError)
                    }.apply {
                        invoiceBean.getIncomeMoney()
                        this@run.findViewById<LastInputEditText>(R.id.editAmountValue).apply {
                            // The amount is stored without separators and shown with them. This
                            // setText runs the amount watcher, which can rewrite the text or
                            // recompute the tax amount.
                            setText(FormatNumber.addThousandSeparator(invoiceBean.amount))
                        }
                    }
                    this.findViewById<View>(R.id.divider5).apply {
                        isActivated = isAmountError
                    }

                    this.findViewById<TextView>(R.id.txtInvoiceNumberKey).apply {
                        text = "发票号码"
                    }.apply {
                        this@run.findViewById<LastInputEditText>(R.id.editInvoiceNumberValue).apply {
                            setText(invoiceBean.number)
                        }
                    }

                    this.findViewById<TextView>(R.id.txtDutyParagraphKey).apply {
                        text = "税号"
                    }.apply {
                        this@run.findViewById<EditText>(R.id.editDutyParagraphValue).apply {
                            setText(invoiceBean.taxNumber)
                        }
                    }

                    this.findViewById<TextView>(R.id.txtTaxRateKey).apply {
                        text = "税率"
                    }.apply {
                        this@run.findViewById<LastInputEditText>(R.id.editTaxRateValue).apply {
                            // taxRate is stored without a percent sign. This setText runs the rate
                            // watcher, which recomputes taxAmount when an amount is also set.
                            setText(invoiceBean.taxRate)
                        }
                    }

                    this.findViewById<TextView>(R.id.txtTaxAmountKey).apply {
                        text = "税额"
                    }.apply {
                        this@run.findViewById<LastInputEditText>(R.id.editTaxAmountValue).apply {
                            setText(invoiceBean.taxAmount)
                        }
                    }

                    this.findViewById<TextView>(R.id.txtBankKey).apply {
                        text = "开户银行"
                    }.apply {
                        this@run.findViewById<EditText>(R.id.editBankValue).apply {
                            setText(invoiceBean.bank)
                        }
                    }
                    this.findViewById<View>(R.id.divider7).apply {
                        isActivated = isBankError
                    }

                    this.findViewById<TextView>(R.id.txtAccountKey).apply {
                        text = "银行账号"
                    }.apply {
                        this@run.findViewById<EditText>(R.id.editAccountValue).apply {
                            setText(invoiceBean.account)
                        }
                    }
                    this.findViewById<View>(R.id.divider11).apply {
                        isActivated = isAccountError
                    }

                    this.findViewById<TextView>(R.id.txtAddressKey).apply {
                        text = "注册地址"
                    }.apply {
                        this@run.findViewById<EditText>(R.id.editAddressValue).apply {
                            setText(invoiceBean.address)
                        }
                    }
                    this.findViewById<View>(R.id.divider8).apply {
                        isActivated = isAddressError
                    }

                    this.findViewById<TextView>(R.id.txtContactKey).apply {
                        text = "联系人"
                    }.apply {
                        this@run.findViewById<EditText>(R.id.editContactValue).apply {
                            setText(invoiceBean.contact)
                        }
                    }
                    this.findViewById<View>(R.id.divider9).apply {
                        isActivated = isContactError
                    }

                    this.findViewById<TextView>(R.id.txtPhoneKey).apply {
                        text = "联系电话"
                    }.apply {
                        this@run.findViewById<EditText>(R.id.editPhoneValue).apply {
                            setText(invoiceBean.phone)
                        }
                    }

                    // The approval label and value are filled only when useApproval is set;
                    // otherwise groupApproval hides them. The useApproval setter rebinds this
                    // header whenever the flag changes.
                    if (useApproval) {
                        this.findViewById<TextView>(R.id.txtApprovalKey).apply {
                            text = getKeyString("审批*", isApprovalError)
                        }.apply {
                            this@run.findViewById<TextView>(R.id.txtApprovalValue).apply {
                                text = invoiceBean.approvalProcessBean?.name
                            }
                        }
                        this.findViewById<Group>(R.id.groupApproval).visibility = View.VISIBLE
                    } else {
                        this.findViewById<Group>(R.id.groupApproval).visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Runs once for each created holder. The listeners it sets read invoiceBean at the moment they
     * fire, so they keep working after the bean is replaced. Text inputs write back to invoiceBean
     * only on focus loss, so a field that still has focus has not been saved yet.
     */
    override fun onViewHolderCreated(holder: CacheViewHolder, viewType: Int) {
        when (viewType) {
            R.layout.header_edit_invoice -> {
                // Shared by the amount and tax amount focus listeners. It keeps exactly two
                // decimals and rounds with DecimalFormat's default HALF_EVEN, so 1234.5 becomes
                // 1234.50 and 1234.565 becomes 1234.56.
                val format = DecimalFormat("0.00")

                holder.containerView.run {
                    // Only an editable project row gets the arrow and the click that opens the
                    // project picker; otherwise the row is display only.
                    if (projectEditable) {
                        this.findViewById<IconFontTextView>(R.id.iftRightAllow1).apply {
                            visibility = View.VISIBLE
                        }.apply {
                            this@run.findViewById<TextView>(R.id.txtProjectNameKey).singleClick {
                                // Request code 1, so the picker's result comes back to the host
                                // activity's onActivityResult. The error flag is cleared and the
                                // header rebound right away, before any project has been chosen.
                                activity.startActivityForResult(SelectActivity.open(activity), 1)
                                isProjectError = false
                                changeHeader(0)
                            }
                        }
                    } else {
                        this.findViewById<IconFontTextView>(R.id.iftRightAllow1).apply {
                            visibility = View.GONE
                        }
                    }

                    // Clicking clears the client error and updates the label and divider directly,
                    // without rebinding the header, then opens the keyboard. The name is stored
                    // trimmed on focus loss.
                    this.findViewById<EditText>(R.id.editClientValue).singleClick {
                        isClientError = false
                        this@run.findViewById<TextView>(R.id.txtClientKey).apply {
                            text = getKeyString("客户名称*", false)
                        }
                        this@run.findViewById<View>(R.id.divider2).apply {
                            isActivated = false
                        }
                        it.openInputMethod()
                    }.apply {
                        setOnFocusChangeListener { v, hasFocus ->
                            if (!hasFocus) {
                                invoiceBean.client = (v as EditText).text.toString().trim()
                            }
                        }
                    }

                    // The click handler is empty. Only the focus listener matters here: it stores
                    // the trimmed invoice number on focus loss.
                    this.findViewById<LastInputEditText>(R.id.editInvoiceNumberValue).singleClick {
                    }.apply {
                        setOnFocusChangeListener { v, hasFocus ->
                            if (!hasFocus) {
                                invoiceBean.number = (v as EditText).text.toString().trim()
                            }
                        }
                    }

                    // Request code 2 opens the single choice screen for the invoice type. It
                    // passes the current type id, or an empty string when no type is set.
                    this.findViewById<TextView>(R.id.txtTypeKey).singleClick {
                        isTypeError = false
                        changeHeader(0)
                        activity.startActivityForResult(SingleChoiceActivity.getIntent(activity, "发票类型", "发票类型", invoiceBean.type?.id
                                ?: ""), 2)
                    }

                    // Associated receipts need a project; without one, a toast asks the user to
                    // choose a project first. Request code 7 passes the project id, the invoice id
                    // and the current incomeRecord.
                    this.findViewById<TextView>(R.id.txtAssociatedReceiptsKey).singleClick {
                        if (invoiceBean.projectInfo == null) {
                            ToastUtils.showToast("请先选择项目")
                            return@singleClick
                        }
                        activity.startActivityForResult(AssociatedReceiptsActivity.getIntent(mContext, invoiceBean.projectInfo?.id
                                ?: "", invoiceBean.id, invoiceBean.incomeRecord), 7)
                    }

                    this.findViewById<EditText>(R.id.editTitleValue).singleClick {
                        isTitleError = false
                        this@run.findViewById<TextView>(R.id.txtTitleKey).apply {
                            text = getKeyString("发票抬头*", false)
                        }
                        this@run.findViewById<View>(R.id.divider4).apply {
                            isActivated = false
                        }
                        it.openInputMethod()
                    }.apply {
                        setOnFocusChangeListener { v, hasFocus ->
                            if (!hasFocus) {
                                invoiceBean.title = (v as EditText).text.toString().trim()
                            }
                        }
                    }

                    // InputFilterLast limits what can be typed. The watcher below tidies the
                    // amount text and keeps the tax amount and the linked receipts in step with
                    // it.
                    this.findViewById<LastInputEditText>(R.id.editAmountValue).apply {
                        filters = arrayOf(InputFilterLast())
                        addTextChangedListener(object : TextWatcherAdapter() {
                            override fun afterTextChanged(s: Editable?) {
                                var str = s.toString()
                                // Clearing the amount clears the shown tax amount.
                                // invoiceBean.taxAmount keeps its old value until the tax amount
                                // field itself loses focus.
                                if (str == "") {
                                    this@run.findViewById<LastInputEditText>(R.id.editTaxAmountValue).setText("")
                                    return
                                }
                                // A lone point is replaced by 0., and that setText runs this
                                // watcher again with the new text.
                                if (str.contains(".")) {
                                    if (str.length == 1) {
                                        this@run.findViewById<LastInputEditText>(R.id.editAmountValue).setText("0.")
                                        return
                                    }
                                }
                                // The text counts as settled when its separator-free form equals
                                // FormatNumber.touzi_ed_values22 and it already has the length
                                // that addComm gives it. Otherwise the else branch writes
                                // addComm(str) back, which runs this watcher again.
                                if (FormatNumber.touzi_ed_values22 == FormatNumber.removeThousandSeparator(str) && str.length == FormatNumber.addComm(str).length) {
                                    if (!invoiceBean.taxRate.isNullOrEmpty()) {
                                        // Tax amount is amount times taxRate divided by 100, and a
                                        // rate that won't parse counts as zero. Dividing by 100
                                        // always gives an exact result, so no rounding mode is
                                        // needed: 1234.5 at rate 6 gives 7407.0 / 100 = 74.07.
                                        val value = BigDecimal(FormatNumber.removeThousandSeparator(str).run {
                                            if (length > 0) this else null
                                        } ?: "0")
                                        invoiceBean.taxAmount = value.multiply(invoiceBean.taxRate?.toBigDecimalOrNull()
                                                ?: BigDecimal.ZERO).divide(BigDecimal(100)).toString()
                                        this@run.findViewById<LastInputEditText>(R.id.editTaxAmountValue).setText(invoiceBean.taxAmount)
                                    }
                                    // isFocusable is checked on this same field. If the typed
                                    // amount differs from invoiceBean.amount, the linked receipts
                                    // are dropped and their text refreshed. The amount is stored
                                    // only on focus loss, so while typing, each change is compared
                                    // with the value from before editing began.
                                    if (this@run.findViewById<LastInputEditText>(R.id.editAmountValue).isFocusable) {
                                        if (FormatNumber.removeThousandSeparator(str) != invoiceBean.amount) {
                                            invoiceBean.incomeRecord.clear()
                                            invoiceBean.incomeList.clear()
                                            this@run.findViewById<TextView>(R.id.txtAssociatedReceiptsValue).setText(invoiceBean.getIncomeList_2())
                                        }
                                    }
                                } else {
                                    str = FormatNumber.addComm(str)
                                    this@run.findViewById<LastInputEditText>(R.id.editAmountValue).setText(str)
                                }
                            }
                        })
                    }.apply {
                        singleClick {
                            isAmountError = false
                            this@run.findViewById<TextView>(R.id.txtAmountKey).apply {
                                text = getKeyString("发票金额*", false)
                            }
                            this@run.findViewById<View>(R.id.divider5).apply {
                                isActivated = false
                            }
                            it.openInputMethod()
                        }.apply {
                            setOnFocusChangeListener { v, hasFocus ->
                                if (!hasFocus) {
                                    // On focus loss, commas are removed and the number is stored
                                    // with two decimals through format, or as null if it doesn't
                                    // parse. The field then shows the stored value with thousand
                                    // separators, and that runs the watcher again.
                                    invoiceBean.amount = (v as EditText).text.toString().replace(",".toRegex(), "").toBigDecimalOrNull()?.run {
                                        format.format(this)
                                    }
                                    v.setText(FormatNumber.addThousandSeparator(invoiceBean.amount))
                                }
                            }
                        }
                    }

                    this.findViewById<EditText>(R.id.editDutyParagraphValue).singleClick {

                    }.apply {
                        setOnFocusChangeListener { v, hasFocus ->
                            if (!hasFocus) {
                                invoiceBean.taxNumber = (v as EditText).text.toString().trim()
                            } else {
                                // On focus gain, the cursor moves to the end of the tax number.
                                this@run.findViewById<EditText>(R.id.editDutyParagraphValue).setSelection(this@run.findViewById<EditText>(R.id.editDutyParagraphValue).text.length)
                            }
                        }
                    }

                    this.findViewById<LastInputEditText>(R.id.editTaxRateValue).singleClick { }.apply {
                        // RegexFilter allows at most two integer digits and at most two decimals,
                        // such as 13 or 6.5.
                        filters = arrayOf(RegexFilter(Regex("[\\d]{0,2}?(\\.[\\d]{0,2}?)?"), 5))
                        addTextChangedListener(object : TextWatcherAdapter() {
                            override fun afterTextChanged(s: Editable?) {
                                var str = s.toString()
                                // Removes the percent sign that focus loss adds, so the text can
                                // be parsed.
                                if (str.contains("%")) {
                                    str = str.replace("%".toRegex(), "")
                                }
                                // When both rate and amount exist, tax amount is rate times amount
                                // divided by 100, rounded HALF_EVEN to the scale of the product.
                                // Rate 6.5 with amount 99.99 gives 649.935 / 100 = 6.499, and rate
                                // 13 with amount 1000.00 gives 130.00.
                                if (!invoiceBean.amount.isNullOrEmpty() && str.isNotEmpty()) {
                                    val value = FormatNumber.removeThousandSeparator(str).toBigDecimalOrNull() ?: BigDecimal.ZERO
                                    invoiceBean.taxAmount = value.multiply(BigDecimal(invoiceBean.amount)).divide(BigDecimal(100), RoundingMode.HALF_EVEN).toString()
                                    this@run.findViewById<LastInputEditText>(R.id.editTaxAmountValue).setText(invoiceBean.taxAmount)
                                }
                            }
                        })
                    }.apply {
                        // Focus loss stores the rate without % and shows it with one, so 13 shows
                        // as 13%; an empty rate is stored as an empty string and shown empty.
                        // Focus gain strips the % again for editing. Each setText runs the rate
                        // watcher, so the tax amount is recomputed whenever both values are
                        // present.
                        setOnFocusChangeListener { v, hasFocus ->
                            val editable = (v as EditText).editableText.toString().trim()
                            if (!hasFocus) {
                                invoiceBean.taxRate = if (editable.contains("%")) {
                                    editable.replace("%".toRegex(), "")
                                } else editable
                                val str = if ((invoiceBean.taxRate?.length
                                                ?: 0) > 0) invoiceBean.taxRate + "%" else ""
                                this@run.findViewById<LastInputEditText>(R.id.editTaxRateValue).setText(str)
                            } else {
                                val str = if (editable.contains("%")) {
                                    editable.replace("%".toRegex(), "")
                                } else editable
                                this@run.findViewById<LastInputEditText>(R.id.editTaxRateValue).setText(str)
                            }
                        }
                    }

                    // This watcher does nothing. The tax amount is written into the bean on focus
                    // loss, as a two-decimal string or as null when it doesn't parse. The amount
                    // and rate watchers set both the bean and this field.
                    this.findViewById<LastInputEditText>(R.id.editTaxAmountValue).singleClick {

                    }.apply {
                        addTextChangedListener(object : TextWatcherAdapter() {
                            override fun afterTextChanged(s: Editable?) {
                            }
                        })
                    }.apply {
                        setOnFocusChangeListener { v, hasFocus ->
                            if (!hasFocus) {
                                invoiceBean.taxAmount = (v as EditText).text.toString().trim().replace(",".toRegex(), "").toBigDecimalOrNull()?.run {
                                    format.format(this)
                                }
                            }
                        }
                    }

                    // The bank click resets only its flag. divider7 keeps its error look until the
                    // header binds again.
                    this.findViewById<EditText>(R.id.editBankValue).singleClick {
                        isBankError = false
                        it.openInputMethod()
                    }.apply {
                        setOnFocusChangeListener { v, hasFocus ->
                            if (!hasFocus) {
                                invoiceBean.bank = (v as EditText).text.toString().trim()
                            }
                        }
                    }

                    // The account, address and contact clicks reset their flag and deactivate
                    // their divider directly, without rebinding the header.
                    this.findViewById<EditText>(R.id.editAccountValue).singleClick {
                        isAccountError = false
                        this@run.findViewById<View>(R.id.divider11).apply {
                            isActivated = false
                        }
                        it.openInputMethod()
                    }.apply {
                        setOnFocusChangeListener { v, hasFocus ->
                            if (!hasFocus) {
                                invoiceBean.account = (v as EditText).text.toString().trim()
                            }
                        }
                    }

                    this.findViewById<EditText>(R.id.editAddressValue).singleClick {
                        isAddressError = false
                        this@run.findViewById<View>(R.id.divider8).apply {
                            isActivated = false
                        }
                        it.openInputMethod()
                    }.apply {
                        setOnFocusChangeListener { v, hasFocus ->
                            if (!hasFocus) {
                                invoiceBean.address = (v as EditText).text.toString().trim()
                            }
                        }
                    }

                    this.findViewById<EditText>(R.id.editContactValue).singleClick {
                        isContactError = false
                        this@run.findViewById<View>(R.id.divider9).apply {
                            isActivated = false
                        }
                        it.openInputMethod()
                    }.apply {
                        setOnFocusChangeListener { v, hasFocus ->
                            if (!hasFocus) {
                                invoiceBean.contact = (v as EditText).text.toString().trim()
                            }
                        }
                    }

                    this.findViewById<EditText>(R.id.editPhoneValue).singleClick {
                        isPhoneError = false
                        it.openInputMethod()
                    }.apply {
                        setOnFocusChangeListener { v, hasFocus ->
                            if (!hasFocus) {
                                invoiceBean.phone = (v as EditText).text.toString().trim()
                            }
                        }
                    }

                    // The approval picker needs a project, like the associated receipts row.
                    // Request code 3 passes the current process id or an empty string, the value 6
                    // and the project id.
                    this.findViewById<TextView>(R.id.txtApprovalKey).singleClick {
                        if (invoiceBean.projectInfo == null) {
                            ToastUtils.showToast("请先选择项目")
                            return@singleClick
                        }
                        isApprovalError = false
                        changeHeader(0)
                        activity.startActivityForResult(ApprovalProcessActivity.open(activity,
                                invoiceBean.approvalProcessBean?.id ?: "",
                                6, invoiceBean.projectInfo?.id ?: ""), 3)
                    }
                }
            }
            // The attachment header's title starts the attachment menu through
            // AttachmentMenuListener, which is given this adapter.
            R.layout.header_edit_contract_options -> {//附件部分
                holder.containerView.findViewById<TextView>(R.id.txtFileKey).apply {
                    text = "添加附件"
                }.singleClick(AttachmentMenuListener(this@InvoiceEditAdapter))
            }
            R.layout.footer_edit_contract_notes -> {
                // Notes are stored on focus loss without trimming, unlike the header fields.
                holder.containerView.findViewById<EditText>(R.id.editNotes).singleClick {

                }.apply {
                    setOnFocusChangeListener { v, hasFocus ->
                        if (!hasFocus) {
                            invoiceBean.remark = (v as EditText).text.toString()
                        }
                    }
                }
            }
            R.layout.item_comment_option_upload -> {
                holder.containerView.run {
                    this.findViewById<TextView>(R.id.txtName).apply {
                        // File names are made bold once here rather than on every bind.
                        paint?.isFakeBoldText = true
                    }
                    this.findViewById<IconFontTextView>(R.id.iftDelete).apply {
                        setOnClickListener {
                            // The child index is worked out at click time from the holder's
                            // current adapter position, because a reused holder can sit at a
                            // different row. The removed FileBean goes to binder.cancel and the
                            // row is removed from group 1. If anything throws, for example an
                            // unassigned binder, which is read before removeAt runs, the whole
                            // list is refreshed instead.
                            val childPosition = getChildPositionForPosition(1, holder.adapterPosition)
                            try {
                                binder.cancel(invoiceBean.files.removeAt(childPosition))
                                removeChild(1, childPosition)
                            } catch (e: Exception) {
                                notifyDataSetChanged()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only hands the file to the upload service; the file list is left untouched, and
     * handleLinkFile is what adds to it.
     */
    fun handleUploadFile(file: FileBean) {
        binder.start(file)
    }

    /**
     * Appends the file to invoiceBean.files and inserts it as the last child of group 1. The new
     * index is files.size - 1, so a list that already holds two files gets child 2.
     */
    fun handleLinkFile(file: FileBean) {
        invoiceBean.files.add(file)
        insertChild(1, invoiceBean.files.size - 1)
    }

    /**
     * One instance is kept so that the same connection object is passed to both bindService and
     * unbindService.
     */
    val connection = UploadServiceConnection(this)

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // BIND_AUTO_CREATE starts OptionsUploadService if it isn't already running. Binding
        // happens each time the adapter is attached and is undone in onDetachedFromRecyclerView.
        activity.bindService(Intent(activity, OptionsUploadService::class.java), connection, Context.BIND_AUTO_CREATE)
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        activity.unbindService(connection)
    }

    /**
     * 拍照
     */
    internal fun takePicture() {
        try {
            // Uses the app's external pictures directory when external storage is mounted,
            // otherwise internal files storage, with a temp subfolder. mkdir creates only that
            // last folder.
            val path = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath, "temp")
            } else File(activity.filesDir, "temp")
            if (!path.exists()) path.mkdir()
            // The file is named by the current time to the second, so two pictures started within
            // the same second share a name. In that case createNewFile leaves the existing file in
            // place.
            val name = "IMG_" + SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().time) + ".jpeg"
            file = File(path, name)
                    .apply {
                        createNewFile()
                    }
            // The file is exposed through getUriForFile and EXTRA_OUTPUT, so the camera writes the
            // full picture into file, and the result comes back under request code 6. If creating
            // the file throws an IOException, only a stack trace is printed and no camera is
            // started.
            val photoUri = getUriForFile(activity, file!!)
            val takePhotoIntent = Intent().apply {
                action = MediaStore.ACTION_IMAGE_CAPTURE
                putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            }
            activity.startActivityForResult(takePhotoIntent, 6)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
