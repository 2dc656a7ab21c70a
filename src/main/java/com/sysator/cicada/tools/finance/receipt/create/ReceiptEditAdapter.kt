/*
 * Drives a two-group RecyclerView form for creating or editing a receipt: group 0 is the
 * receipt-fields header followed by one row per approval-process member, and group 1 is the
 * attachment header, one row per file and a notes footer. Each view type is the layout resource id
 * itself, so the get*Layout methods hand their argument straight back. Edits land in the shared
 * receiptBean: text fields commit when they lose focus, pickers are started with
 * startActivityForResult, and the header is rebound with changeHeader(0) after its state changes.
 * Uploads go through an OptionsUploadService binder that is bound only while the adapter is
 * attached to a RecyclerView.
 */
package com.sysator.cicada.tools.finance.receipt.create

import android.app.Activity
import android.app.DatePickerDialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.os.Environment
import android.os.IBinder
import android.provider.MediaStore
import android.text.Editable
import android.view.View
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.member.show.ProjectMemberNoOperationActivity
import com.sysator.cicada.task.upload.OptionsUploadService
import com.sysator.cicada.tools.approval.process.ApprovalProcessActivity
import com.sysator.cicada.tools.calculator.getUriForFile
import com.sysator.cicada.tools.finance.project.select.SelectActivity
import com.sysator.cicada.tools.finance.receipt.ReceiptBean
import com.sysator.cicada.tools.finance.receipt.associated.AssociatedInvoiceActivity
import com.sysator.cicada.tools.finance.single.SingleChoiceActivity
import com.sysator.cicada.utils.FileUtils
import com.sysator.cicada.utils.FormatNumber
import com.sysator.cicada.utils.InputFilterLast
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.utils.glide.loadFileIcon
import com.sysator.cicada.getKeyString
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick

import kotlinx.android.synthetic.main.footer_edit_contract_notes.*
import kotlinx.android.synthetic.main.header_edit_contract_options.*
import kotlinx.android.synthetic.main.header_edit_receipt.*
import kotlinx.android.synthetic.main.header_edit_receipt.divider1
import kotlinx.android.synthetic.main.header_edit_receipt.divider2
import kotlinx.android.synthetic.main.header_edit_receipt.groupApproval
import kotlinx.android.synthetic.main.header_edit_receipt.txtApprovalValue
import kotlinx.android.synthetic.main.item_comment_option_upload.*
import kotlinx.android.synthetic.main.item_project_perfect_process.*

import java.io.File
import java.io.IOException
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

/**
 * projectEditable decides whether the project row is clickable and which label variant the header
 * shows; activity is used both as the context for dialogs and as the target of every
 * startActivityForResult call.
 */
