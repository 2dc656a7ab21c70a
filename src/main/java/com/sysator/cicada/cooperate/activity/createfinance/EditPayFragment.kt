/*
 * Collects one expense record (name, date, an optional project, a list of expense rows and
 * attached files) and reports whether it is complete to CreateFinanceActivity. Each row is an
 * inflated view whose tag holds an EditFinancePayItemDetail, and text watchers keep that object in
 * sync with what is typed. Every edit ends in checkPayValid, which passes a single flag to the
 * activity through updateBaseInfoValid. createPayBean reads the views and row tags into an
 * EditFinancePayBean. setupPayBaseInfo switches to edit mode and must run after initView, because
 * it needs the views and the child FileUploadFragment; from then on file changes are tracked as
 * two lists, newFiles and deleteFiles.
 */
package com.sysator.cicada.cooperate.activity.createfinance

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.widget.NestedScrollView
import com.sysator.cicada.R
import com.sysator.cicada.getKeyString
import com.sysator.cicada.base.mvp.NoSpecificPresenterFragment
import com.sysator.cicada.cooperate.activity.create.FileUploadFragment
import com.sysator.cicada.cooperate.entity.EditFinancePayBean
import com.sysator.cicada.cooperate.entity.EditFinancePayItemDetail
import com.sysator.cicada.cooperate.entity.ExpenditureDetail
import com.sysator.cicada.cooperate.entity.FinancePayDetail
import com.sysator.cicada.cooperate.entity.OptionFile
import com.sysator.cicada.cooperate.net.ProjectRecordBean
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.finance.single.SingleItemBean
import com.sysator.cicada.utils.StringUtils
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.iconfont.DrawIconFontTextView
import io.reactivex.subscribers.DisposableSubscriber
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import com.sysator.cicada.cooperate.activity.projectdetail.ProjectDetailInterceptor
import com.sysator.cicada.cooperate.dialog.SelectDateDialog
import java.util.Locale

/**
 * Code that reads the rows treats only views whose tag is an EditFinancePayItemDetail as expense
 * rows and skips any other view.
 */
class EditPayFragment : NoSpecificPresenterFragment() {

    companion object {

        /**
         * initView reads the same argument again through the literal "project_Id" when it creates
         * the upload fragment, so both spellings must change together.
         */
        private const val PROJECT_ID = "project_Id"

        fun newInstance(
            projectId: String?,
            fromTool: Boolean = false
        ): EditPayFragment {
            val bundle = Bundle()
            bundle.putString(PROJECT_ID, projectId)
            // Read lazily by fromTool. When true, the project picker is shown and a project
            // becomes required for the form to count as valid.
            bundle.putBoolean("from_tool", fromTool)
            return EditPayFragment().apply {
                arguments = bundle
            }
        }
    }

    /**
     * Set from the arguments in initView and replaced by relateProjectClick when a project is
     * picked. checkPayValid, createPayBean and the file button all read it.
     */
    var projectId: String? = ""

    var relatedProject: ProjectRecordBean? = null

    // 0: 首个明细不滚动；1: 回显数据中；2: 新增明细后滚动至新的选项
    private var status = 0

    /**
     * A missing bundle or key yields false, so the fragment then behaves as the non-tool form.
     */
    private val fromTool: Boolean by lazy {
        arguments?.getBoolean("from_tool") ?: false
    }

    // 新增文件
    private var newFiles: ArrayList<OptionFile> = ArrayList()

