/*
 * Collects and edits the basic fields of a finance contract and packs them into an
 * EditFinanceContractBean. initView wires the inputs, pickers and popups, and adds a child
 * FileUploadFragment. setupContractBaseInfo fills the form from an existing contract and turns on
 * edit mode, which changes how createContractBean reports attachments. Fragment fields such as
 * payType, riskPayMode, selectContractType and the serial-number flag hold the choices. The popups
 * and dialogs write to them, and updateRiskVisible and createContractBean read them back. Network
 * results arrive through RxJava subscribers that are added to compositeDisposable and disposed in
 * onDestroy.
 */
package com.sysator.cicada.cooperate.activity.createfinance

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.content.ContextCompat
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.NoSpecificPresenterFragment
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.cooperate.activity.create.ChooseProjectSerialRuleDialog
import com.sysator.cicada.cooperate.activity.create.FileUploadFragment
import com.sysator.cicada.cooperate.dialog.SelectDateDialog
import com.sysator.cicada.cooperate.entity.EditFinanceContractBean
import com.sysator.cicada.cooperate.entity.FinanceContractDetail
import com.sysator.cicada.cooperate.entity.OptionFile
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.getKeyString
import com.sysator.cicada.singleClick
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.tools.approval.create.CaseNumberInfo
import com.sysator.cicada.tools.finance.FinanceService
import com.sysator.cicada.tools.finance.single.SingleItemBean
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subscribers.DisposableSubscriber
import kotlinx.android.synthetic.main.fragment_coop_edit_finance_contract_base_info.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Supplies tryAutoFillNumber for AutoNumberDelegate. When hosted by CreateFinanceActivity, it
 * reports base-info validity on every edit of the name or authorize-party fields.
 */
class EditContractFragment : NoSpecificPresenterFragment(), AutoNumberDelegate {
    override fun getLayoutId(): Int {
        return R.layout.fragment_coop_edit_finance_contract_base_info
    }

