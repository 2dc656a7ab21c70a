/*
 * Collects the base information of a finance invoice and builds an EditFinanceInvoiceBean from it:
 * head type, invoice type, head name, amount, organisation tax and bank details, linked incomes
 * and attachments. initView wires most inputs so that each edit runs checkInvoiceValid, which
 * sends one valid flag to a hosting CreateFinanceActivity. Choosing incomes in ChooseInvoiceDialog
 * fills relatedIncome and overwrites the amount with their sum. A manual amount edit clears those
 * incomes again, and changeByRelated tells the two cases apart. setupInvoiceBaseInfo switches to
 * edit mode, fills the form from an existing invoice and hooks the child FileUploadFragment so
 * that file changes are tracked as additions and deletions. createInvoiceBean reads everything
 * back when the form is submitted.
 */
package com.sysator.cicada.cooperate.activity.createfinance

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.sysator.cicada.R
import com.sysator.cicada.base.BaseFragment
import com.sysator.cicada.cooperate.activity.create.FileUploadFragment
import com.sysator.cicada.cooperate.activity.projectdetail.ProjectDetailInterceptor
import com.sysator.cicada.cooperate.activity.projectdetail.finance.ProjectFinanceFragment
import com.sysator.cicada.cooperate.entity.EditFinanceInvoiceBean
import com.sysator.cicada.cooperate.entity.FinanceIncome
import com.sysator.cicada.cooperate.entity.FinanceInvoiceDetail
import com.sysator.cicada.cooperate.entity.FinanceItem
import com.sysator.cicada.cooperate.entity.OptionFile
import com.sysator.cicada.cooperate.net.ProjectRecordBean
import com.sysator.cicada.utils.StringUtils
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.iconfont.DrawIconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow
import com.sysator.cicada.getKeyString
import com.sysator.cicada.singleClick

class EditInvoiceFragment : BaseFragment() {

    /**
     * Who the invoice is issued to. createInvoiceBean writes PERSON as headType 1 and ORGANIZATION
     * as 2, and setupInvoiceBaseInfo maps 1 back to PERSON and any other value to ORGANIZATION.
     */
    enum class InvoiceHeadType {
        PERSON, ORGANIZATION
    }

    /**
     * invoiceName is the label shown in the type popup and in tvInvoiceType, and typeValue is the
     * code written to and read from the invoice bean. id and typeValue differ for TOTAL_ELECTRONIC
     * (5 vs 4) and OTHER (4 vs 9), and this class converts with typeValue only.
     */
    enum class InvoiceType(val id: Int, val invoiceName: String, val typeValue: Int) {
        GENERAL(1, "增值税普通发票", 1),
        ELECTRONIC(2, "增值税电子普通发票", 2),
        SPECIAL(3, "增值税专用发票", 3),
        TOTAL_ELECTRONIC(5, "全电发票", 4),
        OTHER(4, "其他发票", 9)
    }

    /**
     * Current head type. initView sets it through selectInvoiceType(PERSON), so it is non-null
     * once initView has run.
     */
    private var invoiceType: InvoiceHeadType? = null
    /**
     * The invoice being edited. It is kept only so that its invoiceId can be copied into the bean
     * in edit mode.
     */
    private var invoiceDetail: FinanceInvoiceDetail? = null

    /**
     * Chosen invoice type. It is reset to GENERAL on every head-type change, and it is also set
     * from the popup or from an existing invoice.
     */
    private var selectInvoiceType: InvoiceType? = null

    /**
     * Becomes true only in setupInvoiceBaseInfo. It decides whether the bean carries the invoice
     * id plus file diffs, or the full file list of a new invoice.
     */
    private var editMode = false

    /**
     * Read once from the arguments. When true, the project row is shown, and a project must be
     * chosen before the form counts as valid or before incomes and files can be picked.
     */
    internal val fromTool: Boolean by lazy {
        arguments?.getBoolean(FROM_TOOL) ?: false
    }

    /**
     * 选择所属项目
     */
    internal var relatedProject: ProjectRecordBean? = null

    /**
     * True only while updateRelatedIncome writes the summed amount. The amount watcher uses it to
     * tell this change apart from a user edit, so it keeps relatedIncome instead of clearing it.
     */
    private var changeByRelated = false

    /**
     * Incomes linked to this invoice. Their ids are preselected in ChooseInvoiceDialog and sent as
     * incomes in the bean.
     */
    internal var relatedIncome = arrayListOf<FinanceIncome>()