    // 被删除文件
    private var deleteFiles: ArrayList<OptionFile> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.fragment_coop_edit_finance_pay_base_info
    }

    override fun initView() {
        projectId = arguments?.getString(PROJECT_ID)
        requireView().findViewById<TextView>(R.id.tvPayNameKey).text =
            getKeyString(getString(R.string.pay_name_flag), false)
        requireView().findViewById<EditText>(R.id.etPayName).addTextChangedListener(object :
            android.text.TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Validation reruns on every edit, so clearing the name reports the form invalid at
            // once.
            override fun afterTextChanged(s: Editable?) {
                checkPayValid()
            }

        })
        requireView().findViewById<TextView>(R.id.tvPayDateKey).text =
            getKeyString(getString(R.string.pay_time_flag), false)

        // payDateClick writes the picked date into selectPayCalendar and then calls updatePayDate.
        requireView().findViewById<LinearLayout>(R.id.llPayDate).singleClick(payDateClick(this))


        // Starts with one empty row. status is still 0 here, so this call only moves status to 2
        // and does not scroll.
        addPayDetail()

        requireView().findViewById<DrawIconFontTextView>(R.id.diftOptionFile).singleClick {
            // In tool mode files belong to a project, so attaching files is blocked until a
            // project is chosen.
            if (fromTool && projectId.isNullOrBlank()) {
                ToastUtils.showToast("请先选择项目")
                return@singleClick
            }
            // The lookup uses the class-name tag given when the fragment is added below. If no
            // fragment is found, the click does nothing.
            childFragmentManager.findFragmentByTag(FileUploadFragment::class.java.simpleName)?.let {
                if (it is FileUploadFragment) {
                    it.showSelectFileUploadTypeDialog(true, true)
                }
            }
        }

        // Files start empty and are filled later by setupPayBaseInfo in edit mode.
        // commitAllowingStateLoss avoids the exception a plain commit throws after the state has
        // been saved.
        childFragmentManager.beginTransaction().replace(
            R.id.selectFileContainer, FileUploadFragment.newInstance(
                files = null, projectId = arguments?.getString("project_Id"),
                uploadType = 35
            ), FileUploadFragment::class.java.simpleName
        ).commitAllowingStateLoss()

        if (fromTool) {
            requireView().findViewById<LinearLayout>(R.id.llProject).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.dividerProject).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvStampRelateProjectTitle).text =
                getKeyString(getString(R.string.select_project_flag), false)
            requireView().findViewById<TextView>(R.id.tvStampRelateProject)
                .singleClick(relateProjectClick(this))
        } else {
            requireView().findViewById<LinearLayout>(R.id.llProject).visibility = View.GONE
            requireView().findViewById<View>(R.id.dividerProject).visibility = View.GONE
        }
    }

    /**
     * A null relatedProject sets null text on the label.
     */
    internal fun updateRelateProject() {
        requireView().findViewById<TextView>(R.id.tvStampRelateProject).text = relatedProject?.projectName
    }

    /**
     * Inflates one row, binds a detail object and its listeners, adds the row to the container and
     * revalidates. With info given (edit prefill), the type, type id, amount and remark are copied
     * into the row's own object and then shown in its views.
     */
    private fun addPayDetail(info: ExpenditureDetail? = null) {
        // 增加布局
        val childView = LayoutInflater.from(requireContext()).inflate(
            R.layout.item_coop_finance_detail_info,
            requireView().findViewById<LinearLayoutCompat>(R.id.llPayDetailContainer),
            false
        )
        childView.findViewById<TextView>(R.id.tvPayTypeKey).text =
            getKeyString(getString(R.string.pay_type), false)
        childView.findViewById<TextView>(R.id.tvPayAmountKey).text =
            getKeyString(getString(R.string.pay_amount_flag), false)

        // A new object is made for each row instead of reusing info, so edits change only this
        // row's copy.
        val info1 = EditFinancePayItemDetail()
        if (info != null) {
            info1.amount = info.amount
            info1.expenditureType = info.expenditureType
            info1.expenditureTypeId = info.expenditureTypeId
            info1.remark = info.remark
        }
        // The tag is the only link from the view back to its data. Validation, the type picker and
        // createPayBean all read it.
        childView.tag = info1

        val title = childView.findViewById<TextView>(R.id.diftDetailTitle)
        // A provisional number from the current count. updatePayDetailTitle renumbers every row
        // once this view has been added.
        title.text = "支出明细${
            requireView().findViewById<LinearLayoutCompat>(R.id.llPayDetailContainer).childCount + 1
        }"
        // Any row's add button appends an empty row at the end. Only the last row shows this
        // button anyway.
        childView.findViewById<DrawIconFontTextView>(R.id.iftAdd).singleClick {
            addPayDetail()
        }
        childView.findViewById<DrawIconFontTextView>(R.id.iftDelete)
            .singleClick(deletePayDetailClick(this, title, childView))

        val type = childView.findViewById<LinearLayout>(R.id.llPayDetailType)
        type.singleClick {
            loadPayType(childView)
        }

        val etAmount = childView.findViewById<EditText>(R.id.etPayAmount)
        etAmount.addAmountInputFilter()
        etAmount.addAmountFormatTextWatcher()

        etAmount.setDisablePasteActionMode()

        etAmount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Blank input stores "0.0" rather than null. Grouping commas are stripped, so
                // "1,200.50" is stored as "1200.50".
                info1.amount = if (s.isNullOrBlank()) {
                    "0.0"
                } else {
                    s.toString().replace(",", "")
                }
                updateTotalAmount()
            }
        })

        val etDesc = childView.findViewById<EditText>(R.id.etPayDetailDesc)
        etDesc.addTextChangedListener(descTextWatcher(info1))

        // 更新布局，并且添加到主界面
        if (info != null) {
            // Shows the prefilled type name. This runs before the view is added, so its validity
            // check does not yet see this row.
            updateChildPayType(childView)
            // Setting this text fires the amount watcher above, which stores the amount again
            // without commas and refreshes the total.
            etAmount.setText(StringUtils.formatAmount2String(info.amount))
            etDesc.setText(info.remark)
        }
        requireView().findViewById<LinearLayoutCompat>(R.id.llPayDetailContainer).addView(childView)
        checkPayValid()
        // Renumbering after the add keeps the titles in order and moves the add button to the new
        // last row.
        updatePayDetailTitle()

        // status 0 to 2 on the first add, with no scroll. While status is 2, every later add
        // scrolls. setupPayBaseInfo holds 1 during prefill, so those rows neither scroll nor
        // change status, and it resets status to 0 afterwards.
        if (status == 0) {
            status = 2
        } else if (status == 2) {
            // 新建子项选项滚动至新的选项
            requireView().findViewById<LinearLayoutCompat>(R.id.llPayDetailContainer).post {
                // Posted so the new row has been laid out before its position is computed.
                val activity = requireActivity()

                if (activity is CreateFinanceActivity) {
                    val scrollView = activity.findViewById<NestedScrollView>(R.id.sv)

                    // Counts each earlier row as dip2Px(320) tall. With 3 rows the target is the
                    // container top plus 2 * dip2Px(320).
                    val position =
                        requireView().findViewById<LinearLayoutCompat>(R.id.llPayDetailContainer).top + WindowUtils.dip2Px(320f) * (requireView().findViewById<LinearLayoutCompat>(
                            R.id.llPayDetailContainer
                        ).childCount - 1)

                    // A second post places the scroll on the scroll view's own queue, after the
                    // current layout pass.
                    scrollView.post(scrollRunnable(scrollView, position))
                }
            }
        }
    }

    /**
     * Sets titles 1..n in container order and shows the add button only on the last row. For
     * example, after row 2 of 3 is deleted, the old row 3 becomes 支出明细2 and keeps its add button.
     */
    internal fun updatePayDetailTitle() {
        val container = requireView().findViewById<LinearLayoutCompat>(R.id.llPayDetailContainer)
        val childCount = container.childCount
        for (index in 0 until childCount) {
            container.getChildAt(index).findViewById<TextView>(R.id.diftDetailTitle).text =
                "支出明细${index + 1}"
            container.getChildAt(0).findViewById<DrawIconFontTextView>(R.id.iftDelete).visibility =
                View.VISIBLE
            // 只有最后一项显示添加按钮
            container.getChildAt(index).findViewById<DrawIconFontTextView>(R.id.iftAdd).visibility =
                if (index == childCount - 1) View.VISIBLE else View.GONE
        }
        // 只剩一项时不可删除
        if (childCount == 1) {
            // With a single row left, its delete button is hidden so the list never becomes empty
            // through the UI.
            container.getChildAt(0).findViewById<DrawIconFontTextView>(R.id.iftDelete).visibility =
                View.GONE
        }
    }

    /**
     * Filled by the first successful fetch and reused for every later row. After a failed fetch or
     * a null result it stays null, so the next tap fetches again.
     */
    private var payTypes: ArrayList<SingleItemBean>? = null

    private fun loadPayType(containerView: View) {
        if (payTypes != null) {
            showPayPopupWindow(payTypes!!, containerView)
            return
        }
        // retryWhen resubscribes according to RetryFilterFun, and HttpBodyFun turns each response
        // into the list handed to onNext.
        ServiceFactory.create(ToolsService::class.java).getFinanceOptionList("8")
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(object : DisposableSubscriber<List<SingleItemBean>>() {

                override fun onStart() {
                    super.onStart()
                    // Loading is shown here and hidden only in onError or onComplete.
                    showLoadingView(true)
                }

                override fun onNext(t: List<SingleItemBean>?) {
                    t?.let {
                        // Cache a copy, then open the picker for the row that started the load.
                        payTypes = ArrayList(it)
                        showPayPopupWindow(it, containerView)
                    }

                }

                override fun onError(t: Throwable?) {
                    showLoadingView(false)
                    ToastUtils.showToast("获取支出类型失败")
                }

                override fun onComplete() {
                    showLoadingView(false)
                }

            })
    }

    private fun showPayPopupWindow(list: List<SingleItemBean>, containerView: View) {
        val dataBean = containerView.tag
        var curSelect: SingleItemBean? = null
        if (dataBean is EditFinancePayItemDetail) {
            // Rebuilds the row's current choice, turning a missing id or name into an empty
            // string.
            curSelect = SingleItemBean(
                dataBean.expenditureTypeId ?: "",
                dataBean.expenditureType ?: ""
            )
        }

        // 如果编辑回显数据，原数据已被管理员删除
        if (curSelect != null && curSelect.id.isNotEmpty() && !list.any { it.id == curSelect?.id }) {
            // Fires only when the row has an id that is absent from the list, such as a prefilled
            // type that has since been removed. The picker still opens afterwards.
            ToastUtils.showToast(
                "原支出类型已被管理员删除，请选择其他支出类型"
            )
        }

        val dialog = SelectTypeDialog.newInstance("选择支出类型", ArrayList(list), curSelect)
        // Writes the picked id and name into the row's tag, then refreshes the row's label and the
        // validity.
        dialog.resultListener = {
            val dataBean = containerView.tag
            if (dataBean is EditFinancePayItemDetail) {
                dataBean.expenditureTypeId = it.id
                dataBean.expenditureType = it.name
            }
            updateChildPayType(containerView)
        }
        dialog.show(childFragmentManager, SelectTypeDialog::class.java.simpleName)
    }

    private fun updateChildPayType(containerView: View) {
        val tvType = containerView.findViewById<TextView>(R.id.tvPayDetailType)
        (containerView.tag as? EditFinancePayItemDetail)?.let {
            tvType.text = it.expenditureType
        }

        checkPayValid()
    }

    /**
     * Shared by updatePayDate and setupPayBaseInfo, so prefilled dates must be yyyy-MM-dd; parse
     * throws ParseException on text it cannot read.
     */
    private val dateFormatter: SimpleDateFormat by lazy { SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()) }

    /**
     * Null until a date is picked or prefilled, and checkPayValid treats null as invalid.
     */
    var selectPayCalendar: Calendar? = null

    internal fun updatePayDate() {
        requireView().findViewById<TextView>(R.id.tvPayDate).text =
            if (selectPayCalendar == null) {
                ""
            } else {
                dateFormatter.format(selectPayCalendar!!.time)
            }
        checkPayValid()
    }

    /**
     * Totals the visible amount texts, not the stored detail amounts, using BigDecimal so the sum
     * avoids floating-point rounding. For example, "1,200.50" and "30" give 1230.50.
     */
    internal fun updateTotalAmount() {
        // 更新总金额并更新状态
        var totalAmountFloat = BigDecimal(0.0)
        for (index in 0 until requireView().findViewById<LinearLayoutCompat>(R.id.llPayDetailContainer).childCount) {
            val amount = requireView().findViewById<LinearLayoutCompat>(R.id.llPayDetailContainer).getChildAt(index)
                .findViewById<EditText>(R.id.etPayAmount).text
            if (!amount.isNullOrBlank()) {
                // Text that is not a number yet, such as "1..", adds nothing.
                amount.toString().replace(",", "").toBigDecimalOrNull()?.let {
                    totalAmountFloat = it.add(totalAmountFloat)
                }
            }
        }
        // ",##0.00" groups thousands and keeps two decimals, so 1230.50 is shown as "1,230.50" and
        // an empty list as "0.00".
        requireView().findViewById<TextView>(R.id.etTotalPayAmount).text =
            DecimalFormat(",##0.00").format(totalAmountFloat)

        // 更新金额后检查信息是否合理
        checkPayValid()
    }

    /**
     * Holds the project rule first. The checks below return false at the first failure, in this
     * order: name, total text, date, then each row's type id and amount. Only when all of them
     * pass is the project rule reported.
     */
    internal fun checkPayValid() {
        // 非工具不要求关联项目
        var valid = !fromTool || !projectId.isNullOrBlank()

        if (requireView().findViewById<EditText>(R.id.etPayName).text.isBlank()) {
            notifyActivityNotValid(false)
            return
        }

        if (requireView().findViewById<TextView>(R.id.etTotalPayAmount).text.isBlank()) {
            notifyActivityNotValid(false)
            return
        }

        if (selectPayCalendar == null) {
            notifyActivityNotValid(false)
            return
        }

        if (requireView().findViewById<LinearLayoutCompat>(R.id.llPayDetailContainer).childCount > 0) {
            for (index in 0 until requireView().findViewById<LinearLayoutCompat>(R.id.llPayDetailContainer).childCount) {
                val v = requireView().findViewById<LinearLayoutCompat>(R.id.llPayDetailContainer).getChildAt(index)
                if (v.tag is EditFinancePayItemDetail) {
                    val info = v.tag as EditFinancePayItemDetail
                    if (info.expenditureTypeId.isNullOrBlank()) {
                        notifyActivityNotValid(false)
                        return
                    }

                    if (info.amount == null) {
                        notifyActivityNotValid(false)
                        return
                    }
                }
            }
        }

        notifyActivityNotValid(valid)
    }

    /**
     * Passes the given flag, true or false, to CreateFinanceActivity. When the fragment is
     * detached or hosted by any other activity, the flag is dropped.
     */
    private fun notifyActivityNotValid(valid: Boolean) {
        activity?.let {
            if (it is CreateFinanceActivity) {
                it.updateBaseInfoValid(valid)
            }
        }
    }

    fun createPayBean(): EditFinancePayBean {
        val bean = EditFinancePayBean()
        if (editMode) {
            // The record id is set only after setupPayBaseInfo has run; otherwise it keeps
            // EditFinancePayBean's default.
            bean.expenditureId = payDetail?.expenditureId
        }
        if (fromTool) {
            // The project id is sent only in tool mode.
            bean.projectId = projectId
        }
        bean.expenditureName = requireView().findViewById<EditText>(R.id.etPayName).text.toString()
        if (!requireView().findViewById<TextView>(R.id.etTotalPayAmount).text.isBlank()) {
            // The total is sent without grouping commas, so "1,230.50" becomes "1230.50".
            bean.amount = (
                requireView().findViewById<TextView>(R.id.etTotalPayAmount).text.toString().replace(",", "")
            )
        }

        // The date is sent as the displayed yyyy-MM-dd text, which is empty when no date was
        // chosen.
        bean.expenditureDate = requireView().findViewById<TextView>(R.id.tvPayDate).text.toString()

        bean.expenditureDetail = ArrayList()
        for (index in 0 until requireView().findViewById<LinearLayoutCompat>(R.id.llPayDetailContainer).childCount) {
            val v = requireView().findViewById<LinearLayoutCompat>(R.id.llPayDetailContainer).getChildAt(index)
            if (v.tag is EditFinancePayItemDetail) {
                // The row tag objects themselves are added, so the bean shares them with the live
                // rows.
                bean.expenditureDetail?.add(v.tag as EditFinancePayItemDetail)
            }
        }

        if (editMode) {
            // In edit mode only the changes since the prefill are sent, with null file ids mapped
            // to empty strings. In create mode every id comes from the upload fragment.
            bean.newFiles = ArrayList(newFiles.map { it.fileId ?: "" })
            bean.deleteFiles = ArrayList(deleteFiles.map { it.fileId ?: "" })
        } else {
            childFragmentManager.findFragmentByTag(FileUploadFragment::class.java.simpleName)
                ?.let {
                    if (it is FileUploadFragment) {
                        bean.newFiles = it.getFileIds()
                    }
                }
        }
        return bean
    }

    // 是否为编辑模式
    private var editMode = false
    private var payDetail: FinancePayDetail? = null

    // 为编辑基础数据赋值
    fun setupPayBaseInfo(info: FinancePayDetail) {
        // Must run after initView, since it reads the views and looks up the upload fragment by
        // tag.
        editMode = true
        payDetail = info

        requireView().findViewById<EditText>(R.id.etPayName).setText(info.expenditureName)

        info.expenditureDate?.let { date ->
            val calendar = Calendar.getInstance()
            // A date that fails to parse as yyyy-MM-dd throws ParseException, so the steps after
            // it do not run.
            dateFormatter.parse(date)?.let {
                calendar.time = it
                selectPayCalendar = calendar
                updatePayDate()
            }
        }

        status = 1
        info.expenditureDetail?.let {
            // Removes the default empty row before rebuilding one row per stored detail. A null
            // detail list keeps the existing rows.
            requireView().findViewById<LinearLayoutCompat>(R.id.llPayDetailContainer).removeAllViews()
            it.forEach { info ->
                addPayDetail(info)
            }
        }
        // Recomputed once after the prefill so the total matches the restored rows.
        updateTotalAmount()
        status = 0

        childFragmentManager.findFragmentByTag(FileUploadFragment::class.java.simpleName)?.let {
            if (it is FileUploadFragment) {
                info.files?.let { files -> it.updateFileBean(files) }

                // Deletes go through this interceptor. A file added in this session is dropped
                // from newFiles, while a file from the saved record is added to deleteFiles;
                // deleteFileSuccess then updates the shown list.
                it.interceptDelete = true
                it.deleteInterceptor = { info ->
                    val index = newFiles.indexOfFirst { file -> file.fileId == info.fileId }
                    if (index != -1) {
                        newFiles.remove(info)
                    } else {
                        deleteFiles.add(info)
                    }
                    it.deleteFileSuccess(info)
                }

                it.linkIntercept = true
                // Each linked file is recorded as new before its link is confirmed.
                it.linkInterceptor = { list ->
                    list.forEach { option ->
                        newFiles.add(option)
                        it.linkFileSuccess(option)
                    }
                }

                // Uploads completed after the prefill are collected so createPayBean can send them
                // as new files.
                it.uploadSuccessCallback = { option ->
                    newFiles.add(option)
                }
            }
        }
    }

    /**
     * No presenter is attached, so both hooks are empty.
     */
    override fun subscribePresenter() {

    }

    override fun unsubscribePresenter() {

    }
}

