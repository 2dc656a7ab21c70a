/*
 * Provides the income form used when creating or editing a finance record, turning user input into
 * an EditFinanceIncomeBean. initView wires each field and a child FileUploadFragment; selections
 * from dialogs and popups are kept in fields such as selectIncomeType, selectPayType,
 * selectIncomeCalendar and relatedInvoice. After each relevant change, checkIncomeValid reports
 * the form's completeness to a hosting CreateFinanceActivity. For editing, setupIncomeBaseInfo
 * must run after the views exist, because it fills them from a FinanceIncomeDetail and starts
 * tracking added and deleted files. The from_tool and from_finance_operate arguments switch on
 * project selection and a reduced layout respectively.
 */
package com.sysator.cicada.cooperate.activity.createfinance

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.NoSpecificPresenterFragment
import com.sysator.cicada.cooperate.activity.create.FileUploadFragment
import com.sysator.cicada.cooperate.activity.projectdetail.ProjectDetailInterceptor
import com.sysator.cicada.cooperate.activity.projectdetail.finance.ProjectFinanceFragment
import com.sysator.cicada.cooperate.dialog.SelectDateDialog
import com.sysator.cicada.cooperate.entity.EditFinanceIncomeBean
import com.sysator.cicada.cooperate.entity.FinanceIncomeDetail
import com.sysator.cicada.cooperate.entity.FinanceInvoice
import com.sysator.cicada.cooperate.entity.FinanceItem
import com.sysator.cicada.cooperate.entity.OptionFile
import com.sysator.cicada.cooperate.entity.getPayTypeName
import com.sysator.cicada.cooperate.net.ProjectRecordBean
import com.sysator.cicada.getKeyString
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.finance.single.SingleItemBean
import com.sysator.cicada.utils.StringUtils
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow
import io.reactivex.subscribers.DisposableSubscriber
import kotlinx.android.synthetic.main.fragment_coop_edit_finance_income_base_info.*
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Has no presenter of its own, so both presenter hooks stay empty; all state lives in the fields
 * below and in the bound views.
 */
class EditIncomeFragment  : NoSpecificPresenterFragment() {

    /**
     * Set only by setupIncomeBaseInfo; it makes createIncomeBean send incomeId and the file
     * differences instead of the upload fragment's full id list.
     */
    private var editMode = false
    private var incomeDetail : FinanceIncomeDetail? = null

    /**
     * In edit mode, these hold files added and removed during this session, filled by the
     * interceptors wired in setupIncomeBaseInfo.
     */
    private var newFiles = arrayListOf<OptionFile>()
    private var deleteFiles = arrayListOf<OptionFile>()

    /**
     * The invoices currently shown under llRelatedInvoice; it is replaced by updateRelatedInvoice
     * and emptied when the user edits the amount.
     */
    var relatedInvoice = arrayListOf<FinanceInvoice>()

    /**
     * Both flags are read once from arguments and default to false when no arguments were set.
     */
    private val fromTool by lazy {
        arguments?.getBoolean("from_tool") ?: false
    }

    private val fromFinanceOperate by lazy {
        arguments?.getBoolean(FROM_FINANCE_OPERATE) ?: false
    }