class ReceiptEditAdapter constructor(
    val activity: Activity, private val projectEditable: Boolean
) : GroupedRecyclerViewAdapter(activity) {
    /**
     * Assigned only in connection.onServiceConnected, so handleUploadFile and the delete button
     * must not run before the service has connected, or reading this lateinit property throws.
     */
    internal lateinit var binder: OptionsUploadService.OptionsBinder
    /**
     * The default receipt carries today's date as "yyyy.MM.dd", the same pattern the date picker
     * parses and writes back.
     */
    var receiptBean: ReceiptBean = ReceiptBean(
        incomeTime = DateTime.now().toString("yyyy.MM.dd")
    )
        set(value) {
            // Replacing the whole bean reloads every group; changing its fields in place does not
            // notify, which is why the click handlers call changeHeader(0) themselves.
            field = value
            changeDataSet()
        }
    /**
     * Holds the photo file created by takePicture; after that method returns, this is the only
     * place its path is kept.
     */
    var file: File? = null

    var useApproval: Boolean = false
        set(value) {
            field = value
            // The approval row lives in the group 0 header, so only that group needs refreshing
            // when this flag flips.
            changeGroup(0)
        }

    /**
     * These flags are read when the header is bound, where they pick the key label style through
     * getKeyString and set isActivated on the matching divider; each one is cleared when the user
     * taps its field.
     */
    var isProjectError = false
    var isPayTypeError = false
    var isReceiptsTypesError = false
    var isApprovalError = false
    var isAmountError = false

    override fun getGroupCount(): Int {
        return 2
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return when (groupPosition) {
            // One child row per approval member; with no approval process or no member list, group
            // 0 is just its header.
            0 -> receiptBean.approvalProcessBean?.members?.size ?: 0
            1 -> receiptBean.files.size
            else -> 0
        }
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        // Only the attachment group gets the notes footer, so getFooterViewType is never asked
        // about group 0.
        return groupPosition == 1
    }

    override fun hasHeader(groupPosition: Int): Boolean {
        return true
    }

    /**
     * Every footer uses the same layout, since only group 1 has one.
     */
    override fun getFooterViewType(groupPosition: Int): Int {
        return R.layout.footer_edit_contract_notes
    }

    override fun getHeaderViewType(groupPosition: Int): Int {
        return when (groupPosition) {
            0 -> R.layout.header_edit_receipt
            1 -> R.layout.header_edit_contract_options
            else -> 0
        }
    }

    /**
     * View type and layout are the same resource id, so the three layout lookups return their
     * input unchanged.
     */
    override fun getHeaderLayout(viewType: Int): Int {
        return viewType
    }

    override fun getChildLayout(viewType: Int): Int {
        return viewType
    }

    override fun getFooterLayout(viewType: Int): Int {
        return viewType
    }

    override fun getChildViewType(groupPosition: Int, childPosition: Int): Int {
        return when (groupPosition) {
            0 -> R.layout.item_project_perfect_process
            1 -> R.layout.item_comment_option_upload
            else -> 0
        }
    }

    /**
     * Runs once per new holder, so listeners here are set once and read receiptBean at click time
     * rather than capturing values; per-item data is filled in by the bind methods.
     */
    override fun onViewHolderCreated(viewHolder: CacheViewHolder, viewType: Int) {
        when (viewType) {
            R.layout.header_edit_receipt -> {
                // Used when the amount field loses focus, so a stored amount always has two
                // decimals, e.g. "1234.5" becomes "1234.50".
                val format = DecimalFormat("0.00")
                if (projectEditable) {
                    viewHolder.iftRightAllow1.visibility = View.VISIBLE
                    viewHolder.txtProjectNameKey.singleClick {
                        activity.startActivityForResult(
                            SelectActivity.open(activity),
                            1
                        )
                        // The error is cleared right after the picker starts, and changeHeader(0)
                        // rebinds the header so the project label and divider drop their error
                        // look.
                        isProjectError = false
                        changeHeader(0)
                    }
                } else {
                    viewHolder.iftRightAllow1.visibility = View.GONE
                }
                // The error style is reset directly on the label and divider instead of through a
                // rebind; the current useType is passed so the chooser can show it as preselected.
                viewHolder.txtReceiptsTypesKey.singleClick {
                    isReceiptsTypesError = false
                    viewHolder.txtReceiptsTypesKey.text = getKeyString("收款类型*", false)
                    viewHolder.divider2.isActivated = false
                    activity.startActivityForResult(
                        SingleChoiceActivity.getIntent(
                            mContext,
                            "收款类型",
                            "收款类型",
                            receiptBean.useType ?: ""
                        ),
                        2
                    )
                }
                // The preselected index is incomeType minus one, e.g. incomeType 2 gives index 1,
                // and a null incomeType gives -1.
                viewHolder.txtPayTypeKey.singleClick {
                    isPayTypeError = false
                    viewHolder.txtPayTypeKey.text = getKeyString("支付方式*", false)
                    viewHolder.divider3.isActivated = false
                    activity.startActivityForResult(
                        SingleChoiceActivity.getIntent(
                            activity,
                            "支付方式",
                            "支付方式",
                            receiptBean.incomeType.toString(),
                            (receiptBean.incomeType?.minus(1)) ?: -1
                        ),
                        3
                    )
                }
                viewHolder.txtAssociatedInvoiceKey.singleClick {
                    // Linking invoices needs a project id, so without one a toast is shown and no
                    // screen is opened.
                    if (receiptBean.projectId==null) {
                        ToastUtils.showToast("请先选择项目")
                        return@singleClick
                    }
                    // The receipt id and the current invoiceRecord are passed along, so the
                    // invoice screen starts from the links that already exist.
                    activity.startActivityForResult(
                        AssociatedInvoiceActivity.getIntent(
                            activity,
                            receiptBean.projectId ?: "",
                            receiptBean.id,
                            receiptBean.invoiceRecord
                        ), 8
                    )
                }
                viewHolder.editAmountValue.filters = arrayOf(
                    InputFilterLast()
                )
                viewHolder.editAmountValue.addTextChangedListener(object :
                    TextWatcherAdapter() {
                    // Reformats the amount with thousands separators as the user types, then drops
                    // any linked invoices once the amount no longer matches the stored one.
                    override fun afterTextChanged(s: Editable) {
                        val srt = s.toString()
                        // An emptied field returns early, so clearing the amount neither reformats
                        // nor removes linked invoices.
                        if (srt == "") return
                        //去掉字符串中的","
                        if (FormatNumber.touzi_ed_values22 != FormatNumber.removeThousandSeparator(
                                srt
                            ) || srt.length != FormatNumber.addComm(srt).length
                        ) {
                            val newSrt = FormatNumber.addComm(srt)
                            // The caret target is worked out from the old caret position before
                            // the text is replaced, so after a separator is added the caret stays
                            // next to the digit the user just typed.
                            val index =
                                FormatNumber.insertPosition(
                                    viewHolder.editAmountValue.selectionEnd,
                                    srt,
                                    newSrt
                                )
                            viewHolder.editAmountValue.setText(newSrt)
                            viewHolder.editAmountValue.setSelection(index)
                        }
                        // incomeMoney is only updated when the field loses focus, so while typing,
                        // any keystroke that makes the amount differ from the last committed value
                        // clears both invoice lists and refreshes their label.
                        if (viewHolder.editAmountValue.isFocusable && FormatNumber.removeThousandSeparator(
                                srt
                            ) != receiptBean.incomeMoney
                        ) {
                            receiptBean.invoiceList.clear()
                            receiptBean.invoiceRecord.clear()
                            viewHolder.txtAssociatedInvoiceValue.text = receiptBean.getIncomeList()
                        }
                    }
                })
                viewHolder.editAmountValue.singleClick {
                    isAmountError = false
                    viewHolder.txtAmountKey.text = getKeyString("收款金额*", false)
                    viewHolder.divider5.isActivated = false
                    // Tapping the amount also clears its error style before the keyboard opens.
                    it.openInputMethod()
                }
                viewHolder.editAmountValue.setOnFocusChangeListener { view, b ->
                    if (!b) {
                        // The separators are removed and the text is parsed as a BigDecimal; text
                        // that does not parse stores null instead of a bad number.
                        receiptBean.incomeMoney =
                            (view as EditText).text.toString().replace(",".toRegex(), "")
                                .toBigDecimalOrNull()?.let { format.format(it) }
                    }
                }
                viewHolder.editPayerValue.singleClick { }
                // Like the other text fields, the payer is written to receiptBean only when focus
                // leaves the field, so a value still being edited is not in the bean yet.
                viewHolder.editPayerValue.setOnFocusChangeListener { view, b ->
                    if (!b) {
                        receiptBean.payName = (view as EditText).text.toString()
                    }
                }
                viewHolder.txtPaymentTimeKey.text = "收款时间"
                viewHolder.txtPaymentTimeKey.singleClick {
                    // A missing or empty incomeTime opens the picker on today; any other value is
                    // parsed with the "yyyy.MM.dd" pattern, and Joda throws if the string does not
                    // match it.
                    val time =
                        if (null == receiptBean.incomeTime || receiptBean.incomeTime!!.isEmpty()) {
                            DateTime.now()
                        } else {
                            DateTime.parse(
                                receiptBean.incomeTime,
                                DateTimeFormat.forPattern("yyyy.MM.dd")
                            )
                        }
                    showDatePicker(time)
                }
                viewHolder.editBankNameValue.singleClick { }
                // The bank fields are committed on focus loss even though the header binding shows
                // them only when incomeType is 1.
                viewHolder.editBankNameValue.setOnFocusChangeListener { view, b ->
                    if (!b) {
                        receiptBean.bank = (view as EditText).text.toString()
                    }
                }
                viewHolder.editBankAccountValue.singleClick {  }
                viewHolder.editBankAccountValue.setOnFocusChangeListener { view, b ->
                    if (!b) {
                        receiptBean.bankAccount = (view as EditText).text.toString()
                    }
                }
                viewHolder.editSerialNumberValue.singleClick { }
                viewHolder.editSerialNumberValue.setOnFocusChangeListener { view, b ->
                    if (!b) {
                        receiptBean.bankNumber = (view as EditText).text.toString()
                    }
                }
                viewHolder.txtApprovalKey.singleClick {
                    // Choosing an approval process needs a project id, so without one only a toast
                    // is shown.
                    if (receiptBean.projectId==null) {
                        ToastUtils.showToast("请先选择项目")
                        return@singleClick
                    }
                    isApprovalError = false
                    changeHeader(0)
                    // The current process id, or an empty string if none is chosen, goes with the
                    // project id so the process screen can show the present choice.
                    activity.startActivityForResult(
                        ApprovalProcessActivity.open(
                            activity,
                            receiptBean.approvalProcessBean?.id ?: "",
                            7,
                            receiptBean.projectId ?: ""
                        ), 4
                    )
                }
            }
            R.layout.item_comment_option_upload -> {
                viewHolder.txtName.paint?.isFakeBoldText = true
                viewHolder.iftDelete.setOnClickListener {
                    // The child index is worked out at click time from the holder's current
                    // adapter position, since the same holder may have moved or been rebound since
                    // it was created.
                    val index = getChildPositionForPosition(1, viewHolder.adapterPosition)
                    try {
                        // removeAt returns the removed FileBean, which is handed to the binder to
                        // cancel its upload before the row is removed from group 1.
                        binder.cancel(receiptBean.files.removeAt(index))
                        removeChild(1, index)
                    } catch (e: Exception) {
                        // If anything in the removal throws, the whole list is refreshed so the
                        // rows match receiptBean.files again.
                        notifyDataSetChanged()
                    }
                }
            }
            R.layout.footer_edit_contract_notes -> {
                viewHolder.editNotes.singleClick { }
                // The notes reach receiptBean.incomeRemark only when the field loses focus;
                // onBindFooterViewHolder writes them back into the field.
                viewHolder.editNotes.setOnFocusChangeListener { view, b ->
                    if (!b) {
                        receiptBean.incomeRemark = (view as EditText).text.toString()
                    }
                }
            }
            R.layout.header_edit_contract_options -> {
                viewHolder.txtFileKey.text = "添加附件"
                // The attachment header only offers the camera; the photo it takes is written to
                // the file chosen in takePicture.
                viewHolder.txtFileKey.singleClick {
                    takePicture()
                }
            }
        }
    }

    /**
     * Shows a date dialog starting at time and, on confirm, writes the picked date into
     * receiptBean.incomeTime.
     */
    private fun showDatePicker(time: DateTime) {
        // Joda months run from 1 to 12 and DatePicker months from 0 to 11, so March (3) opens as
        // month 2 and is turned back into 3 below.
        val picker = DatePickerDialog(
            activity,
            null,
            time.year,
            time.monthOfYear - 1,
            time.dayOfMonth
        )
        // No date-set callback is given to the constructor; both buttons share this listener,
        // which always dismisses and acts only on the positive button.
        val showDatePickerListener = DialogInterface.OnClickListener { it, which ->
            it.dismiss()
            if (which == DialogInterface.BUTTON_POSITIVE) {
                val pk = (it as DatePickerDialog)
                // The order year, month, day matters: Joda clamps the day when the month changes,
                // so going from Jan 31 to Feb 28 passes through Feb 28 or 29 and then sets day 28,
                // whereas setting day 31 on a February date would throw.
                receiptBean.incomeTime = time.run {
                    val year = pk.datePicker.year
                    withYear(year)
                }.run {
                    val month = pk.datePicker.month
                    withMonthOfYear(month + 1)
                }.run {
                    val day = pk.datePicker.dayOfMonth
                    withDayOfMonth(day)
                }.toString("yyyy.MM.dd")
                // Rebinds the header so the time row shows the new date string.
                changeHeader(0)
            }
        }
        picker.setButton(DialogInterface.BUTTON_POSITIVE, "确定", showDatePickerListener)
        picker.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", showDatePickerListener)
        picker.setMessage("请选择日期")
        picker.show()
    }
    /**
     * Works like the other date picker, but keeps one running DateTime and, when allDay is true,
     * moves it to the start of the day before formatting it as "yyyy.MM.dd".
     */
    private fun showDatePicker(time: DateTime, allDay: Boolean) {
        var selected = time
        val picker = DatePickerDialog(
            mContext,
            null,
            selected.year,
            selected.monthOfYear - 1,
            selected.dayOfMonth
        )
        val showDatePickerListener = DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
            if (which == DialogInterface.BUTTON_POSITIVE) {
                val datePicker = (dialog as DatePickerDialog).datePicker
                selected = selected.withYear(datePicker.year)
                    .withMonthOfYear(datePicker.month + 1)
                    .withDayOfMonth(datePicker.dayOfMonth)
                if (allDay) {
                    selected = selected.withTimeAtStartOfDay()
                }
                receiptBean.incomeTime = selected.toString("yyyy.MM.dd")
                changeHeader(0)
            }
        }
        picker.setButton(DialogInterface.BUTTON_POSITIVE, "确定", showDatePickerListener)
        picker.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", showDatePickerListener)
        picker.setMessage("请选择日期")
        picker.show()
    }
    /**
     * Only the receipt header has data to bind; the attachment header keeps the text and click
     * handler set when it was created.
     */
    override fun onBindHeaderViewHolder(viewHolder: CacheViewHolder, groupPosition: Int) {
        when (getHeaderViewType(groupPosition)) {
            R.layout.header_edit_receipt -> {
                // The project label changes with projectEditable and takes its error style from
                // isProjectError, just like the other required fields below.
                viewHolder.txtProjectNameKey.text = getKeyString(
                    if (projectEditable)
                        "选择项目*"
                    else
                        "项目*",
                    isProjectError
                )
                viewHolder.txtProjectNameValue.text = receiptBean.projectName
                viewHolder.divider1.isActivated = isProjectError

                viewHolder.txtReceiptsTypesKey.text =
                    getKeyString("收款类型*", isReceiptsTypesError)
                viewHolder.txtReceiptsTypesValue.text = receiptBean.useName
                viewHolder.divider2.isActivated = isReceiptsTypesError

                viewHolder.txtPayTypeKey.text = getKeyString("支付方式*", isPayTypeError)
                viewHolder.txtPayTypeValue.text = receiptBean.getPayTypeName()
                viewHolder.divider3.isActivated = isPayTypeError
                // Bank name, account and serial number are shown and filled only when incomeType
                // is 1; for any other value the whole group is hidden.
                if (receiptBean.incomeType == 1) {
                    viewHolder.payGroup.visibility = View.VISIBLE
                    viewHolder.txtBankNameKey.text = "开户行"
                    viewHolder.editBankNameValue.setText(receiptBean.bank)
                    viewHolder.txtBankAccountKey.text = "银行账号"
                    viewHolder.editBankAccountValue.setText(receiptBean.bankAccount)
                    viewHolder.txtSerialNumberKey.text = "流水号"
                    viewHolder.editSerialNumberValue.setText(receiptBean.bankNumber)
                } else {
                    viewHolder.payGroup.visibility = View.GONE
                }
                viewHolder.txtAssociatedInvoiceKey.text = "关联发票"
                viewHolder.txtAssociatedInvoiceValue.text = receiptBean.getIncomeList()
                viewHolder.txtAmountKey.text = getKeyString("收款金额*",isAmountError)
                // When getIncomeMoney_2 returns null the field is set to null, which leaves it
                // empty; otherwise incomeMoney is shown with thousands separators.
                viewHolder.editAmountValue.setText(receiptBean.getIncomeMoney_2()?.let {
                    FormatNumber.addThousandSeparator(
                        receiptBean.incomeMoney
                    )
                })
                viewHolder.divider5.isActivated = isAmountError
                viewHolder.txtPayerKey.text = "付款方"
                viewHolder.editPayerValue.setText(receiptBean.payName)
                viewHolder.txtPaymentTimeValue.text = receiptBean.incomeTime

                // The approval row is shown only when useApproval is set, and its name comes from
                // the chosen approval process.
                if (useApproval) {
                    viewHolder.txtApprovalKey.text = getKeyString("审批*", isApprovalError)
                    viewHolder.txtApprovalValue.text = receiptBean.approvalProcessBean?.name
                    viewHolder.groupApproval.visibility = View.VISIBLE
                } else {
                    viewHolder.groupApproval.visibility = View.GONE
                }
            }
            else -> {

            }
        }

    }

    override fun onBindFooterViewHolder(viewHolder: CacheViewHolder, groupPosition: Int) {
        // Restores the notes on every bind, since the holder may have shown other text before.
        viewHolder.editNotes.setText(receiptBean.incomeRemark)
    }

    override fun onBindChildViewHolder(
        viewHolder: CacheViewHolder,
        groupPosition: Int,
        childPosition: Int
    ) {
        when (getChildViewType(groupPosition, childPosition)) {
            R.layout.item_comment_option_upload -> {
                // childPosition indexes receiptBean.files directly, because group 1 has exactly
                // one child per file.
                val fileBean = receiptBean.files[childPosition]
                viewHolder.txtName.text = fileBean.name
                viewHolder.iftIcon.loadFileIcon(fileBean)
                // Any other value leaves the row views as the last bind set them.
                when (fileBean.uploadInfo.state) {
                    // Idle, running and paused uploads all show the progress bar with the stored
                    // progress and hide the status text.
                    OptionsUploadService.STATUS_IDLE, OptionsUploadService.STATUS_RUNNING, OptionsUploadService.STATUS_PAUSE -> {
                        viewHolder.progressBar.visibility = View.VISIBLE
                        viewHolder.progressBar.progress = fileBean.uploadInfo.progress
                        viewHolder.txtStatus.visibility = View.GONE
                    }
                    OptionsUploadService.STATUS_ERROR -> {
                        viewHolder.progressBar.visibility = View.GONE
                        viewHolder.txtStatus.visibility = View.VISIBLE
                        viewHolder.txtStatus.isActivated = false
                        viewHolder.txtStatus.text = "上传失败"
                    }
                    OptionsUploadService.STATUS_SUCCESS -> {
                        viewHolder.progressBar.visibility = View.GONE
                        viewHolder.txtStatus.visibility = View.VISIBLE
                        viewHolder.txtStatus.isActivated = false
                        // The stored size is a string; when it parses as a number it is formatted
                        // by FileUtils.fileSize, e.g. "2048" goes through fileSize(2048), and
                        // otherwise the raw text is shown.
                        val length = fileBean.size.toLongOrNull()
                        viewHolder.txtStatus.text =
                            if (length != null) FileUtils.fileSize(length) else fileBean.size
                    }
                }
            }
            R.layout.item_project_perfect_process -> {
                // The bottom divider is hidden on the last approval row and the top divider is
                // shown only on the first, so the rows join into one timeline.
                viewHolder.divider_bottom.visibility =
                    if (childPosition == getChildrenCount(groupPosition) - 1) View.GONE else View.VISIBLE
                viewHolder.divider_top.visibility =
                    if (childPosition == 0) View.VISIBLE else View.GONE
                // Each approval row shows the members under one step, taken from children of the
                // member at this position.
                val member = receiptBean.approvalProcessBean?.members?.get(childPosition)
                val children = member?.children
                val size = children?.size ?: 0
                if (children != null && 0 != size) {
                    // The avatar views are cleared first because reused holders may still show
                    // text from an earlier row.
                    viewHolder.iftProcessAvatar.text = ""
                    viewHolder.iftProcessAvatar_0.text = ""
                    viewHolder.iftProcessAvatar_1.text = ""
                    viewHolder.iftProcessAvatar_2.text = ""
                    viewHolder.iftProcessAvatar_3.text = ""
                    // Visible slots are chosen by count: one member shows only the first slot, two
                    // add slot _3, three add _2, and four or more show all four.
                    when (size) {
                        1 -> {
                            viewHolder.iftProcessAvatar_1.visibility = View.INVISIBLE
                            viewHolder.txtProcessUsername_1.visibility = View.INVISIBLE
                            viewHolder.iftProcessAvatar_2.visibility = View.INVISIBLE
                            viewHolder.txtProcessUsername_2.visibility = View.INVISIBLE
                            viewHolder.iftProcessAvatar_3.visibility = View.INVISIBLE
                            viewHolder.txtProcessUsername_3.visibility = View.INVISIBLE
                        }
                        2 -> {
                            viewHolder.iftProcessAvatar_1.visibility = View.INVISIBLE
                            viewHolder.txtProcessUsername_1.visibility = View.INVISIBLE
                            viewHolder.iftProcessAvatar_2.visibility = View.INVISIBLE
                            viewHolder.txtProcessUsername_2.visibility = View.INVISIBLE
                            viewHolder.iftProcessAvatar_3.visibility = View.VISIBLE
                            viewHolder.txtProcessUsername_3.visibility = View.VISIBLE
                        }
                        3 -> {
                            viewHolder.iftProcessAvatar_1.visibility = View.INVISIBLE
                            viewHolder.txtProcessUsername_1.visibility = View.INVISIBLE
                            viewHolder.iftProcessAvatar_2.visibility = View.VISIBLE
                            viewHolder.txtProcessUsername_2.visibility = View.VISIBLE
                            viewHolder.iftProcessAvatar_3.visibility = View.VISIBLE
                            viewHolder.txtProcessUsername_3.visibility = View.VISIBLE
                        }
                        else -> {
                            viewHolder.iftProcessAvatar_1.visibility = View.VISIBLE
                            viewHolder.txtProcessUsername_1.visibility = View.VISIBLE
                            viewHolder.iftProcessAvatar_2.visibility = View.VISIBLE
                            viewHolder.txtProcessUsername_2.visibility = View.VISIBLE
                            viewHolder.iftProcessAvatar_3.visibility = View.VISIBLE
                            viewHolder.txtProcessUsername_3.visibility = View.VISIBLE
                        }
                    }
                    // The first slot shows a "more" icon when there are more than three
                    // approvers; the others are filled with members in reverse order.
                    for (i in 0 until size) {
                        when (i) {
                            0 -> {
                                if (size > 3) {
                                    viewHolder.iftProcessAvatar_0.visibility = View.VISIBLE
                                    viewHolder.iftProcessAvatar.visibility = View.GONE
                                    viewHolder.iftProcessAvatar_0.setIcon(
                                        position = 0,
                                        size = 14,
                                        res = R.string.icon_more
                                    )
                                    viewHolder.txtProcessUsername.text = "更多"
                                } else {
                                    viewHolder.iftProcessAvatar.visibility = View.VISIBLE
                                    viewHolder.iftProcessAvatar_0.visibility = View.GONE
                                    // With fewer than four members the first slot takes the last
                                    // member: children[1] for two, children[2] for three,
                                    // children[0] for one.
                                    val bean = when (size) {
                                        2 -> {
                                            children[1]
                                        }
                                        3 -> {
                                            children[2]
                                        }
                                        else -> {
                                            children[0]
                                        }
                                    }
                                    viewHolder.iftProcessAvatar.loadAvatar(bean)
                                    viewHolder.txtProcessUsername.text = bean.name
                                }
                            }
                            1 -> {
                                // For three members _3 gets children[1]; for two it gets
                                // children[0], so with two the first slot and _3 together show
                                // both members in reverse order.
                                val bean = when {
                                    size > 3 -> {
                                        children[2]
                                    }
                                    size == 3 -> {
                                        children[1]
                                    }
                                    size == 2 -> {
                                        children[0]
                                    }
                                    else -> {
                                        children[0]
                                    }
                                }
                                viewHolder.iftProcessAvatar_3.loadAvatar(bean)
                                viewHolder.txtProcessUsername_3.text = bean.name
                            }
                            2 -> {
                                // Reached only when there are at least three members, which is why
                                // the two-member and fallback branches give children[0].
                                val bean = when {
                                    size > 3 -> {
                                        children[1]
                                    }
                                    size == 3 -> {
                                        children[0]
                                    }
                                    size == 2 -> {
                                        children[0]
                                    }
                                    else -> {
                                        children[0]
                                    }
                                }
                                viewHolder.iftProcessAvatar_2.loadAvatar(bean)
                                viewHolder.txtProcessUsername_2.text = bean.name
                            }
                            3 -> {
                                // Reached only with four or more members; slot _1 always gets the
                                // first member.
                                val bean = children[0]
                                viewHolder.iftProcessAvatar_1.loadAvatar(bean)
                                viewHolder.txtProcessUsername_1.text = bean.name
                            }
                        }
                    }
                    // A row with fewer than four members does nothing on click; with four or more,
                    // the click opens a read-only list of every member under the step.
                    viewHolder.itemView.singleClick {
                        if (size < 4) {
                            return@singleClick
                        }
                        mContext.startActivity(
                            ProjectMemberNoOperationActivity.open(
                                mContext,
                                children
                            )
                        )
                    }
                } else {
                    // With no members every slot is hidden, and the click handler is replaced with
                    // a no-op so a reused holder does not keep an earlier row's listener.
                    viewHolder.iftProcessAvatar.visibility = View.INVISIBLE
                    viewHolder.iftProcessAvatar_0.visibility = View.GONE
                    viewHolder.txtProcessUsername.text = ""
                    viewHolder.iftProcessAvatar_1.visibility = View.INVISIBLE
                    viewHolder.txtProcessUsername_1.visibility = View.INVISIBLE
                    viewHolder.iftProcessAvatar_2.visibility = View.INVISIBLE
                    viewHolder.txtProcessUsername_2.visibility = View.INVISIBLE
                    viewHolder.iftProcessAvatar_3.visibility = View.INVISIBLE
                    viewHolder.txtProcessUsername_3.visibility = View.INVISIBLE
                    viewHolder.itemView.singleClick { }
                }
                // The "more" marker follows the same four-member threshold as the click handler.
                viewHolder.iftProcessMore.visibility =
                    if (size < 4) View.INVISIBLE else View.VISIBLE
                // The member count is shown with a fixed suffix, e.g. 5 gives "5" followed by that
                // suffix.
                val name = "${size}人审批"
                viewHolder.txtNumber.text = name
            }
        }
    }

    val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(
            componentName: ComponentName?,
            iBinder: IBinder?
        ) {
            // The IBinder is cast to the service's own binder type, which works only because the
            // service is bound within this process.
            binder = iBinder as OptionsUploadService.OptionsBinder
        }

        override fun onServiceDisconnected(componentName: ComponentName?) {

        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // The service is bound before the parent's attach logic runs, so an upload can start once
        // the connection arrives.
        activity.bindService(Intent(activity, OptionsUploadService::class.java), connection, 1)
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Unbinding after the parent's detach matches the bind in onAttachedToRecyclerView, so the
        // service stays bound only while the adapter is attached.
        activity.unbindService(connection)
    }

    fun handleUploadFile(file: FileBean) {
        // Only starts the upload through the binder; it adds no row, and the file appears in the
        // list only through handleLinkFile.
        binder.start(file)
    }

    fun handleLinkFile(file: FileBean){
        // The file is appended and inserted as the last child of group 1, so files and child
        // positions stay in the same order.
        receiptBean.files.add(file)
        insertChild(1, receiptBean.files.size - 1)
    }

    internal fun takePicture() {
        val jpeg: File
        try {
            // The photo folder is a temp directory under the app's external pictures folder when
            // storage is mounted, and under internal files otherwise.
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                jpeg = File(
                    activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath,
                    "temp"
                )
            } else {
                jpeg = File(activity.filesDir, "temp")
            }
            if (!jpeg.exists()) {
                jpeg.mkdir()
            }
            // The file name is "IMG_", a 14-digit timestamp down to the second, and ".jpeg".
            val format = SimpleDateFormat("yyyyMMddHHmmss")
            val data = Calendar.getInstance().time
            val time = format.format(data)
            file = File(jpeg, "IMG_$time.jpeg")
            file?.createNewFile()
            // The camera app writes the full-size image to this URI, and the result comes back to
            // the activity under request code 6.
            val imageUri = getUriForFile(activity, file!!)
            val intent = Intent()
            intent.action = MediaStore.ACTION_IMAGE_CAPTURE
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
            activity.startActivityForResult(intent, 6)
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }
}