/** Pay date: a date picker (1970 to 2050) starting at the chosen date or today. */
internal fun payDateClick(fragment: EditPayFragment): (View) -> Unit = {
    val calendar = fragment.selectPayCalendar ?: Calendar.getInstance()
    val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
    SelectDateDialog.newInstance("1970-01-01", "2050-12-31", today, "选择支出时间").apply {
        // The dialog gives a 1-based month and Calendar uses 0-based months, hence month - 1;
        // month 3 becomes index 2. The time of day stays at the current time.
        resultListener = { year, month, day ->
            fragment.selectPayCalendar = Calendar.getInstance().apply { set(year, month - 1, day) }
            fragment.updatePayDate()
        }
    }.show(fragment.childFragmentManager, SelectDateDialog::class.java.simpleName)
}

/** Tool mode: pick the project the expense belongs to; the upload fragment follows it. */
internal fun relateProjectClick(fragment: EditPayFragment): (View) -> Unit = {
    val dialog = SelectProjectToFinanceDialog.newInstance(fragment.relatedProject?.projectId)
    dialog.resultListener = { project ->
        ProjectDetailInterceptor.checkProjectUpdate(fragment.requireContext(), project.projectId) {
            // Runs only if checkProjectUpdate invokes this callback. The project, projectId, the
            // upload fragment's project and the label then change together before the form is
            // revalidated.
            fragment.relatedProject = project
            fragment.projectId = project.projectId
            (fragment.childFragmentManager.findFragmentByTag(FileUploadFragment::class.java.simpleName) as? FileUploadFragment)
                ?.setupProjectId(project.projectId)
            fragment.updateRelateProject()
            fragment.checkPayValid()
        }
    }
    dialog.show(fragment.childFragmentManager, SelectProjectToFinanceDialog::class.java.simpleName)
}

/** Removes one expense row, then renumbers the rows and recomputes the total. */
internal fun deletePayDetailClick(fragment: EditPayFragment, title: TextView, childView: View): (View) -> Unit = {
    fragment.requireView().findViewById<LinearLayoutCompat>(R.id.llPayDetailContainer).removeView(childView)
    fragment.updatePayDetailTitle()
    fragment.updateTotalAmount()
    fragment.checkPayValid()
}

/** Keeps the row's description in its EditFinancePayItemDetail. */
internal fun descTextWatcher(info: EditFinancePayItemDetail) = object : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    // Null text is stored as null, and empty text as an empty string.
    override fun afterTextChanged(s: Editable?) {
        info.remark = s?.toString()
    }
}

/**
 * Scrolls vertically only; the x offset stays 0.
 */
internal fun scrollRunnable(scrollView: NestedScrollView, position: Int) = Runnable { scrollView.smoothScrollTo(0, position) }