    /**
     * Starts as an empty string, but initView replaces it with the argument, which may be null. In
     * the tool flow it is replaced again by the chosen project's id.
     */
    internal var projectId: String? = ""

    /**
     * Edit-mode file diff, filled by the FileUploadFragment hooks set in setupInvoiceBaseInfo.
     * newFiles holds files uploaded or linked in this session, and deleteFiles holds removed files
     * that already existed.
     */
    private var newFiles = arrayListOf<OptionFile>()
    private var deleteFiles = arrayListOf<OptionFile>()

    override fun getLayoutId(): Int = R.layout.fragment_coop_edit_finance_invoice_base_info

    /**
     * Wires the listeners in view order. The first selectInvoiceType call sets PERSON and GENERAL
     * before any text watcher is attached, so the form never starts with a null type.
     */
    override fun initView() {
        projectId = arguments?.getString(PROJECT_ID)
        requireView().findViewById<TextView>(R.id.tvInvoiceNameTitle)
            .text = getKeyString(getString(R.string.invoice_head_type_flag), false)
        selectInvoiceType(InvoiceHeadType.PERSON)
        requireView().findViewById<Button>(R.id.btnTypePerson)
            .singleClick {
                selectInvoiceType(InvoiceHeadType.PERSON)
            }
        requireView().findViewById<Button>(R.id.btnTypeOrganization)
            .singleClick {
                selectInvoiceType(InvoiceHeadType.ORGANIZATION)
            }

        requireView().findViewById<TextView>(R.id.tvInvoiceTypeKey)
            .text = getKeyString(getString(R.string.invoice_type_flag), false)
        // The type list depends on the head type, because only ORGANIZATION offers SPECIAL. With
        // no head type, nothing opens.
        requireView().findViewById<LinearLayout>(R.id.llInvoiceType)
            .singleClick {
                invoiceType?.let(::createInvoiceTypeList)
            }

        requireView().findViewById<TextView>(R.id.tvInvoiceHeadKey)
            .text = getKeyString(getString(R.string.invoice_head_flag), false)
        // Every watched field re-runs the whole validation rather than tracking state per field.
        requireView().findViewById<EditText>(R.id.etInvoiceHead)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {
                }

                override fun onTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {
                }

                override fun afterTextChanged(p0: Editable?) {
                    checkInvoiceValid()
                }
            })

        requireView().findViewById<TextView>(R.id.tvInvoiceAmountKey)
            .text = getKeyString(getString(R.string.invoice_amount_flag), false)
        requireView().findViewById<TextView>(R.id.tvOrgTaxNoKey).text =
            getKeyString(getString(R.string.invoice_org_tax_number_flag), false)

        // 添加过滤器
        requireView().findViewById<EditText>(R.id.etInvoiceAmount)
            .addAmountInputFilter()
        requireView().findViewById<EditText>(R.id.etInvoiceAmount)
            .addAmountFormatTextWatcher()
        requireView().findViewById<EditText>(R.id.etInvoiceAmount)
            .addDisableEmojiFilter()
        requireView().findViewById<EditText>(R.id.etInvoiceAmount)
            .setDisablePasteActionMode()
        requireView().findViewById<EditText>(R.id.etInvoiceAmount)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {
                }

                override fun onTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {
                }

                // A user edit breaks the income link, because the amount is meant to be the sum of
                // the linked incomes. updateRelatedIncome raises changeByRelated around its own
                // setText, so its result survives. clearRelatedIncome does nothing when the list
                // is already empty.
                override fun afterTextChanged(p0: Editable?) {
                    checkInvoiceValid()
                    if (!changeByRelated) {
                        clearRelatedIncome()
                    }
                }
            })

        requireView().findViewById<EditText>(R.id.etOrgTaxNo)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {
                }

                override fun onTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {
                }

                override fun afterTextChanged(p0: Editable?) {
                    checkInvoiceValid()
                }
            })

        requireView().findViewById<EditText>(R.id.etOrgPhone)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {
                }

                override fun onTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {
                }

                override fun afterTextChanged(p0: Editable?) {
                    checkInvoiceValid()
                }
            })

        requireView().findViewById<EditText>(R.id.etOrgAddress)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {
                }

                override fun onTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {
                }

                override fun afterTextChanged(p0: Editable?) {
                    checkInvoiceValid()
                }
            })

        requireView().findViewById<EditText>(R.id.etOrgBank)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {
                }

                override fun onTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {
                }

                override fun afterTextChanged(p0: Editable?) {
                    checkInvoiceValid()
                }
            })

        requireView().findViewById<EditText>(R.id.etOrgBankNo)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {
                }

                override fun onTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {
                }

                override fun afterTextChanged(p0: Editable?) {
                    checkInvoiceValid()
                }
            })

        // In the tool flow, incomes belong to a project, so picking them is blocked until a
        // project is chosen.
        requireView().findViewById<LinearLayout>(R.id.llRelateToInvoice).singleClick {
            if (fromTool && projectId.isNullOrBlank()) {
                ToastUtils.showToast("请先选择项目")
                return@singleClick
            }
            // The dialog receives the ids already linked so that it can show them as selected, and
            // a missing id is passed as an empty string. Its result goes to updateRelatedIncome,
            // which replaces the current list rather than merging with it.
            ChooseInvoiceDialog.newInstance(
                "选择收款",
                ProjectFinanceFragment.FinanceType.INCOME,
                projectId ?: "",
                ArrayList( relatedIncome.map { it.incomeId?:"" })
            )
                .apply {
                    this.resultListener = ::updateRelatedIncome
                }
                .show(childFragmentManager, ChooseInvoiceDialog::class.java.simpleName)
        }
        // 上传附件
        requireView().findViewById<DrawIconFontTextView>(R.id.diftOptionFile).singleClick {
            // The same project guard applies to attachments.
            if (fromTool && projectId.isNullOrBlank()) {
                ToastUtils.showToast("请先选择项目")
                return@singleClick
            }
            (childFragmentManager.findFragmentByTag(FileUploadFragment::class.java.simpleName) as? FileUploadFragment)?.showSelectFileUploadTypeDialog(
                true,
                true
            )
        }
        // 创建 fileUpload fragment
        childFragmentManager.beginTransaction()
            .replace(
                R.id.flUploadFile,
                FileUploadFragment.newInstance(
                    null,
                    projectId = arguments?.getString(PROJECT_ID),
                    uploadType = 33
                ),
                FileUploadFragment::class.java.simpleName
            )
            .commitAllowingStateLoss()

        // 所属项目
        if (fromTool) {
            // Tool flow: the project is not fixed by the caller, so the picker row is shown.
            requireView().findViewById<LinearLayout>(R.id.llProject).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.dividerProject).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvStampRelateProjectTitle)
                .text = getKeyString(getString(R.string.select_project_flag), false)
            // The dialog preselects the current project. The block passed to checkProjectUpdate
            // applies the choice: it stores the project, updates projectId, passes the id to the
            // upload fragment so later uploads use it, refreshes the label and revalidates,
            // because validity depends on projectId here.
            requireView().findViewById<TextView>(R.id.tvStampRelateProject).singleClick {
                SelectProjectToFinanceDialog.newInstance(
                    relatedProject?.projectId,
                ).apply {
                    this.resultListener = {
                        ProjectDetailInterceptor.checkProjectUpdate(this@EditInvoiceFragment.requireContext(), it.projectId) {
                            this@EditInvoiceFragment.relatedProject = it
                            this@EditInvoiceFragment.projectId = it.projectId
                            (this@EditInvoiceFragment.childFragmentManager.findFragmentByTag(FileUploadFragment::class.java.simpleName) as? FileUploadFragment)?.setupProjectId(this@EditInvoiceFragment.projectId ?: "")
                            updateRelateProject()
                            checkInvoiceValid()
                        }
                    }
                }
                    .show(childFragmentManager, SelectProjectToFinanceDialog::class.java.simpleName)
            }
        } else {
            // Outside the tool flow, the project comes only from the arguments and no picker is
            // shown.
            requireView().findViewById<LinearLayout>(R.id.llProject).visibility = View.GONE
            requireView().findViewById<View>(R.id.dividerProject).visibility = View.GONE
        }
    }

    /**
     * Clears the list and the rendered income rows together so the two stay in step. It does
     * nothing when no income is linked.
     */
    private fun clearRelatedIncome() {
        if (relatedIncome.isNotEmpty()) {
            relatedIncome.clear()
            requireView().findViewById<LinearLayout>(R.id.llRelatedInvoice).removeAllViews()
        }
    }

    /**
     * A null project leaves the label empty.
     */
    internal fun updateRelateProject() {
        requireView().findViewById<TextView>(R.id.tvStampRelateProject).text = relatedProject?.projectName
    }

    /**
     * Builds the type choices for a head type. PERSON gets GENERAL, ELECTRONIC, TOTAL_ELECTRONIC
     * and OTHER. ORGANIZATION gets SPECIAL inserted at index 2, making five choices. The tap
     * position indexes this same list, so for ORGANIZATION, row 2 selects SPECIAL.
     */
    private fun createInvoiceTypeList(invoiceHeadType: InvoiceHeadType) {
        val list = arrayListOf<InvoiceType>().apply {
            add(InvoiceType.GENERAL)
            add(InvoiceType.ELECTRONIC)
            add(InvoiceType.TOTAL_ELECTRONIC)
            add(InvoiceType.OTHER)
        }
        if (invoiceHeadType == InvoiceHeadType.ORGANIZATION) {
            list.add(2, InvoiceType.SPECIAL)
        }
        BottomActionPopupWindow(requireContext())
            .apply {
                setItems(
                    ArrayList(list.map { it.invoiceName })
                )
                // The current type is highlighted by its index in this list. For example,
                // ORGANIZATION with SPECIAL gives 2. A type not in the list gives -1, and then no
                // row is coloured.
                val checked = selectInvoiceType?.let(list::indexOf) ?: -1
                if (checked != -1) {
                    this.textColorsMap.add(Pair(checked, ContextCompat.getColor(requireContext(), R.color.cooperate_color_fachan_blue)))
                }
                itemCheckedListener = {
                    selectInvoiceType = list[it]
                    updateInvoiceType()
                }
            }
            .show(requireView().findViewById<LinearLayout>(R.id.llInvoiceType))
    }

    /**
     * Replaces the linked incomes with items, shows one row per income, and writes their
     * BigDecimal sum into the amount field. Each item must be a FinanceIncome, or the cast throws
     * ClassCastException. A null amount counts as 0, so incomes of 100, null and 50 give 150. An
     * empty list clears the rows and sets the amount to 0.
     */
    internal fun updateRelatedIncome(items: ArrayList<FinanceItem>) {
        requireView().findViewById<LinearLayout>(R.id.llRelatedInvoice).removeAllViews()
        relatedIncome.clear()
        var totalAmount = "0".toBigDecimal()
        items.forEach {
            it as FinanceIncome
            val textView = LayoutInflater.from(requireContext()).inflate(
                R.layout.item_selected_invoice,
                requireView().findViewById<LinearLayout>(R.id.llRelatedInvoice),
                false
            ) as TextView
            textView.text = "付款方：${it.incomeName} - ${StringUtils.formatAmount2String(it.amount)}元"
            totalAmount = totalAmount.add(it.amount?.toBigDecimal() ?: "0".toBigDecimal())
            requireView().findViewById<LinearLayout>(R.id.llRelatedInvoice).addView(textView)
            relatedIncome.add(it)
        }
        // The flag brackets setText because the amount watcher runs synchronously inside it.
        // Without the flag, the watcher would clear the list that was just built.
        changeByRelated = true
        requireView().findViewById<EditText>(R.id.etInvoiceAmount).setText(totalAmount.toString())
        changeByRelated = false
    }

    /**
     * Shows the selected type name and refreshes the organisation labels that depend on SPECIAL.
     * It then revalidates, because SPECIAL adds required fields.
     */
    private fun updateInvoiceType() {
        if (selectInvoiceType == null) {
            requireView().findViewById<TextView>(R.id.tvInvoiceType).text = ""
        } else {
            requireView().findViewById<TextView>(R.id.tvInvoiceType).text = selectInvoiceType?.invoiceName
        }
        updateOrganizationInfoKey()
        checkInvoiceValid()
    }

    /**
     * 更新组织信息key
     */
    private fun updateOrganizationInfoKey() {
        // Only organisation labels change. For SPECIAL, the phone, address, bank and account
        // labels take the same getKeyString form as the other checked fields, which matches
        // checkInvoiceValid requiring these four only for SPECIAL. Other types restore the plain
        // labels. For PERSON nothing changes, because those rows are hidden.
        if (invoiceType == InvoiceHeadType.ORGANIZATION) {
            if (selectInvoiceType == InvoiceType.SPECIAL) {
                requireView().findViewById<TextView>(R.id.tvOrgPhoneNumberKey).text =
                    getKeyString(getString(R.string.invoice_org_phone_number_flag), false)
                requireView().findViewById<TextView>(R.id.tvOrgAddressKey).text =
                    getKeyString(getString(R.string.invoice_org_address_flag), false)
                requireView().findViewById<TextView>(R.id.tvOrgBankKey).text =
                    getKeyString(getString(R.string.invoice_org_bank_name_flag), false)
                requireView().findViewById<TextView>(R.id.tvOrgBankNoKey).text =
                    getKeyString(getString(R.string.invoice_org_bank_number_flag), false)
            } else {
                requireView().findViewById<TextView>(R.id.tvOrgPhoneNumberKey).text =
                    getString(R.string.invoice_org_phone_number)
                requireView().findViewById<TextView>(R.id.tvOrgAddressKey).text =
                    getString(R.string.invoice_org_address)
                requireView().findViewById<TextView>(R.id.tvOrgBankKey).text =
                    getString(R.string.invoice_org_bank_name)
                requireView().findViewById<TextView>(R.id.tvOrgBankNoKey).text =
                    getString(R.string.invoice_org_bank_number)
            }
        }
    }

    /**
     * Switches the head type: it toggles the two buttons and shows either the organisation block
     * or the personal phone row. It always resets the invoice type to GENERAL, so SPECIAL never
     * survives a switch to PERSON. setupInvoiceBaseInfo re-applies the stored type after calling
     * this.
     */
    private fun selectInvoiceType(invoiceType: InvoiceHeadType) {
        this.invoiceType = invoiceType
        if (invoiceType == InvoiceHeadType.PERSON) {
            requireView().findViewById<Button>(R.id.btnTypePerson).isSelected = true
            requireView().findViewById<Button>(R.id.btnTypeOrganization).isSelected = false
            requireView().findViewById<LinearLayout>(R.id.llOrgDetailInfo).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llPersonPhoneNumber).visibility = View.VISIBLE
        } else {
            requireView().findViewById<Button>(R.id.btnTypePerson).isSelected = false
            requireView().findViewById<Button>(R.id.btnTypeOrganization).isSelected = true
            requireView().findViewById<LinearLayout>(R.id.llOrgDetailInfo).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llPersonPhoneNumber).visibility = View.GONE
        }
        selectInvoiceType = InvoiceType.GENERAL
        updateInvoiceType()
        checkInvoiceValid()
    }

    /**
     * Recomputes validity from scratch on every call. Each failed check only clears the flag, so
     * all rules are evaluated. Always required: a project in the tool flow, both types, the head
     * name and the amount. ORGANIZATION also needs a tax number, and SPECIAL also needs phone,
     * address, bank and account. The invoice number, remark and personal phone are not checked.
     */
    internal fun checkInvoiceValid() {
        var valid = true
        if (fromTool && projectId.isNullOrBlank()) {
            valid = false
        }
        if (invoiceType == null) {
            valid = false
        }
        if (selectInvoiceType == null) {
            valid = false
        }
        if (requireView().findViewById<EditText>(R.id.etInvoiceHead).text.isBlank()) {
            valid = false
        }
        if (requireView().findViewById<EditText>(R.id.etInvoiceAmount).text.isBlank()) {
            valid = false
        }
        if (invoiceType == InvoiceHeadType.ORGANIZATION) {
            if (requireView().findViewById<EditText>(R.id.etOrgTaxNo).text.isBlank()) {
                valid = false
            }
            if (selectInvoiceType == InvoiceType.SPECIAL) {
                if (requireView().findViewById<EditText>(R.id.etOrgPhone).text.isBlank()) {
                    valid = false
                }
                if (requireView().findViewById<EditText>(R.id.etOrgAddress).text.isBlank()) {
                    valid = false
                }
                if (requireView().findViewById<EditText>(R.id.etOrgBank).text.isBlank()) {
                    valid = false
                }
                if (requireView().findViewById<EditText>(R.id.etOrgBankNo).text.isBlank()) {
                    valid = false
                }
            }
        }
        // Only a CreateFinanceActivity host receives the result; any other host gets nothing.
        if (activity is CreateFinanceActivity) {
            (activity as CreateFinanceActivity).updateBaseInfoValid(valid)
        }
    }

    /**
     * Reads the current form into a new bean at submit time.
     */
    fun createInvoiceBean(): EditFinanceInvoiceBean {
        val invoiceBean = EditFinanceInvoiceBean()
        // Only an edited invoice carries its id.
        if (editMode) {
            invoiceBean.invoiceId = invoiceDetail?.invoiceId
        }
        // The project id is sent only in the tool flow.
        if (fromTool) {
            invoiceBean.projectId = projectId
        }
        // With no head type, headType is left at the bean's default.
        if (invoiceType != null) {
            if (invoiceType == InvoiceHeadType.PERSON) {
                invoiceBean.headType = 1
            } else {
                invoiceBean.headType = 2
            }
        }
        // The typeValue is sent, not the id, so TOTAL_ELECTRONIC sends 4.
        invoiceBean.invoiceType = selectInvoiceType?.typeValue
        val headName = requireView().findViewById<EditText>(R.id.etInvoiceHead).text.toString()
        invoiceBean.headName = headName
        // Grouping commas are stripped, so "1,234.50" is sent as "1234.50". A blank amount leaves
        // the field unset.
        if (!requireView().findViewById<EditText>(R.id.etInvoiceAmount).text.isBlank()) {
            val amount = requireView().findViewById<EditText>(R.id.etInvoiceAmount).text.toString()
            invoiceBean.amount = amount.replace(",", "")
        }

        // Incomes with a null or blank id are dropped before mapping, so the !! cannot fail.
        invoiceBean.incomes = ArrayList(
            relatedIncome.filter { !it.incomeId.isNullOrBlank() }.map { it.incomeId!! }
        )

        // Tax and bank fields are sent only for ORGANIZATION. Both branches fill headTelephone,
        // but from different inputs.
        if (invoiceType == InvoiceHeadType.ORGANIZATION) {
            invoiceBean.headTaxNo = requireView().findViewById<EditText>(R.id.etOrgTaxNo).text.toString()
            invoiceBean.headTelephone = requireView().findViewById<EditText>(R.id.etOrgPhone).text.toString()
            invoiceBean.headAddress = requireView().findViewById<EditText>(R.id.etOrgAddress).text.toString()
            invoiceBean.headBank = requireView().findViewById<EditText>(R.id.etOrgBank).text.toString()
            invoiceBean.headBankNo = requireView().findViewById<EditText>(R.id.etOrgBankNo).text.toString()
        } else {
            invoiceBean.headTelephone = requireView().findViewById<EditText>(R.id.etPersonPhoneNumber).text.toString()
        }
        invoiceBean.invoiceNo = requireView().findViewById<EditText>(R.id.etInvoiceNumber).text.toString()
        invoiceBean.remark = requireView().findViewById<EditText>(R.id.etInvoiceDesc).text.toString()
        // Edit mode sends only the diff gathered by the upload hooks, and a missing file id
        // becomes an empty string. A new invoice sends every file id the upload fragment holds, or
        // nothing if that fragment is not found.
        if (editMode) {
            invoiceBean.newFiles = ArrayList(newFiles.map { it.fileId?:"" })
            invoiceBean.deleteFiles = ArrayList(deleteFiles.map { it.fileId?:"" })
        } else {
            (childFragmentManager.findFragmentByTag(FileUploadFragment::class.java.simpleName) as? FileUploadFragment)?.let {
                invoiceBean.newFiles = it.getFileIds()
            }
        }
        return invoiceBean
    }

    /**
     * Loads an existing invoice into the form and switches to edit mode. The head type is applied
     * first, because selectInvoiceType resets the type to GENERAL; the stored type then replaces
     * it by typeValue, so 4 selects TOTAL_ELECTRONIC and 9 selects OTHER. A null or unmatched code
     * keeps the type from the head-type step.
     */
    fun setupInvoiceBaseInfo(invoice: FinanceInvoiceDetail) {
        editMode = true
        invoiceDetail = invoice
        invoice.headType?.let {
            // Any headType other than 1 is treated as ORGANIZATION.
            if (it == 1) {
                selectInvoiceType(InvoiceHeadType.PERSON)
            } else {
                selectInvoiceType(InvoiceHeadType.ORGANIZATION)
            }
        }
        invoice.invoiceType?.let {
            when (it) {
                InvoiceType.GENERAL.typeValue -> {
                    selectInvoiceType = InvoiceType.GENERAL
                }
                InvoiceType.ELECTRONIC.typeValue -> {
                    selectInvoiceType = InvoiceType.ELECTRONIC
                }
                InvoiceType.SPECIAL.typeValue -> {
                    selectInvoiceType = InvoiceType.SPECIAL
                }
                InvoiceType.TOTAL_ELECTRONIC.typeValue -> {
                    selectInvoiceType = InvoiceType.TOTAL_ELECTRONIC
                }
                InvoiceType.OTHER.typeValue -> {
                    selectInvoiceType = InvoiceType.OTHER
                }
            }
            updateInvoiceType()
        }
        requireView().findViewById<EditText>(R.id.etInvoiceHead).setText(invoice.headName)
        // Organisation fields are filled only for an ORGANIZATION head. Otherwise headTelephone
        // goes into the personal phone field.
        if (invoiceType == InvoiceHeadType.ORGANIZATION) {
            requireView().findViewById<EditText>(R.id.etOrgTaxNo).setText(invoice.headTaxNo)
            requireView().findViewById<EditText>(R.id.etOrgPhone).setText(invoice.headTelephone)
            requireView().findViewById<EditText>(R.id.etOrgAddress).setText(invoice.headAddress)
            requireView().findViewById<EditText>(R.id.etOrgBank).setText(invoice.headBank)
            requireView().findViewById<EditText>(R.id.etOrgBankNo).setText(invoice.headBankNo)
        } else {
            requireView().findViewById<EditText>(R.id.etPersonPhoneNumber).setText(invoice.headTelephone)
        }
        requireView().findViewById<EditText>(R.id.etInvoiceNumber).setText(invoice.invoiceNo)
        requireView().findViewById<EditText>(R.id.etInvoiceDesc).setText(invoice.remark)

        // Incomes are rebuilt as FinanceIncome objects so that the cast in updateRelatedIncome
        // holds.
        val incomes = arrayListOf<FinanceItem>()
        invoice.incomes?.forEach {
            incomes.add(FinanceIncome(
                it.amount,
                it.incomeId,
                it.payType,
                it.incomeName
            ))
        }
        // The stored amount is written first. If the invoice has incomes, updateRelatedIncome then
        // replaces it with their sum.
        requireView().findViewById<EditText>(R.id.etInvoiceAmount).setText(invoice.amount)
        if (incomes.isNotEmpty()) updateRelatedIncome(incomes)
        (childFragmentManager.findFragmentByTag(FileUploadFragment::class.java.simpleName) as? FileUploadFragment)?.let { fileUploadFragment ->
            invoice.files?.let { files ->
                fileUploadFragment.updateFileBean(files)
            }
            // Removals now go to deleteInterceptor. A file whose fileId is in newFiles was added
            // in this session, so it is dropped from the additions rather than reported as
            // deleted. Any other file is queued in deleteFiles. deleteFileSuccess is then called
            // either way.
            fileUploadFragment.interceptDelete = true
            fileUploadFragment.deleteInterceptor = {
                newFiles.indexOfFirst {item-> item.fileId == it.fileId }.let { index ->
                    if (index != -1) {
                        newFiles.remove(it)
                    } else {
                        deleteFiles.add(it)
                    }
                }
                fileUploadFragment.deleteFileSuccess(it)
            }
            // Linked files are recorded as additions one by one, and each one is confirmed back to
            // the upload fragment.
            fileUploadFragment.linkIntercept = true
            fileUploadFragment.linkInterceptor = { files ->
                files.forEach {
                    newFiles.add(it)
                    fileUploadFragment.linkFileSuccess(it)
                }
            }
            // Finished uploads also count as additions, so createInvoiceBean sends them in
            // newFiles.
            fileUploadFragment.uploadSuccessCallback = {
                newFiles.add(it)
            }
        }
    }

    companion object {
        /**
         * Argument keys, read back in initView and by the fromTool lazy property.
         */
        private const val PROJECT_ID = "project_id"

        private const val FROM_TOOL = "from_tool"

        /**
         * projectId may be null. fromTool defaults to false, which hides the project picker and
         * drops the project requirement from validation.
         */
        fun newInstance(projectId: String?, fromTool: Boolean = false) = EditInvoiceFragment().apply {
            arguments = Bundle().apply {
                putString(PROJECT_ID, projectId)
                putBoolean(FROM_TOOL, fromTool)
            }
        }
    }
}
