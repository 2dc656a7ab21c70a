/*
 * Hosts the create and edit screen for one kind of finance record (contract, stamp, income,
 * invoice or pay), chosen by the FinanceType in the intent. initView picks a base-info fragment
 * and a ProjectApprovalFragment and commits them into two containers. After layout it either
 * refills them from a JSON detail (edit mode) or runs auto-fill (create mode). The fragments
 * report their state through updateBaseInfoValid and updateApprovalInfoValid, and both flags must
 * be true to enable the submit button; the presenter's approval check can also force approval
 * validity to true. On submit, collectData asks the matching fragment for a bean, adds project and
 * approval ids and hands it to the presenter, whose success callbacks all finish through
 * setResultAndBack.
 */
package com.sysator.cicada.cooperate.activity.createfinance

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.cooperate.activity.approval2.detail.FinanceOperateDialog
import com.sysator.cicada.cooperate.activity.create.ApprovalType
import com.sysator.cicada.cooperate.activity.create.ProjectApprovalFragment
import com.sysator.cicada.cooperate.activity.projectdetail.finance.ProjectFinanceFragment.FinanceType
import com.sysator.cicada.cooperate.entity.FinanceContractDetail
import com.sysator.cicada.cooperate.entity.FinanceDetail
import com.sysator.cicada.cooperate.entity.FinanceIncomeDetail
import com.sysator.cicada.cooperate.entity.FinanceInvoiceDetail
import com.sysator.cicada.cooperate.entity.FinancePayDetail
import com.sysator.cicada.cooperate.entity.FinanceStampDetail
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.GsonUtils
import com.sysator.cicada.view.iconfont.IconFontTextView
import org.simple.eventbus.EventBus

/**
 * Implements the view side of CreateFinanceContract; every create, edit, execute and
 * approval-check request goes to the presenter built in createPresenter, and its answers come back
 * through the overridden callbacks below.
 */
class CreateFinanceActivity : PresenterActivity<CreateFinancePresenter>(), CreateFinanceContract.View {

    companion object {

        /**
         * FINANCE_TYPE also serves as the key of the result intent set in setResultAndBack, so
         * callers read the returned type under the same name.
         */
        private const val FINANCE_TYPE = "finance_type"
        private const val PROJECT_ID = "project_id"

        private const val EDIT_MODE = "edit_mode"

        private const val FINANCE_DETAIL = "finance_detail"

        /**
         * FROM_TOOL is public, unlike most keys here, so code outside this class can use the same
         * extra name.
         */
        const val FROM_TOOL = "from_tool"

        private const val FROM_FINANCE_OPERATE = "from_finance_operate"
        const val FROM_EDIT = "from_edit"
        const val FROM_CREATE = "from_create"

        /**
         * Packs every argument into extras. The detail object is turned into a JSON string with
         * GsonUtils, and initView later parses it back with the detail class that matches type,
         * e.g. FinanceIncomeDetail for INCOME.
         */
        fun buildIntent(
            context: Context,
            type: FinanceType,
            fromTool: Boolean = false,
            editMode: Boolean = false,
            projectId: String,
            financeDetail: FinanceDetail? = null,
            fromFinanceOperate: Boolean = false
        ): Intent {
            val intent = Intent(context, CreateFinanceActivity::class.java)
                .putExtra(FINANCE_TYPE, type)
                .putExtra(EDIT_MODE, editMode)
                .putExtra(PROJECT_ID, projectId)
                .putExtra(FROM_TOOL, fromTool)
                .putExtra(FROM_FINANCE_OPERATE, fromFinanceOperate)
            // When no detail is given the extra is left out, so the edit-mode refill and the
            // confirm-income flow both find null and skip their work.
            financeDetail?.let {
                val detailInfo = GsonUtils.toJson(it)
                intent.putExtra(FINANCE_DETAIL, detailInfo)
            }
            return intent
        }
    }

    /**
     * Lazy because the intent can only be read once the activity exists; each lazy value is
     * computed on first use and kept for the activity's life.
     */
    private val editMode: Boolean by lazy {
        intent.getBooleanExtra(EDIT_MODE, false)
    }