    override fun initView() {

        val contractNameFlag = getString(R.string.contract_name_flag)
        tvContractNameTitle.text = contractNameFlag.getKeyString(false)

        val authorizePartyFlag = getString(R.string.contract_authorize_party_flag)
        tvAuthorizePartyTitle.text = authorizePartyFlag.getKeyString(false)

        // The rule dialog gets the current rule as its preselection only while the number was not
        // typed by hand. After manual typing it gets null.
        iftContractSerialNumberRule.singleClick {
            ChooseProjectSerialRuleDialog.newInstance(
                "4",
                SessionProvider.get().lawFirmId,
                if (hasChangeSerialNumberByUser) null else selectedAutoNumberRule
            ).apply {
                setResultListener {
                    setupSelectedContractNumber(it)
                }
            }.show(
                childFragmentManager,
                ChooseProjectSerialRuleDialog::class.java.simpleName
            )
        }

        // Any edit of the contract number, by typing or by setText, marks the number as
        // user-entered and drops the chosen rule. From then on, isContractNumberValid and
        // createContractBean use the typed text.
        etContractSerialRule.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                hasChangeSerialNumberByUser = true
                selectedAutoNumberRule = null
                etContractSerialRule.hint = getString(R.string.please_select_serial_number_rule_contract)
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        etContractAmount.addAmountInputFilter()
        etContractAmount.addAmountFormatTextWatcher()
        etContractAmount.setDisablePasteActionMode()

        etRiskFixedAmount.addAmountInputFilter()
        etRiskFixedAmount.addAmountFormatTextWatcher()
        etRiskFixedAmount.setDisablePasteActionMode()

        // The option list is fetched on every tap and shown only if the response body is non-null.
        // The loading view is hidden on both completion and error.
        llContractTypeContainer.singleClick {
            ServiceFactory.create(ToolsService::class.java)
                .getFinanceOptionList("5")
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribeWith(object : DisposableSubscriber<List<SingleItemBean>?>() {
                    override fun onStart() {
                        super.onStart()
                        showLoadingView(true)
                    }

                    override fun onNext(t: List<SingleItemBean>?) {
                        t?.apply {
                            showContractPopupWindow(this)
                        }
                    }

                    override fun onComplete() {
                        showLoadingView(false)
                    }

                    override fun onError(t: Throwable?) {
                        showLoadingView(false)
                    }

                }).also { compositeDisposable.add(it) }
        }

        etContractName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                checkContractValueValid()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        etAuthorizeParty.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                checkContractValueValid()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        // The dialog opens on the date shown in the field, else the loaded contract's start date,
        // else today. Each one is parsed and re-formatted with sdf.
        tvContractStartDate.singleClick {
            val date = tvContractStartDate.text.toString().takeIf {
                !it.isBlank()
            } ?: financeContractDetail?.startDate
            SelectDateDialog.newInstance(
                "1970-01-01",
                "2050-12-31",
                sdf.format(date?.let { sdf.parse(it) } ?: Date()),
                "选择起始日期"
            ).also {
                // Calendar.MONTH is zero-based, so the dialog's month is lowered by one. For
                // example, month 3 becomes Calendar.MONTH 2, which is March.
                it.resultListener = { year, month, day ->
                    val c = Calendar.getInstance()
                    c.set(Calendar.YEAR, year)
                    c.set(Calendar.MONTH, month - 1)
                    c.set(Calendar.DAY_OF_MONTH, day)
                    tvContractStartDate.text = sdf.format(c.time)
                    tvContractEndDate.text.takeIf { datepick ->
                        datepick != null && !datepick.isBlank()
                    }?.apply {
                        // If an end date is already set and lies before the new start, the end
                        // date is pulled up to the start and a toast is shown. Re-formatting
                        // c.time drops its time of day, so a start equal to the end does not count
                        // as later.
                        val ya = tvContractEndDate.text.toString()
                        val da = ya.let { sdf.parse(it) }
                        if (da != null && da.before(sdf.parse(sdf.format(c.time)))) {
                            ToastUtils.showToast("起始日期不能晚于终止日期")
                            tvContractEndDate.text = tvContractStartDate.text
                        }
                    }
                }
            }.show(childFragmentManager, SelectDateDialog::class.java.simpleName)
        }
        // Today's date is the default start date. setupContractBaseInfo overwrites it when an
        // existing contract is loaded.
        tvContractStartDate.text = sdf.format(Date())

        tvContractEndDate.singleClick {
            val date = tvContractEndDate.text.toString().takeIf {
                !it.isBlank()
            } ?: financeContractDetail?.endDate
            SelectDateDialog.newInstance(
                "1970-01-01",
                "2050-12-31",
                sdf.format(date?.let { sdf.parse(it) } ?: Date()),
                "选择起始日期"
            ).also {
                // The same month shift applies here as in the start-date picker.
                it.resultListener = { year, month, day ->
                    val c = Calendar.getInstance()
                    c.set(Calendar.YEAR, year)
                    c.set(Calendar.MONTH, month - 1)
                    c.set(Calendar.DAY_OF_MONTH, day)
                    tvContractEndDate.text = sdf.format(c.time)
                    tvContractStartDate.text.takeIf { datepick ->
                        if (datepick.isNullOrBlank()) false else true
                    }?.apply {
                        // When a start date exists and lies after the chosen end date, the end
                        // field is reset to the start date. This keeps the start no later than the
                        // end.
                        val ya = tvContractStartDate.text.toString()
                        val da = ya.let { sdf.parse(it) }
                        if (da != null && da.after(c.time)) {
                            ToastUtils.showToast("起始日期不能晚于终止日期")
                            tvContractEndDate.text = tvContractStartDate.text
                        }
                    }
                }
            }.show(childFragmentManager, SelectDateDialog::class.java.simpleName)
        }

        tvContractPayType.singleClick {
            val popup = BottomActionPopupWindow(requireContext())
            val items = arrayListOf(
                "一次性付费",
                "阶段性付费",
                "风险收费"
            )
            popup.items = items
            // payType runs from 1 to 3 while popup rows start at 0. So payType 3 highlights row 2,
            // and a null or 0 payType highlights nothing.
            payType?.takeIf {
                it != 0
            }?.apply {
                popup.textColorsMap.add(
                    Pair(
                        this - 1,
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.cooperate_color_fachan_blue
                        )
                    )
                )
            }
            popup.setItemCheckedListener {
                // Row index maps back to payType as row + 1. Any other index leaves payType
                // unchanged.
                val ptype = when (it) {
                    0 -> 1
                    1 -> 2
                    2 -> 3
                    else -> payType
                }
                payType = ptype

                tvContractPayType.text = when (payType) {
                    1 -> "一次性付费"
                    2 -> "阶段性付费"
                    3 -> "风险收费"
                    else -> ""
                }

                // Choosing the third pay type always starts with risk mode 1. This makes the
                // fixed-amount row hidden until mode 2 is picked.
                if (ptype == 3) {
                    riskPayMode = 1
                    tvRiskAgentMode.text = "全风险代理"
                }

                updateRiskVisible()
            }
            popup.show(requireView())
        }

