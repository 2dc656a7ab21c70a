/*
 * Collects the base information of a finance stamp record (type, count, user, serial number, date,
 * remark, related project and attached files) and turns it into an EditFinanceStampBean. initView
 * wires every picker. Each choice updates a field and its label, then checkStampValid reports
 * whether the required fields are filled to a hosting CreateFinanceActivity. The serial number
 * comes either from typed text or from an auto-number rule, tracked by two flags. Calling
 * setupStampBaseInfo after the views exist switches to edit mode, where file additions and
 * deletions are tracked as diffs instead of sending the full file list.
 */
package com.sysator.cicada.cooperate.activity.createfinance

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.NoSpecificPresenterFragment
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.cooperate.activity.create.ChooseProjectSerialRuleDialog
import com.sysator.cicada.cooperate.activity.create.FileUploadFragment
import com.sysator.cicada.cooperate.activity.projectdetail.ProjectDetailInterceptor
import com.sysator.cicada.cooperate.activity.selectmember.SelectMemberDialog
import com.sysator.cicada.cooperate.dialog.SelectDateDialog
import com.sysator.cicada.cooperate.entity.EditFinanceStampBean
import com.sysator.cicada.cooperate.entity.FinanceStampDetail
import com.sysator.cicada.cooperate.entity.OptionFile
import com.sysator.cicada.cooperate.net.ProjectRecordBean
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.getKeyString
import com.sysator.cicada.member.Params
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.approval.create.CaseNumberInfo
import com.sysator.cicada.tools.finance.FinanceService
import com.sysator.cicada.tools.finance.single.SingleItemBean
import com.sysator.cicada.utils.ToastUtils
import io.reactivex.subscribers.DisposableSubscriber
import kotlinx.android.synthetic.main.fragment_coop_edit_finance_stamp_base_info.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.collections.ArrayList

/**
 * tryAutoFillNumber is the AutoNumberDelegate entry point, and it is also called here after a
 * stamp type is chosen.
 */
class EditStampFragment : NoSpecificPresenterFragment(), AutoNumberDelegate {

    /**
     * Must match the literal key that newInstance writes.
     */
    private val PROJECT_ID = "project_id"

    /**
     * Starts from the arguments and is replaced when a related project is picked in tool mode; it
     * is put into the bean only when fromTool is true.
     */
    var projectId: String? = ""

    var selectStampType: SingleItemBean? = null

    private var stampDetail: FinanceStampDetail? = null

    var stampUser: MemberBean? = null

    /**
     * Null means no date is picked, so tvStampDate stays blank and createStampBean sends an empty
     * sealDate.
     */
    var selectStampCalendar: Calendar? = null

    private val dateFormatter: SimpleDateFormat by lazy {
        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    }

    /**
     * The rule whose id is sent as sealNoId; it is cleared whenever the serial text changes or a
     * new stamp type is picked.
     */
    var selectedAutoNumberRule: CaseNumberInfo? = null

    /**
     * Set once a rule is picked from the rule dialog and never reset here; after that,
     * tryAutoFillNumber stops fetching rules.
     */
    var hasSetSerialNumberByUser = false

    /**
     * Set by the serial-number text watcher; true means typed text takes priority over
     * selectedAutoNumberRule in createStampBean.
     */
    var hasChangeSerialNumberByUser = false

    private val fromTool by lazy {
        arguments?.getBoolean("from_tool") ?: false
    }

    var relatedProject: ProjectRecordBean? = null

    /**
     * Only used in edit mode: files added during this edit, sent as ids.
     */
    private var newFiles = ArrayList<OptionFile>()

    /**
     * Only used in edit mode: files that existed before and were removed during this edit.
     */
    private var deleteFiles = ArrayList<OptionFile>()

    /**
     * Becomes true in setupStampBaseInfo and makes createStampBean send sealId and the file diffs.
     */
    private var editMode = false