    private val financeType by lazy {
        // Cast without a null check, so the activity relies on FINANCE_TYPE being present;
        // buildIntent always sets it.
        intent.getSerializableExtra(FINANCE_TYPE) as FinanceType
    }

    /**
     * Created on the first dispatched touch, with its two settings applied before any event
     * reaches it.
     */
    private val gestureDetectorHolder by lazy {
        GestureDetectorHolder(this).apply {
            closeWhenScroll = true
            shouldClearFocus = false
        }
    }
    private val fromTool: Boolean by lazy {
        // The safe call lets both flags fall back to false.
        intent?.getBooleanExtra(FROM_TOOL, false) ?: false
    }
    private val fromFinanceOperate: Boolean by lazy {
        intent?.getBooleanExtra(FROM_FINANCE_OPERATE, false) ?: false
    }

    /**
     * Every touch goes to the gesture holder first, together with the two header action views.
     * Because of &&, when the holder returns false the event is never passed to super, so no child
     * view receives it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return gestureDetectorHolder.dispatchMotionEvent(ev, findViewById(R.id.iftActionLeft), findViewById(R.id.iftActionRight))
                && super.dispatchTouchEvent(ev)
    }

    /**
     * Sets the title and bottom buttons from the three flags, commits the fragments, then wires up
     * submit. The refill or auto-fill step is posted to baseInfoContainer so that it runs after
     * the asynchronously committed transaction has attached the fragments and they can be found by
     * tag.
     */
    override fun initView() {
        //头部相关
        if (fromTool) {
            val title = when (financeType) {
                FinanceType.CONTRACT -> ""
                FinanceType.STAMP -> "用章申请"
                FinanceType.INCOME -> "收款登记"
                FinanceType.INVOICE -> "发票申请"
                FinanceType.PAY -> "支出登记"
                FinanceType.PROJECT -> ""
            }
            findViewById<IconFontTextView>(R.id.iftTitle).text = title
        } else {
            if (fromFinanceOperate) {
                findViewById<IconFontTextView>(R.id.iftTitle).text = "确认收款内容"
            } else {
                findViewById<IconFontTextView>(R.id.iftTitle).text =
                    "${if (editMode) "编辑" else "新增"}${financeType.typeName}"
            }
        }

        //底部按钮控制
        if (fromFinanceOperate) {
            // Confirm-income mode swaps the single submit container for a cancel and confirm pair.
            findViewById<FrameLayout>(R.id.btnContainer).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llBtnContainer).visibility = View.VISIBLE
            findViewById<Button>(R.id.btnCancel).singleClick {
                onBackPressed()
            }
            // Confirm reads the current income form from the EditIncomeFragment found by its
            // class-name tag. It then opens FinanceOperateDialog with the projectId parsed from
            // the passed detail JSON. Only the dialog's callback sends the update to the
            // presenter, carrying the remark and files entered there.
            findViewById<Button>(R.id.btnConfirm).singleClick {
                //处理确认收款逻辑
                val fragment = supportFragmentManager.findFragmentByTag(EditIncomeFragment::class.java.simpleName)
                if (fragment is EditIncomeFragment) {
                    val incomeBean = fragment.createIncomeBean()
                    incomeBean.executeStatus = 2    //确认收款
                    //拿projectId
                    intent.getStringExtra(FINANCE_DETAIL)?.let {
                        // A parse failure is caught and printed, so in that case the dialog simply
                        // does not open.
                        try {
                            val incomeDetail = GsonUtils.fromJson(it, FinanceIncomeDetail::class.java)
                            val dialog = FinanceOperateDialog.newInstance(incomeDetail.projectId, false, false, true, null, null, null, "确认收款", null)
                            dialog.callBack = { type, state, remark, files ->
                                incomeBean.executeRemark = remark
                                incomeBean.executeFile = files
                                presenter.updateIncomeExecuteState(incomeBean)
                            }
                            dialog.show(supportFragmentManager, FinanceOperateDialog::class.java.simpleName)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            // onUserNeedApprovalLoaded checks fromFinanceOperate before showing this container,
            // which keeps it hidden in this mode after the approval check returns.
            findViewById<FrameLayout>(R.id.approvalInfoContainer).visibility = View.GONE
        }

        //返回按钮
        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 18, R.string.icon_left_allow)
            setTextColor(ContextCompat.getColor(this@CreateFinanceActivity, R.color.cooperate_color_text_main))
            singleClick {
                onBackPressed()
            }
        }
        // Each fragment is tagged with its simple class name, and every later lookup here depends
        // on that. PROJECT gets a plain Fragment, so nothing matches it in the refill or in
        // collectData, and submitting does nothing for that type.
        val baseInfoFragment = when(financeType) {
            FinanceType.PROJECT -> Fragment()
            FinanceType.CONTRACT -> EditContractFragment.newInstance(intent.getStringExtra(PROJECT_ID))
            // STAMP is the only type whose factory gets a non-null id, with a missing extra
            // replaced by an empty string.
            FinanceType.STAMP -> EditStampFragment.newInstance(intent.getStringExtra(PROJECT_ID) ?: "", fromTool)
            FinanceType.INCOME -> EditIncomeFragment.newInstance(intent.getStringExtra(PROJECT_ID), fromTool, fromFinanceOperate)
            FinanceType.INVOICE -> EditInvoiceFragment.newInstance(intent.getStringExtra(PROJECT_ID), fromTool)
            FinanceType.PAY -> EditPayFragment.newInstance(intent.getStringExtra(PROJECT_ID), fromTool)
        }
        // The approval type follows the finance type one to one, with PROJECT mapped to
        // CREATE_PROJECT; the same value builds the approval fragment and drives the presenter's
        // approval check.
        val approvalType = when(financeType) {
            FinanceType.PROJECT ->  ApprovalType.CREATE_PROJECT
            FinanceType.CONTRACT -> ApprovalType.CONTRACT
            FinanceType.STAMP -> ApprovalType.STAMP
            FinanceType.INCOME -> ApprovalType.INCOME
            FinanceType.INVOICE -> ApprovalType.INVOICE
            FinanceType.PAY -> ApprovalType.PAY
        }
        // commitAllowingStateLoss lets the commit go through even after state has been saved, at
        // the cost of the transaction not being kept if the activity is later restored.
        supportFragmentManager.beginTransaction()
            .replace(R.id.approvalInfoContainer, ProjectApprovalFragment.newInstance(approvalType), ProjectApprovalFragment::class.java.simpleName)
            .replace(R.id.baseInfoContainer, baseInfoFragment, baseInfoFragment.javaClass.simpleName)
            .commitAllowingStateLoss()

        //提交按钮
        findViewById<TextView>(R.id.btnSubmit).singleClick {
            //收集基础信息, 提交审批相关信息
            collectData()
        }
        // Both validity flags start false, so submit starts disabled until the fragments and the
        // approval check set them.
        updateButtonSubmitEnable()
        //检查是否需要审批
        presenter.checkUserNeedApproval(approvalType)
        //初始化审批内容
        findViewById<FrameLayout>(R.id.baseInfoContainer).post {
            // Edit mode: each type parses the JSON into its own detail class, pushes it into its
            // base fragment and passes its approveProcessId to the approval fragment. A null or
            // blank detail skips the refill entirely.
            if (editMode) {
                //审批内容回填
                val detailInfo = intent.getStringExtra(FINANCE_DETAIL)
                if (!detailInfo.isNullOrBlank()) {
                    when(financeType) {
                        FinanceType.PROJECT -> {

                        }
                        FinanceType.CONTRACT -> {
                            val contractInfo = GsonUtils.fromJson(detailInfo, FinanceContractDetail::class.java)
                            val fragment = supportFragmentManager.findFragmentByTag(EditContractFragment::class.java.simpleName)
                            if (fragment is EditContractFragment) {
                                fragment.setupContractBaseInfo(contractInfo)
                            }
                            val approveFragment = supportFragmentManager.findFragmentByTag(ProjectApprovalFragment::class.java.simpleName)
                            if (approveFragment is ProjectApprovalFragment) {
                                approveFragment.setupApprovalInfo(contractInfo.approveProcessId)
                            }
                        }
                        FinanceType.STAMP -> {
                            val stampInfo = GsonUtils.fromJson(detailInfo, FinanceStampDetail::class.java)
                            val fragment = supportFragmentManager.findFragmentByTag(EditStampFragment::class.java.simpleName)
                            if (fragment is EditStampFragment) {
                                fragment.setupStampBaseInfo(stampInfo)
                            }
                            val approveFragment = supportFragmentManager.findFragmentByTag(ProjectApprovalFragment::class.java.simpleName)
                            if (approveFragment is ProjectApprovalFragment) {
                                approveFragment.setupApprovalInfo(stampInfo.approveProcessId)
                            }
                        }
                        FinanceType.INCOME -> {
                            val incomeInfo = GsonUtils.fromJson(detailInfo, FinanceIncomeDetail::class.java)
                            val fragment = supportFragmentManager.findFragmentByTag(EditIncomeFragment::class.java.simpleName)
                            if (fragment is EditIncomeFragment) {
                                fragment.setupIncomeBaseInfo(incomeInfo)
                            }
                            val approveFragment = supportFragmentManager.findFragmentByTag(ProjectApprovalFragment::class.java.simpleName)
                            if (approveFragment is ProjectApprovalFragment) {
                                approveFragment.setupApprovalInfo(incomeInfo.approveProcessId)
                            }
                        }
                        FinanceType.INVOICE -> {
                            val invoiceInfo = GsonUtils.fromJson(detailInfo, FinanceInvoiceDetail::class.java)
                            val fragment = supportFragmentManager.findFragmentByTag(EditInvoiceFragment::class.java.simpleName)
                            if (fragment is EditInvoiceFragment) {
                                fragment.setupInvoiceBaseInfo(invoiceInfo)
                            }
                            val approveFragment = supportFragmentManager.findFragmentByTag(ProjectApprovalFragment::class.java.simpleName)
                            if (approveFragment is ProjectApprovalFragment) {
                                approveFragment.setupApprovalInfo(invoiceInfo.approveProcessId)
                            }
                        }
                        FinanceType.PAY -> {
                            val payInfo = GsonUtils.fromJson(detailInfo, FinancePayDetail::class.java)
                            val fragment = supportFragmentManager.findFragmentByTag(EditPayFragment::class.java.simpleName)
                            if (fragment is EditPayFragment) {
                                fragment.setupPayBaseInfo(payInfo)
                            }
                            val approveFragment = supportFragmentManager.findFragmentByTag(ProjectApprovalFragment::class.java.simpleName)
                            if (approveFragment is ProjectApprovalFragment) {
                                approveFragment.setupApprovalInfo(payInfo.approveProcessId)
                            }
                        }
                    }
                }
            } else  {
                //自动填充相关
                when(financeType) {
                    FinanceType.PROJECT -> {
                    }
                    // Auto-fill happens only for contracts in create mode. The fragment is tried
                    // as an AutoNumberDelegate to fill a number and as an EditContractFragment to
                    // set a default name; each safe cast turns its step into a no-op when the type
                    // does not match.
                    FinanceType.CONTRACT -> {
                        val fragment = supportFragmentManager.findFragmentByTag(EditContractFragment::class.java.simpleName)
                        (fragment as? AutoNumberDelegate)?.tryAutoFillNumber()
                        (fragment as? EditContractFragment)?.trySetupDefaultContractName()
                    }
                    FinanceType.STAMP -> {
                    }
                    FinanceType.INCOME -> {
                    }
                    FinanceType.INVOICE -> {
                    }
                    FinanceType.PAY -> {
                    }
                }
            }
        }
    }

    /**
     * Both flags start false and are changed only through the two update methods and the approval
     * check; submit is enabled only while both are true.
     */
    private var baseInfoValid = false
    private var approvalInfoValid = false
    private fun updateButtonSubmitEnable() {
        findViewById<TextView>(R.id.btnSubmit).let {
            it.isEnabled = baseInfoValid && approvalInfoValid
        }
    }

    override fun showError(t: Throwable?) {
        super.showError(t)
    }

    /**
     * Every type follows the same steps: get the bean from the tagged fragment, set projectId,
     * copy approvalProcessId from the approval fragment only when userNeedApproval is set, then
     * call the edit or create presenter method according to editMode. If the fragment is not
     * found, nothing is sent.
     */
    private fun collectData() {
        val projectId = intent.getStringExtra(PROJECT_ID)
        when (financeType) {
            FinanceType.PROJECT -> {

            }
            FinanceType.CONTRACT -> {
                val fragment = supportFragmentManager.findFragmentByTag(EditContractFragment::class.java.simpleName)
                (fragment as? EditContractFragment)?.let {
                    val contractBean = it.createContractBean()
                    // The contract bean is the only one that may be null, and contract is the only
                    // type that always copies projectId from the intent, even from the tool entry;
                    // a null bean sends no request.
                    contractBean?.projectId = projectId
                    // userNeedApproval is still false until the presenter's check returns, so a
                    // submit made before then sends no approval process id.
                    if (userNeedApproval) {
                        //设置审批流程参数
                        val approvalFragment = supportFragmentManager.findFragmentByTag(ProjectApprovalFragment::class.java.simpleName)
                        if (approvalFragment is ProjectApprovalFragment) {
                            contractBean?.approveProcessId = approvalFragment.approvalProcessId
                        }
                    }
                    if (editMode) {
                        contractBean?.let { presenter.editContract(it) }
                    } else {
                        contractBean?.let { presenter.createContract(it) }
                    }
                }
            }
            FinanceType.STAMP -> {
                val fragment = supportFragmentManager.findFragmentByTag(EditStampFragment::class.java.simpleName)
                (fragment as? EditStampFragment)?.let {
                    val stampBean = it.createStampBean()
                    // From the tool entry the intent's project id is not copied, so the bean keeps
                    // whatever projectId createStampBean gave it; the income, invoice and pay
                    // branches below do the same.
                    if (!fromTool) {
                        stampBean.projectId = projectId
                    }
                    if (userNeedApproval) {
                        //设置审批流程参数
                        val approvalFragment = supportFragmentManager.findFragmentByTag(ProjectApprovalFragment::class.java.simpleName)
                        if (approvalFragment is ProjectApprovalFragment) {
                            stampBean.approveProcessId = approvalFragment.approvalProcessId
                        }
                    }
                    if (editMode) {
                        presenter.editStamp(stampBean)
                    } else {
                        presenter.createStamp(stampBean)
                    }
                }
            }
            FinanceType.INCOME -> {
                val fragment = supportFragmentManager.findFragmentByTag(EditIncomeFragment::class.java.simpleName)
                (fragment as? EditIncomeFragment)?.let {
                    val incomeBean = it.createIncomeBean()
                    if (!fromTool) {
                        incomeBean.projectId = projectId
                    }
                    if (userNeedApproval) {
                        //设置审批流程参数
                        val approvalFragment = supportFragmentManager.findFragmentByTag(ProjectApprovalFragment::class.java.simpleName)
                        if (approvalFragment is ProjectApprovalFragment) {
                            incomeBean.approveProcessId = approvalFragment.approvalProcessId
                        }
                    }
                    if (editMode) {
                        presenter.editIncome(incomeBean)
                    } else {
                        presenter.createIncome(incomeBean)
                    }
                }
            }
            FinanceType.INVOICE -> {
                val fragment = supportFragmentManager.findFragmentByTag(EditInvoiceFragment::class.java.simpleName)
                (fragment as? EditInvoiceFragment)?.let {
                    val invoiceBean = it.createInvoiceBean()
                    if (!fromTool) {
                        invoiceBean.projectId = projectId
                    }
                    if (userNeedApproval) {
                        //设置审批流程参数
                        val approvalFragment = supportFragmentManager.findFragmentByTag(ProjectApprovalFragment::class.java.simpleName)
                        if (approvalFragment is ProjectApprovalFragment) {
                            invoiceBean.approveProcessId = approvalFragment.approvalProcessId
                        }
                    }
                    if (editMode) {
                        presenter.editInvoice(invoiceBean)
                    } else {
                        presenter.createInvoice(invoiceBean)
                    }
                }
            }
            FinanceType.PAY -> {
                val fragment = supportFragmentManager.findFragmentByTag(EditPayFragment::class.java.simpleName)
                (fragment as? EditPayFragment)?.let {
                    val payBean = it.createPayBean()
                    if (!fromTool) {
                        payBean.projectId = projectId
                    }
                    if (userNeedApproval) {
                        //设置审批流程参数
                        val approvalFragment = supportFragmentManager.findFragmentByTag(ProjectApprovalFragment::class.java.simpleName)
                        if (approvalFragment is ProjectApprovalFragment) {
                            payBean.approveProcessId = approvalFragment.approvalProcessId
                        }
                    }
                    if (editMode) {
                        presenter.editPay(payBean)
                    } else {
                        presenter.createPay(payBean)
                    }
                }
            }
        }
    }

    override fun getContentViewLayoutId(): Int = R.layout.activity_coop_create_finance

    /**
     * Each activity instance builds its own presenter with a new CreateFinanceModule.
     */
    override fun createPresenter(): CreateFinancePresenter {
        return CreateFinancePresenter(this, CreateFinanceModule())
    }

    /**
     * Both setters store their flag and recompute the button at once, so the two may be called in
     * any order and any number of times.
     */
    fun updateBaseInfoValid(valid: Boolean) {
        baseInfoValid = valid
        updateButtonSubmitEnable()
    }

    fun updateApprovalInfoValid(valid: Boolean) {
        approvalInfoValid = valid
        updateButtonSubmitEnable()
    }

    /**
     * Stays false until the presenter answers checkUserNeedApproval, which initView triggers.
     */
    private var userNeedApproval = false
    /**
     * When approval is needed, the container is shown except in confirm-income mode, and
     * approvalInfoValid is left to the approval fragment. When it is not needed, the container is
     * hidden and approvalInfoValid is forced to true, so only baseInfoValid controls submit.
     */
    override fun onUserNeedApprovalLoaded(needApproval: Boolean) {
        userNeedApproval = needApproval
        if (needApproval) {
            if (!fromFinanceOperate) {
                findViewById<FrameLayout>(R.id.approvalInfoContainer).visibility = View.VISIBLE
            }
        } else {
            findViewById<FrameLayout>(R.id.approvalInfoContainer).visibility = View.GONE
            approvalInfoValid = true
            updateButtonSubmitEnable()
        }

    }

    /**
     * Every create, edit and execute callback ends the same way; they differ only in the type put
     * into the result.
     */
    override fun onContractCreateSuccess() {
        setResultAndBack(FinanceType.CONTRACT)
    }

    override fun onStampCreateSuccess() {
        setResultAndBack(FinanceType.STAMP)
    }

    override fun onIncomeCreateSuccess() {
        setResultAndBack(FinanceType.INCOME)
    }

    override fun onInvoiceCreateSuccess() {
        setResultAndBack(FinanceType.INVOICE)
    }

    override fun onPayCreateSuccess() {
        setResultAndBack(FinanceType.PAY)
    }

    /**
     * Posts an empty event tagged refreshApprove through EventBus, sets RESULT_OK with the type
     * under FINANCE_TYPE, then leaves through onBackPressed. The result is set before leaving so
     * the caller receives it.
     */
    private fun setResultAndBack(type: FinanceType) {
        EventBus.getDefault().post("", "refreshApprove")
        setResult(Activity.RESULT_OK, Intent().putExtra(FINANCE_TYPE, type))
        onBackPressed()
    }

    override fun onContractEditSuccess() {
        setResultAndBack(FinanceType.CONTRACT)
    }

    override fun onStampEditSuccess() {
        setResultAndBack(FinanceType.STAMP)
    }

    override fun onIncomeEditSuccess() {
        setResultAndBack(FinanceType.INCOME)
    }

    override fun onInvoiceEditSuccess() {
        setResultAndBack(FinanceType.INVOICE)
    }

    override fun onPayEditSuccess() {
        setResultAndBack(FinanceType.PAY)
    }

    /**
     * A successful income confirmation reports INCOME, the same as an ordinary income create or
     * edit.
     */
    override fun onUpdateIncomeExecuteSuccess() {
        setResultAndBack(FinanceType.INCOME)
    }
}