    /**
     * Overwritten in initView from the arguments, which may give null; in tool mode it changes
     * again when a project is picked.
     */
    var projectId : String? = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_coop_edit_finance_income_base_info
    }

    override fun subscribePresenter() {

    }

    override fun unsubscribePresenter() {

    }

    var relatedProject : ProjectRecordBean? = null

    /**
     * Must run before setupIncomeBaseInfo, because that method relies on the watchers and the
     * child FileUploadFragment set up here.
     */
    override fun initView() {
        projectId = arguments?.getString(PROJECT_ID)
        //收款类型
        tvIncomeTypeKey.text = getKeyString(getString(R.string.income_type_flag), false)
        llIncomeType.singleClick {
            fetchIncomeType()
        }
        //付款方
        etIncomeParty.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                checkIncomeValid()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        //收款金额
        tvIncomeAmountKey.text = getKeyString(getString(R.string.income_amount), false)
        etIncomeAmount.addAmountInputFilter()
        etIncomeAmount.addAmountFormatTextWatcher()
        etIncomeAmount.setDisablePasteActionMode()
        etIncomeAmount.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                checkIncomeValid()
                // The amount no longer matches the summed invoices after a manual edit, so the
                // invoice link is dropped, unless updateRelatedInvoice is the one writing the
                // amount.
                if(!changeByRelated){
                    clearRelatedInvoice()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        //支付方式
        tvIncomePayTypeKey.text = getKeyString(getString(R.string.pay_type_flag), false)
        llPayType.singleClick {
            showSelectPayTypeDialog()
        }
        //收款日期
        llIncomeDate.singleClick {
            // The dialog opens on the last chosen date, or on today if none was chosen. It is
            // limited to 1970-01-01 through 2050-12-31 and uses the yyyy-MM-dd text form.
            val todayCalendar = Calendar.getInstance()
            val selectYear = selectIncomeCalendar?.get(Calendar.YEAR) ?: todayCalendar.get(Calendar.YEAR)
            val selectMonth = selectIncomeCalendar?.get(Calendar.MONTH) ?: todayCalendar.get(Calendar.MONTH)
            val selectDay = selectIncomeCalendar?.get(Calendar.DAY_OF_MONTH) ?: todayCalendar.get(Calendar.DAY_OF_MONTH)

            todayCalendar.set(Calendar.YEAR, selectYear)
            todayCalendar.set(Calendar.MONTH, selectMonth)
            todayCalendar.set(Calendar.DAY_OF_MONTH, selectDay)
            val defTimeText = dateFormatter.format(todayCalendar.time)
            val minTime = "1970-01-01"
            val maxTime = "2050-12-31"
            val dialog = SelectDateDialog.newInstance(minTime, maxTime, defTimeText, "选择收款日期")
            // The dialog reports a 1-based month while Calendar months start at 0, so month 3
            // becomes Calendar.MONTH 2.
            dialog.resultListener = {year, month, day ->
                val calendar = Calendar.getInstance()
                calendar.set(Calendar.YEAR, year)
                calendar.set(Calendar.MONTH, month - 1)
                calendar.set(Calendar.DAY_OF_MONTH, day)
                selectIncomeCalendar = calendar
                updateIncomeDate()
            }
            dialog.show(childFragmentManager, SelectDateDialog::class.java.simpleName)
        }
        //收款对应发票
        llRelateToInvoice.singleClick {
            // In tool mode, invoices and files belong to a project, so both actions are blocked
            // with a prompt until a project is chosen.
            if(fromTool && (projectId.isNullOrBlank())){
                ToastUtils.showToast("请先选择项目")
                return@singleClick
            }
            // The ids of the invoices already linked are passed so the dialog can show them as
            // chosen; a null invoiceId is passed as an empty string.
            val dialog = ChooseInvoiceDialog.newInstance("选择发票", ProjectFinanceFragment.FinanceType.INVOICE,projectId?: "" , arrayListOf<String>().apply {
                addAll(relatedInvoice.map {
                    it.invoiceId ?: ""
                })
            })
            dialog.resultListener = {
                updateRelatedInvoice(it)
            }
            dialog.show(childFragmentManager, ChooseInvoiceDialog::class.java.simpleName)
        }
        //文件上传
        diftOptionFile.singleClick {
            if(fromTool && (projectId.isNullOrBlank())){
                ToastUtils.showToast("请先选择项目")
                return@singleClick
            }
            (childFragmentManager.findFragmentByTag(FileUploadFragment::class.java.simpleName) as? FileUploadFragment)?.showSelectFileUploadTypeDialog(true, true)
        }
        // The upload fragment is registered under its class simple name, and every later lookup in
        // this class uses that same tag.
        childFragmentManager.beginTransaction()
            .replace(R.id.optionFileContainer, FileUploadFragment.newInstance(null, null, arguments?.getString(PROJECT_ID), 34), FileUploadFragment::class.java.simpleName)
            .commitAllowingStateLoss()
        if(fromTool){
            llProject.visibility = View.VISIBLE
            dividerProject.visibility = View.VISIBLE
            tvStampRelateProjectTitle.text = getKeyString(getString(R.string.select_project_flag), false)
            tvStampRelateProject.singleClick {
                val dialog = SelectProjectToFinanceDialog.newInstance(relatedProject?.projectId)
                dialog.resultListener = {
                    ProjectDetailInterceptor.checkProjectUpdate(requireContext(), it.projectId){
                        relatedProject = it
                        projectId = it.projectId
                        (childFragmentManager.findFragmentByTag(FileUploadFragment::class.java.simpleName) as? FileUploadFragment)?.setupProjectId(projectId ?: "")
                        updateRelateProject()
                        checkIncomeValid()
                    }
                }
                dialog.show(childFragmentManager, SelectProjectToFinanceDialog::class.java.simpleName)
            }
        }else{
            llProject.visibility = View.GONE
            dividerProject.visibility = View.GONE
        }
    }

    /**
     * Does nothing when no invoices are linked, so amount typing does not redraw the list each
     * time.
     */
    private fun clearRelatedInvoice(){
        if(relatedInvoice.isNotEmpty()){
            relatedInvoice.clear()
            llRelatedInvoice.removeAllViews()
        }
    }

    internal fun updateRelateProject(){
        tvStampRelateProject.text = relatedProject?.projectName
    }

    /**
     * Rebuilds the invoice list from the dialog result and writes the summed amount into
     * etIncomeAmount. Every item must be a FinanceInvoice or the cast throws. A null amount counts
     * as 0, so amounts 100.00 and 50.5 give a total of 150.50.
     */
    internal fun updateRelatedInvoice(it: ArrayList<FinanceItem>){
        llRelatedInvoice.removeAllViews()
        relatedInvoice.clear()
        var totalAmount = BigDecimal("0")
        it.forEach {
            val invoice = it as FinanceInvoice
            val invoiceText = LayoutInflater.from(requireContext())
                .inflate(R.layout.item_selected_invoice, llRelatedInvoice, false) as TextView
            invoiceText.text = "${invoice.name} - ${StringUtils.formatAmount2String(invoice.amount)}元"
            totalAmount = totalAmount.add(BigDecimal(invoice.amount ?: "0"))
            llRelatedInvoice.addView(invoiceText)
            relatedInvoice.add(invoice)
        }
        // This flag is raised only around the setText call, so the amount watcher keeps the
        // invoices that were just linked.
        changeByRelated = true
        etIncomeAmount.setText(StringUtils.formatAmount2String(totalAmount.toString()))
        changeByRelated = false
    }

    internal var selectIncomeCalendar : Calendar? = null

    internal val dateFormatter by lazy {
        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    }

    /**
     * Shows a blank date when none has been chosen, so createIncomeBean then sends an empty
     * incomeTime.
     */
    internal fun updateIncomeDate(){
        if(selectIncomeCalendar == null){
            tvIncomeDate.text = ""
        }else{
            tvIncomeDate.text = dateFormatter.format(selectIncomeCalendar?.time ?: Date())
        }
    }

    private var changeByRelated = false

    /**
     * Builds the fixed pay type list. In the popup, the current choice is matched by id and drawn
     * in the highlight color; an id that is not in the list gets no highlight.
     */
    private fun showSelectPayTypeDialog(){
        val payTypeList = arrayListOf<SingleItemBean>(
            SingleItemBean("1", "转账"),
            SingleItemBean("2", "现金"),
            SingleItemBean("3", "支票"),
            SingleItemBean("4", "汇票"),
            SingleItemBean("5", "支付宝"),
            SingleItemBean("6", "微信"),
            SingleItemBean("7", "刷卡"),
            SingleItemBean("8", "其他")
        )
        val window = BottomActionPopupWindow(requireContext())
        window.items = ArrayList(payTypeList.map {
            it.name
        })
        if(selectPayType != null){
            val checkedPosition = payTypeList.indexOfFirst { it.id == selectPayType?.id }
            if(checkedPosition != -1 && checkedPosition < payTypeList.size){
                window.textColorsMap.add(Pair(checkedPosition,  ResourcesCompat.getColor(resources, R.color.cooperate_color_fachan_blue, requireContext().theme)))
            }
        }
        window.setItemCheckedListener{position ->
            selectPayType = payTypeList[position]
            updatePayType()
        }
        window.show(llPayType)
    }

    /**
     * Bank transfer details are shown only for id "1". In finance-operate mode the two dividers
     * switch with it, so exactly one of them is visible.
     */
    private fun updatePayType(){
        if(selectPayType == null){
            tvIncomePayType.text = ""
        }else{
            tvIncomePayType.text = selectPayType?.name
        }
        if(selectPayType?.id == "1"){
            llTransferInfo.visibility = View.VISIBLE
        }else{
            llTransferInfo.visibility = View.GONE
        }
        if(fromFinanceOperate){
            if(selectPayType?.id == "1"){
                dividerIncomeDate.visibility = View.VISIBLE
                dividerBankSerialNumber.visibility = View.GONE
            }else{
                dividerIncomeDate.visibility = View.GONE
                dividerBankSerialNumber.visibility = View.VISIBLE
            }
        }
        checkIncomeValid()
    }

    private var selectPayType : SingleItemBean? = null

    /**
     * Loads the income types from the server each time the row is tapped. The loading view is
     * hidden on both error and completion, and a null list opens no popup.
     */
    private fun fetchIncomeType(){
        ServiceFactory.create(ToolsService::class.java)
            .getFinanceOptionList("7")
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(object : DisposableSubscriber<List<SingleItemBean>?>(){
                override fun onStart() {
                    super.onStart()
                    showLoadingView(true)
                }

                override fun onError(t: Throwable?) {
                    showLoadingView(false)
                    ToastUtils.showToast("获取收款类型失败")
                }

                override fun onComplete() {
                    showLoadingView(false)
                }

                override fun onNext(t: List<SingleItemBean>?) {
                    t?.let {
                        showIncomePopupWindow(it)
                    }
                }

            })
    }

    /**
     * When the previously chosen type id is missing from the fetched list, a toast says it was
     * removed. The old choice is still passed to the dialog.
     */
    private fun showIncomePopupWindow(t : List<SingleItemBean>){
        if(!selectIncomeType?.id.isNullOrEmpty()){
            if(t.none{selectIncomeType?.id == it.id}){
                ToastUtils.showToast("原收款类型已被管理员删除，请选择其他收款类型")
            }
        }
        val dialog = SelectTypeDialog.newInstance("选择收款类型", (t.toCollection(ArrayList())), selectIncomeType)
        dialog.resultListener = {
            selectIncomeType = it
            updateIncomeType()
        }
        dialog.show(childFragmentManager, SelectTypeDialog::class.java.simpleName)
    }

    private var selectIncomeType: SingleItemBean? = null

    private fun updateIncomeType(){
        if(selectIncomeType == null){
            tvIncomeType.text = ""
        }else{
            tvIncomeType.text = selectIncomeType?.name
        }
        checkIncomeValid()
    }

    /**
     * The form counts as complete with an income type, a non-blank amount, a pay type and, in tool
     * mode, a project. The payer and the date are optional. The result is sent only when the host
     * is a CreateFinanceActivity.
     */
    internal fun checkIncomeValid(){
        var baseInfoValid = true
        if(selectIncomeType == null){
            baseInfoValid = false
        }
        if(etIncomeAmount.text.isBlank()){
            baseInfoValid = false
        }
        if(selectPayType == null){
            baseInfoValid = false
        }
        if(fromTool){
            if(projectId.isNullOrBlank()){
                baseInfoValid = false
            }
        }
        (activity as? CreateFinanceActivity)?.updateBaseInfoValid(baseInfoValid)
    }

    /**
     * Reads the current views and selections into a new bean, so it should be called only after
     * the views have been created.
     */
    fun createIncomeBean() : EditFinanceIncomeBean {
        return EditFinanceIncomeBean().apply {
            if(editMode){
                incomeId = incomeDetail?.incomeId
            }
            if(fromTool){
                this.projectId = this@EditIncomeFragment.projectId
            }
            incomeType = selectIncomeType?.name
            incomeTypeId = selectIncomeType?.id
            incomeName = etIncomeParty.text.toString()
            if(!etIncomeAmount.text.isBlank()){
                // Grouping commas are stripped, so "1,234.50" is sent as "1234.50".
                amount = etIncomeAmount.text.toString().replace(",", "")
            }
            payType = selectPayType?.id
            incomeTime = tvIncomeDate.text.toString()
            remark = etIncomeDesc.text.toString()
            // Finance-operate mode sends no file changes and sets executeStatus instead.
            // Otherwise, edit mode sends the added and deleted file ids (a null id becomes ""),
            // and create mode sends all ids held by the upload fragment.
            if(!fromFinanceOperate){
                if(editMode){
                    this.newFiles = ArrayList(this@EditIncomeFragment.newFiles.map {
                        it.fileId ?: ""
                    })
                    this.deleteFiles = ArrayList(this@EditIncomeFragment.deleteFiles.map {
                        it.fileId ?: ""
                    })
                }else{
                    val fileFragment = (childFragmentManager.findFragmentByTag(FileUploadFragment::class.java.simpleName) as? FileUploadFragment)
                    if(fileFragment != null){
                        this.newFiles = fileFragment.fileIds
                    }
                }
            }else{
                this.executeStatus = 2
            }
            // Invoices whose id is null or blank are left out of the list that is sent.
            this.invoices = relatedInvoice.mapNotNull {
                it.takeIf {
                    !it.invoiceId.isNullOrBlank()
                }?.invoiceId
            }.toCollection(ArrayList())
            this.bankName = etBankName.text.toString()
            this.bankAccount = etBankNo.text.toString()
            this.bankSn = etTransferSerialNumber.text.toString()
        }
    }

    /**
     * Switches to edit mode and fills every field from an existing record. payType must be an
     * integer string, or toInt throws. incomeTime must match yyyy-MM-dd, because
     * SimpleDateFormat.parse throws ParseException when it cannot parse the text.
     */
    fun setupIncomeBaseInfo(income : FinanceIncomeDetail){
        editMode = true
        incomeDetail = income
        val incomeTypeId = income.incomeTypeId
        val incomeType = income.incomeType
        if(incomeTypeId != null && incomeType != null){
            selectIncomeType = SingleItemBean(incomeTypeId, incomeType)
            updateIncomeType()
        }
        etBankName.setText(income.bankName)
        etBankNo.setText(income.bankAccount)
        etTransferSerialNumber.setText(income.bankSn)
        etIncomeParty.setText(income.incomeName)
        income.payType?.let {
            val payType = it.toInt()
            selectPayType = SingleItemBean(payType.toString(), getPayTypeName(payType))
            updatePayType()
        }
        income.incomeTime?.let { incomeTime ->
            val todayCalendar = Calendar.getInstance()
            val date = dateFormatter.parse(incomeTime)
            if(date != null){
                todayCalendar.time = date
                selectIncomeCalendar = todayCalendar
                updateIncomeDate()
            }
        }
        etIncomeDesc.setText(income.remark)

        val invoicesList = ArrayList<FinanceItem>().apply {
            income.invoices?.forEach {
                add(FinanceInvoice(it.amount, it.invoiceId, it.invoiceType))
            }
        }
        // The stored amount is written first. When invoices are linked, updateRelatedInvoice then
        // replaces it with their sum; the earlier write clears no invoices, because none are
        // linked yet.
        etIncomeAmount.setText(income.amount)
        if(invoicesList.isNotEmpty()){
            updateRelatedInvoice(invoicesList)
        }
        (childFragmentManager.findFragmentByTag(FileUploadFragment::class.java.simpleName) as? FileUploadFragment)?.apply {
            if(!fromFinanceOperate){
                income.files?.let {
                    updateFileBean(it)
                }
                interceptDelete = true
                deleteInterceptor = { bean ->
                    val index = newFiles.indexOfFirst{
                        it.fileId == bean.fileId
                    }
                    if(index != -1){
                        newFiles.remove(bean)
                    }else{
                        deleteFiles.add(bean)
                    }
                    deleteFileSuccess(bean)
                }
                linkIntercept = true
                linkInterceptor = {beans ->
                    beans.forEach {
                        newFiles.add(it)
                        linkFileSuccess(it)
                    }
                }

                uploadSuccessCallback = {file ->
                    newFiles.add(file)
                }
            }
        }

        // The reduced layout hides the remark and file sections and repeats updatePayType's
        // divider choice, because updatePayType does not run when the record has no pay type.
        if(fromFinanceOperate){
            arrayListOf<View>(
                tvContractDescTitle, etIncomeDesc, dividerOptionFile, tvOptionFileTitle, diftOptionFile, optionFileContainer
            ).forEach {
                it.visibility = View.GONE
            }
            if(selectPayType?.id == "1"){
                dividerIncomeDate.visibility = View.VISIBLE
                dividerBankSerialNumber.visibility = View.GONE
            }else{
                dividerIncomeDate.visibility = View.GONE
                dividerBankSerialNumber.visibility = View.VISIBLE
            }
        }
    }


    companion object{

        private const val PROJECT_ID = "project_id"
        private const val FROM_FINANCE_OPERATE = "from_finance_operate"

        /**
         * Stores the project id and both mode flags in arguments, so they survive fragment
         * recreation; they are read lazily, apart from the project id, which initView reads.
         */
        fun newInstance(projectId: String?, fromTool : Boolean = false, fromFinanceOperate: Boolean = false) : EditIncomeFragment{
            val bundle = Bundle().apply {
                putString(PROJECT_ID, projectId)
                putBoolean("from_tool", fromTool)
                putBoolean(FROM_FINANCE_OPERATE, fromFinanceOperate)
            }
            return EditIncomeFragment().apply {
                arguments = bundle
            }
        }


    }

}