    override fun initView() {
        projectId = arguments?.getString(PROJECT_ID)

        tvStampTypeTitle.text = getString(R.string.stamp_type_flag).getKeyString(false)
        tvStampCountKey.text = getString(R.string.stamp_count_flag).getKeyString(false)
        tvStampPersonKey.text = getString(R.string.stamp_person_flag).getKeyString(false)
        llStampType.singleClick {
            fetchStampType()
        }

        llStampUser.singleClick {
            // In tool mode the member dialog receives projectId, so a project must be chosen
            // first.
            if (fromTool && (projectId.isNullOrEmpty() || projectId!!.isBlank())) {
                ToastUtils.showToast("请先选择项目")
                return@singleClick
            }
            // Pre-selects the current stamp user, if any, in the dialog.
            val defaultSelected = ArrayList<MemberBean>().apply {
                stampUser?.let {
                    add(it)
                }
            }
            val params =
                Params(projectId ?: "", "", "选择用章人", 9, true, defaultSelected, true, false, false, false)
            val dialog = SelectMemberDialog.newInstance(0, params)
            dialog.setResultListener { selected, _ ->
                if (!selected.isNullOrEmpty()) {
                    stampUser = selected[0]
                    updateStampUser()
                }
            }
            dialog.show(childFragmentManager, SelectMemberDialog::class.java.simpleName)
        }

        iftSelectSerialNumber.singleClick {
            if (selectStampType == null) {
                ToastUtils.showToast("请选择用章类型")
                return@singleClick
            }
            // The current rule is passed as the preselection only while the number has not been
            // typed by hand.
            val dialog = ChooseProjectSerialRuleDialog.newInstance(
                selectStampType?.id ?: return@singleClick,
                SessionProvider.get().lawFirmId,
                if (hasChangeSerialNumberByUser) null else selectedAutoNumberRule
            )
            dialog.setResultListener {
                setupSelectedStampNumber(it)
                hasSetSerialNumberByUser = true
            }
            dialog.show(childFragmentManager, ChooseProjectSerialRuleDialog::class.java.simpleName)
        }

        etStampSerialNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            // Fires for programmatic edits as well as typing, so any text change marks the number
            // as manual, drops the rule and restores the default hint.
            override fun afterTextChanged(s: Editable?) {
                hasChangeSerialNumberByUser = true
                selectedAutoNumberRule = null
                etStampSerialNumber.hint = getString(R.string.please_select_serial_number_rule_stamp)
            }

        })

        etStampCount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                checkStampValid()
            }

        })

        llStampDate.singleClick {
            // Opens the dialog on the chosen date or on today. For example, with no selection on 5
            // May the dialog opens on that day; a prior pick of 2023-01-10 opens there instead.
            val tempCalendar = Calendar.getInstance()
            val year = selectStampCalendar?.get(Calendar.YEAR) ?: tempCalendar.get(Calendar.YEAR)
            val month = selectStampCalendar?.get(Calendar.MONTH) ?: tempCalendar.get(Calendar.MONTH)
            val day = selectStampCalendar?.get(Calendar.DAY_OF_MONTH) ?: tempCalendar.get(Calendar.DAY_OF_MONTH)
            tempCalendar.set(Calendar.YEAR, year)
            tempCalendar.set(Calendar.MONTH, month)
            tempCalendar.set(Calendar.DAY_OF_MONTH, day)
            val dateToday = dateFormatter.format(tempCalendar.time)
            val dialog = SelectDateDialog.newInstance("1970-01-01", "2050-12-31", dateToday, "选择用章时间")
            dialog.resultListener = { selectYear, selectMonth, selectDay ->
                val calender = Calendar.getInstance()
                calender.set(Calendar.YEAR, selectYear)
                calender.set(Calendar.MONTH, selectMonth - 1)
                calender.set(Calendar.DAY_OF_MONTH, selectDay)
                selectStampCalendar = calender
                updateStampDate()
            }
            dialog.show(childFragmentManager, SelectDateDialog::class.java.simpleName)
        }


        // 功能文件模块
        diftOptionFile.singleClick {

            if (fromTool && (projectId.isNullOrEmpty() || projectId!!.isBlank())) {
                ToastUtils.showToast("请先选择项目")
                return@singleClick
            }

            (childFragmentManager.findFragmentByTag(
                FileUploadFragment::class.java.simpleName
            ) as? FileUploadFragment)?.showSelectFileUploadTypeDialog(
                showLink = true,
                showTakePicture = true
            )
        }
        // The upload fragment is registered under its class name; the file button, project change,
        // createStampBean and setupStampBaseInfo all look it up by this tag.
        childFragmentManager.beginTransaction().replace(R.id.flFileUploadContainer, FileUploadFragment.newInstance(
            files = null, uploadType = 32, projectId = arguments?.getString(PROJECT_ID)
        ), FileUploadFragment::class.java.simpleName).commitAllowingStateLoss()

        // Defaults the stamp user to the logged-in session user, so a fresh form has a user
        // already.
        stampUser = SessionProvider.get().run {
            MemberBean(this.userId, this.userName, this.avatar, colorFlag = this.colorFlag)
        }

        updateStampUser()

        if (fromTool) {
            llProject.visibility = View.VISIBLE
            dividerProject.visibility = View.VISIBLE
            tvStampRelateProjectTitle.text = getString(R.string.select_project_flag).getKeyString(false)
            tvStampRelateProject.singleClick {
                val dialog = SelectProjectToFinanceDialog.newInstance(projectId = relatedProject?.projectId)
                dialog.resultListener = {
                    ProjectDetailInterceptor.checkProjectUpdate(requireContext(), it.projectId) {
                        relatedProject = it
                        projectId = it.projectId
                        (childFragmentManager.findFragmentByTag(
                            FileUploadFragment::class.java.simpleName
                        ) as? FileUploadFragment)?.setupProjectId(projectId ?: "")
                        updateRelateProject()
                        checkStampValid()
                    }
                }
                dialog.show(childFragmentManager, SelectProjectToFinanceDialog::class.java.simpleName)
            }
        } else {
            llProject.visibility = View.GONE
            dividerProject.visibility = View.GONE
        }
    }

    fun updateRelateProject() {
        tvStampRelateProject.text = relatedProject?.projectName
    }

    private fun setupRuleButton(rules: List<CaseNumberInfo>?) {
        if (rules.isNullOrEmpty()) {
            etStampSerialNumber.hint = "请输入用章编号"
            iftSelectSerialNumber.visibility = View.INVISIBLE
        } else {
            etStampSerialNumber.hint = "请输入/选择用章编号"
            iftSelectSerialNumber.visibility = View.VISIBLE
        }
    }

    /**
     * Does nothing once the user has typed a number or picked a rule, or when no stamp type is
     * chosen. Otherwise it fetches rules for the type and law firm and applies the first one.
     */
    override fun tryAutoFillNumber() {
        if (hasChangeSerialNumberByUser || hasSetSerialNumberByUser) return
        ServiceFactory.create(FinanceService::class.java)
            .requestAutoNumberList(selectStampType?.id ?: return, SessionProvider.get().lawFirmId)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun<List<CaseNumberInfo>>())
            .compose(SchedulersTransformer<List<CaseNumberInfo>>())
            .subscribe(object : DisposableSubscriber<List<CaseNumberInfo>>() {
                override fun onNext(it: List<CaseNumberInfo>?) {
                    if (!it.isNullOrEmpty()) {
                        // Only the first rule in the list is applied; an empty list leaves the
                        // field untouched.
                        it[0]?.let {
                            setupSelectedStampNumber(it)
                        }
                    }
                }

                override fun onError(t: Throwable) {
                    showError(t)
                }

                override fun onComplete() = Unit

            })
    }

    /**
     * The rule is shown only as a hint and the text is emptied. Clearing the flag after the clear
     * undoes what the text watcher sets during it, so the rule id rather than the text is sent.
     */
    fun setupSelectedStampNumber(it: CaseNumberInfo) {
        selectedAutoNumberRule = it
        etStampSerialNumber.hint = "已选规则:${it.content}"
        etStampSerialNumber.text.clear()
        hasChangeSerialNumberByUser = false
    }

    fun updateStampDate() {
        if (selectStampCalendar == null) {
            tvStampDate.text = ""
        } else {
            tvStampDate.text = dateFormatter.format(selectStampCalendar?.time ?: Date())
        }
    }

    fun updateStampUser() {
        if (stampUser == null) {
            iftStampUser.text = ""
        } else {
            iftStampUser.text = stampUser?.username
        }
        checkStampValid()
    }

    /**
     * A loading view is shown on start and hidden on complete or error. A non-null list opens the
     * type dialog, and errors are not shown to the user.
     */
    private fun fetchStampType() {
        ServiceFactory.create(ToolsService::class.java)
            .getFinanceOptionList("4")
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun<List<SingleItemBean>>())
            .compose(SchedulersTransformer<List<SingleItemBean>>())
            .subscribe(object : DisposableSubscriber<List<SingleItemBean>>() {
                override fun onComplete() {
                    showLoadingView(false)
                }

                override fun onStart() {
                    super.onStart()
                    showLoadingView(true)
                }

                override fun onNext(t: List<SingleItemBean>?) {
                    t?.let {
                        showContractPopupWindow(it)
                    }
                }

                override fun onError(t: Throwable?) {
                    showLoadingView(false)
                }
            })
    }

    private fun showContractPopupWindow(t: List<SingleItemBean>) {
        // If the previously chosen type is missing from the fresh list, the user is warned, but
        // the dialog still opens with the old type preselected.
        if (!selectStampType?.id.isNullOrEmpty()) {
            if (t.find { it.id == selectStampType?.id } == null) {
                ToastUtils.showToast("原用章类型已被管理员删除，请选择其他用章类型")
            }
        }
        val dialog = SelectTypeDialog.newInstance(title = "选择用章类型", selectItemBean = selectStampType, items = ArrayList(t))
        // A new type invalidates the old number rule, so the rule, text and manual flag are reset
        // before retrying auto fill. hasSetSerialNumberByUser is not cleared, so auto fill only
        // runs while no rule was ever picked from the dialog.
        dialog.resultListener = {
            selectStampType = it
            updateStampType()
            selectedAutoNumberRule = null
            etStampSerialNumber.text.clear()
            etStampSerialNumber.hint = getString(R.string.please_select_serial_number_rule_stamp)
            hasChangeSerialNumberByUser = false
            tryAutoFillNumber()
        }
        dialog.show(childFragmentManager, SelectTypeDialog::class.java.simpleName)
    }

    private fun updateStampType() {
        if (selectStampType == null) {
            tvStampType.text = ""
        } else {
            tvStampType.text = selectStampType?.name
        }
        checkStampValid()
    }

    /**
     * Required fields are type, a non-empty count and a user, plus a non-blank project in tool
     * mode. The result is only delivered when the host activity is a CreateFinanceActivity.
     */
    fun checkStampValid() {
        var valid = true
        if (selectStampType == null) valid = false
        if (etStampCount.text.isEmpty()) valid = false
        if (stampUser == null) valid = false
        if (fromTool && (projectId.isNullOrBlank())) valid = false
        (activity as? CreateFinanceActivity)?.updateBaseInfoValid(valid)
    }

    /**
     * Reads the current view state directly, so it reflects whatever is on screen at call time.
     */
    fun createStampBean(): EditFinanceStampBean {
        return EditFinanceStampBean().apply {
            if (editMode) {
                sealId = stampDetail?.sealId
            }
            if (fromTool) {
                projectId = this@EditStampFragment.projectId
            }
            remark = etStampDesc.text.toString()
            sealCount = etStampCount.text.toString().toInt()
            sealDate = tvStampDate.text.toString()
            // Typed text wins only if it is flagged manual and non-empty; otherwise the rule id is
            // sent. If the user typed a number and then erased it, the watcher has already dropped
            // the rule, so neither sealNo nor sealNoId is set.
            if (hasChangeSerialNumberByUser && etStampSerialNumber.text.isNotEmpty()) {
                sealNo = etStampSerialNumber.text.toString()
            } else {
                selectedAutoNumberRule?.let {
                    sealNoId = it.id
                }
            }
            sealType = selectStampType?.name
            sealTypeId = selectStampType?.id
            userId = stampUser?.id

            // Edit mode sends only this session's additions and deletions; create mode sends every
            // file id held by the upload fragment.
            if (editMode) {
                newFiles = this@EditStampFragment.newFiles.mapTo(ArrayList<String>()) {
                    it.fileId ?: ""
                }
                deleteFiles = this@EditStampFragment.deleteFiles.mapTo(ArrayList<String>()) {
                    it.fileId ?: ""
                }
            } else {
                (childFragmentManager.findFragmentByTag(
                    FileUploadFragment::class.java.simpleName) as? FileUploadFragment)?.let { fragment ->
                    newFiles = fragment.getFileIds()
                }
            }

        }
    }

    /**
     * Relies on the views and the upload fragment created in initView, so it must run after
     * initView.
     */
    fun setupStampBaseInfo(stamp: FinanceStampDetail) {
        editMode = true
        stampDetail = stamp
        // The type is restored only when both its id and name are present.
        stamp.sealTypeId?.let { typeId ->
            stamp.sealType?.let { typeName ->
                selectStampType = SingleItemBean(typeId, typeName)
                updateStampType()
            }
        }
        // setText fires the count watcher, which rechecks validity.
        etStampCount.setText(stamp.sealCount?.toString())
        stamp.user?.let {
            stampUser = it
            updateStampUser()
        }
        // setText fires the serial watcher, so a loaded number counts as user-entered.
        // createStampBean then sends it as sealNo when non-empty, and tryAutoFillNumber will not
        // overwrite it.
        etStampSerialNumber.setText(stamp.sealNo)
        stamp.sealDate?.let {
            val calendar = Calendar.getInstance()
            val date = dateFormatter.parse(it)
            date?.let {
                calendar.time = it
                selectStampCalendar = calendar
                updateStampDate()
            }
        }
        etStampDesc.setText(stamp.remark)

        // 文件
        (childFragmentManager.findFragmentByTag(
            FileUploadFragment::class.java.simpleName
        ) as? FileUploadFragment)?.let { fragment ->
            stamp.files?.let {
                // Shows the stored files; these are the baseline that deleteFiles is measured
                // against.
                fragment.updateFileBean(it)
            }
            fragment.interceptDelete = true
            // Deletion is intercepted so nothing is removed on the server here. A file added in
            // this session is just dropped from newFiles; any other file is queued in deleteFiles.
            // Either way the fragment removes it from its list.
            fragment.deleteInterceptor = {
                if (newFiles.find { file -> file.fileId == it.fileId } != null) {
                    newFiles.remove(it)
                } else {
                    deleteFiles.add(it)
                }
                fragment.deleteFileSuccess(it)
            }
            fragment.linkIntercept = true
            // Linked files are recorded as additions and then confirmed to the fragment one by
            // one.
            fragment.linkInterceptor = { results ->
                for (option in results) {
                    newFiles.add(option)
                    fragment.linkFileSuccess(option)
                }
            }
            // Files uploaded during the edit are recorded as additions.
            fragment.uploadSuccessCallback = { option ->
                newFiles.add(option)
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_coop_edit_finance_stamp_base_info

    override fun subscribePresenter() = Unit

    override fun unsubscribePresenter() = Unit

    companion object {
        /**
         * fromTool enables the project picker and the project checks throughout the form.
         */
        fun newInstance(projectId: String, fromTool: Boolean = false) = EditStampFragment().apply {
            arguments = Bundle().also {
                it.putString("project_id", projectId)
                it.putBoolean("from_tool", fromTool)
            }
        }
    }

}