        tvRiskAgentMode.singleClick {
            val popup = BottomActionPopupWindow(requireContext())
            val items = arrayListOf(
                "全风险代理",
                "半风险代理"
            )
            popup.items = items

            // Same offset as the pay-type popup: riskPayMode 2 highlights row 1.
            riskPayMode?.takeIf {
                it != 0
            }?.apply {
                popup.textColorsMap.add(
                    Pair(
                        this - 1,
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.cooperate_color_fachan_blue
                        )
                    )
                )
            }

            popup.setItemCheckedListener {
                val ptype = when (it) {
                    0 -> 1
                    1 -> 2
                    else -> {
                        riskPayMode
                    }
                }
                riskPayMode = ptype

                tvRiskAgentMode.text = when (riskPayMode) {
                    1 -> "全风险代理"
                    2 -> "半风险代理"
                    else -> ""
                }

                updateRiskVisible()
            }
            popup.show(requireView())
        }

        // Looks up the child upload fragment by its class-name tag. A tap does nothing until that
        // fragment is attached.
        diftOptionFile.singleClick {
            val f =
                childFragmentManager.findFragmentByTag(FileUploadFragment::class.java.simpleName)
            if (f is FileUploadFragment) {
                f.showSelectFileUploadTypeDialog(true, true)
            }
        }

        // The project id argument, which may be null, goes to the upload fragment. The fragment is
        // tagged with its class name so that the click handler, createContractBean and
        // setupContractBaseInfo can find it again.
        val edit = arguments?.getString(PROJECT_ID)
        val editFragment = FileUploadFragment.newInstance(
            null,
            null,
            edit,
            31
        )
        childFragmentManager.beginTransaction()
            .add(R.id.fileUploadContainer, editFragment, FileUploadFragment::class.java.simpleName)
            .show(editFragment)
            .commitAllowingStateLoss()

        updateRiskVisible()
    }

    /**
     * Pre-fills the name and authorize party from the project. The project detail request runs
     * first, then the customer request for the same id. A missing argument becomes an empty id.
     */
    fun trySetupDefaultContractName() {

        val id = arguments?.getString(PROJECT_ID) ?: ""

        object : DisposableSubscriber<Pair<String, String?>?>() {
            override fun onStart() {
                super.onStart()
                showLoadingView(true)
            }

            override fun onNext(t: Pair<String, String?>?) {
                // An empty or missing project name leaves the field empty. Otherwise the name gets
                // the contract suffix, so a project named A becomes "A合同". A missing customer name
                // clears the authorize party.
                etContractName.setText(if (t?.first.isNullOrEmpty()) "" else "${t?.first}合同")
                etAuthorizeParty.setText(t?.second ?: "")
            }

            override fun onError(t: Throwable?) {
                showLoadingView(false)
            }

            override fun onComplete() {
                showLoadingView(false)
            }
        }.apply {
            compositeDisposable.add(this)
            NetRequestFactory.createCooperateProjectService().fetchProjectDetail(id)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(ApiRequestWrapFun())
                .flatMap { p ->
                    // project name plus the first customer's name, if any
                    var res: Pair<String, String?>? = null
                    // res is filled only by this inner subscriber's callbacks. On error it keeps
                    // the project name with no customer. Flowable.just below takes whatever res
                    // holds when subscribe returns.
                    NetRequestFactory.createCooperateProjectService()
                        .loadProjectCustomerInfo(id)
                        .retryWhen(RetryFilterFun())
                        .map(HttpBodyFun())
                        .map(ApiRequestWrapFun())
                        .subscribe({ info ->
                            res = Pair(
                                p.projectName ?: "",
                                info.customers?.takeIf { !it.isEmpty() }?.get(0)?.name
                            )
                        }, { e ->
                            e.printStackTrace()
                            res = Pair(p.projectName ?: "", null)
                        })
                        .apply {
                            // The inner subscription is also tracked so that onDestroy can dispose
                            // it.
                            compositeDisposable.add(this)
                        }
                    Flowable.just(res)
                }
                .compose(SchedulersTransformer())
                .subscribe(this)
        }
    }

    /**
     * Holds every subscription started here. onDestroy disposes them all at once.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.apply {
            dispose()
            clear()
        }
    }

    /**
     * Risk rows show only for payType 3. Percentage is shown for any risk mode, and the fixed
     * amount only for mode 2. Any other payType, including null, hides all three rows.
     */
    private fun updateRiskVisible() {
        when (payType) {
            3 -> {
                llRiskMode.visibility = View.VISIBLE
                when (riskPayMode) {
                    2 -> llRiskFixedAmount.visibility = View.VISIBLE
                    else -> llRiskFixedAmount.visibility = View.GONE
                }
                llRiskPercentage.visibility = View.VISIBLE
            }
            else -> {
                llRiskMode.visibility = View.GONE
                llRiskFixedAmount.visibility = View.GONE
                llRiskPercentage.visibility = View.GONE
            }
        }
    }

    /**
     * Set only by setupContractBaseInfo. When true, createContractBean sends the contract id and
     * the file add/delete lists instead of all upload ids.
     */
    private var editMode: Boolean = false
    /**
     * Edit-mode bookkeeping: the ids of files added during this edit, and the ids of files already
     * on the contract that were removed.
     */
    private var newFiles = arrayListOf<OptionFile>()
    private var deleteFiles = arrayListOf<OptionFile>()

    /**
     * The numbering rule the server should apply. It is used only while
     * hasChangeSerialNumberByUser is false.
     */
    var selectedAutoNumberRule: CaseNumberInfo? = null

    /**
     * Every date shown, parsed and compared here uses the yyyy-MM-dd pattern.
     */
    private val sdf by lazy { SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()) }

    internal var selectContractType: SingleItemBean? = null
    /**
     * payType 1 to 3 and riskPayMode 1 to 2 match the popup rows. Null means nothing has been
     * chosen yet.
     */
    internal var payType: Int? = null
    internal var riskPayMode: Int? = null

    /**
     * The text is cleared before the rule and flag are set. Clearing fires the serial-rule
     * TextWatcher, which drops the rule and sets the flag, so the assignments after it must come
     * last to win.
     */
    private fun setupSelectedContractNumber(it: CaseNumberInfo) {
        etContractSerialRule.text.clear()
        selectedAutoNumberRule = it
        etContractSerialRule.hint = "已选规则:" + it.content
        hasChangeSerialNumberByUser = false
    }

    /**
     * With no rules the picker icon is hidden but keeps its layout space, and the hint asks for
     * manual entry only.
     */
    private fun setupSerialNumberButton(numberRules: List<CaseNumberInfo>?) {
        if (numberRules.isNullOrEmpty()) {
            etContractSerialRule.hint = "请输入合同编号"
            iftContractSerialNumberRule.visibility = View.INVISIBLE
        } else {
            etContractSerialRule.hint = "请输入/选择合同编号"
            iftContractSerialNumberRule.visibility = View.VISIBLE
        }
    }

    /**
     * Fetches the law firm's numbering rules and selects the first one. An empty or null list
     * leaves the current choice as it is.
     */
    override fun tryAutoFillNumber() {
        ServiceFactory.create(FinanceService::class.java)
            .requestAutoNumberList(
                "4",
                SessionProvider.get().lawFirmId
            )
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribeWith(object : DisposableSubscriber<List<CaseNumberInfo>?>() {
                override fun onNext(t: List<CaseNumberInfo>?) {
                    t?.apply {
                        takeIf { list ->
                            list.isEmpty() == false
                        }?.get(0)?.apply {
                            setupSelectedContractNumber(this)
                        }
                    }
                }

                override fun onError(t: Throwable?) {
                    showError(t)
                }

                override fun onComplete() {

                }

            }).also { compositeDisposable.add(it) }
    }


    /**
     * A typed number must be non-blank. Otherwise a rule must have been picked, either in the
     * dialog or by tryAutoFillNumber.
     */
    fun isContractNumberValid(): Boolean {
        return if (hasChangeSerialNumberByUser) {
            !etContractSerialRule.text.isBlank()
        } else {
            selectedAutoNumberRule != null
        }
    }

    /**
     * The name must be non-blank. The authorize party only needs to be non-empty, so whitespace
     * passes there.
     */
    private fun checkContractValueValid() {
        val baseInfoValid = (!etContractName.text.isBlank() && !etAuthorizeParty.text.isEmpty())
        (activity as? CreateFinanceActivity)?.updateBaseInfoValid(baseInfoValid)
    }

    /**
     * False while a rule drives numbering. True after any change to the contract-number text.
     */
    private var hasChangeSerialNumberByUser = false

    /**
     * Disabled options are dropped, and the popup rows are built from the filtered list. So the
     * clicked index must be looked up in filteredT, not in t.
     */
    private fun showContractPopupWindow(t: List<SingleItemBean>) {
        BottomActionPopupWindow(requireContext()).apply {
            val items = arrayListOf<String>()
            val filteredT = ArrayList<SingleItemBean>()
            t.forEach {
                if (!it.isDisable) {
                    filteredT.add(it)
                    items.add(it.name)
                }
            }
            // The current type is matched by id and its row highlighted. If the type was filtered
            // out as disabled, no row is marked.
            filteredT.forEachIndexed { index, it ->
                if (it.id == selectContractType?.id) {
                    val checkIndex: Int = index
                    textColorsMap.add(
                        Pair(
                            checkIndex,
                            ContextCompat.getColor(context, R.color.cooperate_color_fachan_blue)
                        )
                    )
                }
            }
            setItems(items)
            setItemCheckedListener {
                selectContractType = filteredT[it]
                updateContractType()
            }
        }.show(this@EditContractFragment.llContractTypeContainer)
    }

    private fun updateContractType() {
        if (selectContractType == null) {
            tvContractType.text = ""
        } else {
            tvContractType.text = selectContractType?.name
        }
    }

    /**
     * Builds the bean from the current form. It returns null only when the risk percentage is
     * outside 0 to 100. For example, 120 shows a toast and returns null, while text that does not
     * parse simply gives a null rate.
     */
    fun createContractBean(): EditFinanceContractBean? {
        val bean = EditFinanceContractBean()
        if (editMode) {
            bean.contractId = financeContractDetail?.contractId
        }
        // Grouping commas from the amount formatter are stripped, so 1,234.50 is sent as 1234.50.
        // An empty field leaves amount unset.
        if (etContractAmount.text.length > 0) {
            bean.amount = etContractAmount.text.toString().replace(",", "")
        }
        bean.contractName = etContractName.text.toString()
        // Exactly one of contractNo or contractNoId is filled: the typed text, or the id of the
        // chosen rule.
        if (hasChangeSerialNumberByUser) {
            bean.contractNo = etContractSerialRule.text.toString()
        } else {
            selectedAutoNumberRule?.apply {
                bean.contractNoId = id
            }
        }
        bean.contractType = selectContractType?.name
        bean.contractTypeId = selectContractType?.id

        bean.customer = etAuthorizeParty.text.toString()
        bean.remark = etContractDesc.text.toString()
        bean.startDate = tvContractStartDate.text.toString()
        bean.endDate = tvContractEndDate.text.toString()
        bean.payType = payType

        // Risk fields are sent only for payType 3. Mode 1 sends just the rate, mode 2 adds the
        // fixed amount without commas, and other modes send neither.
        if (payType == 3) {
            bean.payMode = riskPayMode
            val payRateStr = etRiskPercentage.text.toString()
            val payRate = payRateStr.toDoubleOrNull()
            if (payRate != null && (payRate > 100 || payRate < 0)) {
                ToastUtils.showToast("请输入正确的风险代理比例")
                return null
            }
            when (riskPayMode) {
                1 -> bean.payRate = payRate
                2 -> {
                    bean.payRate = payRate
                    bean.payFixedAmount = etRiskFixedAmount.text.toString().replace(",", "").toDoubleOrNull()
                }
            }
        }

        // In edit mode only the changes are sent. In create mode the upload fragment's full id
        // list is sent. Files without an id are sent as empty strings.
        if (editMode) {
            bean.newFiles = ArrayList(newFiles.map {
                it.fileId ?: ""
            })
            bean.deleteFiles = ArrayList(deleteFiles.map {
                it.fileId ?: ""
            })
        } else {
            val f = childFragmentManager.findFragmentByTag(FileUploadFragment::class.java.simpleName)
            if (f is FileUploadFragment) {
                bean.newFiles = f.fileIds
            }
        }

        return bean
    }

    internal var financeContractDetail: FinanceContractDetail? = null
    /**
     * Filling the fields with setText fires their TextWatchers. Setting the contract number
     * therefore marks it as user-entered and clears any rule, so an edited contract keeps its
     * existing number as typed text.
     */
    fun setupContractBaseInfo(contract: FinanceContractDetail) {
        editMode = true
        financeContractDetail = contract
        payType = contract.payType
        riskPayMode = contract.payMode

        updateRiskVisible()

        etContractName.setText(contract.contractName)
        etAuthorizeParty.setText(contract.customer)
        etContractSerialRule.setText(contract.contractNo)
        etContractAmount.setText(contract.amount)
        val contractTypeId = contract.contractTypeId
        val contractType = contract.contractType
        // The type is rebuilt from id and name only when both are present. Otherwise any earlier
        // choice stays in place.
        if (contractTypeId != null && contractType != null) {
            selectContractType = SingleItemBean(contractTypeId, contractType)
            updateContractType()
        }
        tvContractStartDate.text = contract.startDate
        tvContractEndDate.text = contract.endDate
        tvContractPayType.text = contract.contractPayTypeString
        // Rate and fixed amount are filled for the risk modes that show them. A null rate becomes
        // an empty field.
        if (payType == 3) {
            tvRiskAgentMode.text = contract.riskAgentModeString
            when (riskPayMode) {
                1 -> {
                    etRiskPercentage.setText(contract.payRate?.toString() ?: "")
                }
                2 -> {
                    etRiskPercentage.setText(contract.payRate?.toString() ?: "")
                    etRiskFixedAmount.setText(contract.payFixedAmount ?: "")
                }
            }
        }
        etContractDesc.setText(contract.remark)

        // Everything below applies only once the upload fragment is attached. Without it the
        // contract's files are neither shown nor tracked.
        val f = childFragmentManager.findFragmentByTag(FileUploadFragment::class.java.simpleName)
        if (f is FileUploadFragment) {
            contract.apply {
                files?.apply {
                    f.updateFileBean(this)
                }
            }

            f.interceptDelete = true
            // A file added during this edit is removed from newFiles instead of being listed for
            // deletion. A file that was already on the contract goes to deleteFiles. Either way
            // the upload fragment is then told the delete succeeded.
            f.deleteInterceptor = {
                newFiles.indexOfFirst { file ->
                    file.fileId == it.fileId
                }.takeIf {
                    it != -1
                }?.apply {
                    newFiles.remove(it)
                } ?: run {
                    deleteFiles.add(it)
                }
                f.deleteFileSuccess(it)
            }

            f.linkIntercept = true
            // Linked files count as new in edit mode. Each one is recorded and then confirmed to
            // the upload fragment.
            f.linkInterceptor = {
                it.forEach { file ->
                    newFiles.add(file)
                    f.linkFileSuccess(file)
                }
            }

            // Each successful upload is recorded so that createContractBean sends it in newFiles.
            f.uploadSuccessCallback = {
                newFiles.add(it)
            }
        }
    }

    override fun subscribePresenter() {

    }

    override fun unsubscribePresenter() {

    }

    companion object {
        /**
         * Bundle key for the project id, read by initView and trySetupDefaultContractName.
         */
        private const val PROJECT_ID = "project_Id"

        /**
         * A null projectId is stored as is. trySetupDefaultContractName then requests with an
         * empty id, and the upload fragment receives null.
         */
        fun newInstance(projectId: String?): EditContractFragment {
            return EditContractFragment().apply {
                arguments = Bundle().apply {
                    putString(PROJECT_ID, projectId)
                }
            }
        }

    }
}
