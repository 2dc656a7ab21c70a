/*
 * Shows the detail of one finance record as a list of rows and builds a row of action buttons
 * underneath that depend on the record's approval state. initView reads the FinanceType from the
 * intent, attaches the adapter and asks the presenter to load the record. The presenter answers
 * through one of the typed onFinance…Load callbacks, which fill the adapter, keep the record in
 * financeDetail and request the user's project access. onUserProjectAccessLoaded then rebuilds the
 * buttons from approvalStatus_2, so buttons appear only after both loads finish, in that order.
 * Button clicks check rights, run the presenter's urge, recall or delete actions, or open the edit
 * screen; each success reloads the record or closes the screen.
 */
package com.sysator.cicada.cooperate.activity.financedetail

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lihang.ShadowLayout
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.cooperate.activity.create.SimpleMessageDialog
import com.sysator.cicada.cooperate.activity.createfinance.CreateFinanceActivity
import com.sysator.cicada.cooperate.activity.projectdetail.ProjectDetailActivity
import com.sysator.cicada.cooperate.activity.projectdetail.finance.ProjectFinanceFragment.FinanceType
import com.sysator.cicada.cooperate.activity.projectdetail.overview.ProjectOperateAccess
import com.sysator.cicada.cooperate.entity.FinanceApprovalStatus
import com.sysator.cicada.cooperate.entity.FinanceContractDetail
import com.sysator.cicada.cooperate.entity.FinanceDetail
import com.sysator.cicada.cooperate.entity.FinanceIncomeDetail
import com.sysator.cicada.cooperate.entity.FinanceInvoiceDetail
import com.sysator.cicada.cooperate.entity.FinancePayDetail
import com.sysator.cicada.cooperate.entity.FinanceProjectDetail
import com.sysator.cicada.cooperate.entity.FinanceStampDetail
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.iconfont.DrawIconFontTextView
import com.sysator.cicada.view.iconfont.IconFontTextView

/**
 * 财务管理详情
 */
class FinanceDetailActivity : PresenterActivity<FinanceDetailPresenter>(), FinanceDetailContract.View {

    /**
     * Extra keys and the request code are shared by buildIntent, refreshDetailInfo, onBackPressed
     * and onActivityResult, so they must stay in step.
     */
    companion object {
        private const val FINANCE_TYPE = "finance_type"
        private const val FINANCE_DETAIL_ID = "finance_detail_id"

        /**
         * onActivityResult reloads only when a result arrives with this code and RESULT_OK, which
         * is what the edit screen opened from the EDIT button returns into.
         */
        private const val REQUEST_REFRESH = 100

        /**
         * The type travels as a Serializable extra and initView casts it back without a null
         * check, so every caller must supply both the type and the record id.
         */
        fun buildIntent(context: Context, type:FinanceType, id: String) = Intent(context, FinanceDetailActivity::class.java).putExtra(FINANCE_TYPE, type)
            .putExtra(FINANCE_DETAIL_ID, id)
    }

    /**
     * Stays CONTRACT only until initView overwrites it from the intent; the lazy adapter reads it
     * on first use, so that first use must come after the assignment.
     */
    var type: FinanceType = FinanceType.CONTRACT

    /**
     * Created on first access with whatever type holds then; in initView that first access is the
     * adapter assignment, which follows the type read.
     */
    private val itemAdapter: FinanceDetailItemAdapter by lazy { FinanceDetailItemAdapter(this, type) }
    /**
     * 保存财务管理详情，为了工作流数据
     */
    var financeDetail: FinanceDetail? = null
    /**
     * 保存项目权限列表数据
     */
    private var userFinanceAccess: ArrayList<String>? = null

    override fun initView() {
        // Must run before the adapter is touched, or the adapter would be built with the default
        // CONTRACT type.
        type = intent.getSerializableExtra(FINANCE_TYPE) as FinanceType

        findViewById<IconFontTextView>(R.id.iftTitle).text = "${type.typeName}详情"
        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 18, getString(R.string.icon_left_allow))
            singleClick {
                onBackPressed()
            }
        }

        val rvFinanceDetailItem = findViewById<RecyclerView>(R.id.rvFinanceDetailItem)
        rvFinanceDetailItem.layoutManager = LinearLayoutManager(this)
        rvFinanceDetailItem.adapter = itemAdapter

        // Starts the first load; rows and buttons stay empty until the presenter calls back.
        refreshDetailInfo()
    }

    /**
     * Re-reads the intent on every call, so reloads after urge, recall or edit fetch the same
     * record; a missing id is sent to the presenter as an empty string.
     */
    private fun refreshDetailInfo() {
        val type = intent.getSerializableExtra(FINANCE_TYPE) as FinanceType
        val stringExtra = intent.getStringExtra(FINANCE_DETAIL_ID) ?: ""
        presenter.loadFinanceDetail(type, stringExtra)
    }


    override fun createPresenter(): FinanceDetailPresenter {
        return FinanceDetailPresenter(this, FinanceDetailModule())
    }

    /**
     * The adapter is filled first, then the record is kept for the buttons; the access request,
     * and so the buttons, only follows when projectId is non-null.
     */
    override fun onFinanceContractDetailLoad(contractDetail: FinanceContractDetail) {
        itemAdapter.setupContractDetailInfo(contractDetail)
        financeDetail = contractDetail
        contractDetail.projectId?.also {
            presenter.loadUserProjectAccess(it)
        }

    }

    override fun onFinanceIncomeDetailLoad(incomeDetail: FinanceIncomeDetail) {
        itemAdapter.setupIncomeDetailInfo(incomeDetail)
        financeDetail = incomeDetail
        incomeDetail.projectId?.also {
            presenter.loadUserProjectAccess(it)
        }
    }

    override fun onFinanceInvoiceDetailLoad(invoiceDetail: FinanceInvoiceDetail) {
        itemAdapter.setupInvoiceDetailInfo(invoiceDetail)
        financeDetail = invoiceDetail
        invoiceDetail.projectId?.also {
            presenter.loadUserProjectAccess(it)
        }
    }

    override fun onFinancePayDetailLoad(payDetail: FinancePayDetail) {
        itemAdapter.setupPayDetailInfo(payDetail)
        financeDetail = payDetail
        payDetail.projectId?.also {
            presenter.loadUserProjectAccess(it)
        }
    }

    override fun onFinanceProjectDetailLoad(projectDetail: FinanceProjectDetail) {

    }

    override fun onFinanceStampDetailLoad(stampDetail: FinanceStampDetail) {
        itemAdapter.setupStampDetailInfo(stampDetail)
        financeDetail = stampDetail
        stampDetail.projectId?.also {
            presenter.loadUserProjectAccess(it)
        }
    }

    /**
     * Keeps the access list, then rebuilds the buttons only if a record is stored and its
     * approvalStatus_2 is non-null; otherwise the previous buttons remain.
     */
    override fun onUserProjectAccessLoaded(accesses: ArrayList<String>) {
        userFinanceAccess = accesses
        financeDetail?.let {
            it.approvalStatus_2?.let { it1 -> setupBottomBtn(it1) }
        }
    }

    /**
     * Kinds of bottom buttons; the click handler tells them apart by icon string, not by this
     * enum.
     */
    enum class ButtonType {
        URGE,//催办
        RECALL,//撤回
        EDIT,//编辑
        DELETE,//删除
    }

    /**
     * Clears the container first so repeated loads do not stack buttons. For example WAIT with
     * canRecall true gives URGE then RECALL, RECALL gives EDIT then DELETE, WAIT_CONFIRM gives
     * URGE alone, and any other status gives none.
     */
    private fun setupBottomBtn(approvalStatus: FinanceApprovalStatus) {
        findViewById<LinearLayout>(R.id.llBtnContainer).removeAllViews()
        when (approvalStatus) {
            FinanceApprovalStatus.WAIT -> {
                addButton(ButtonType.URGE)
                financeDetail?.let {
                    if (it.canRecall()) {
                        addButton(ButtonType.RECALL)
                    }
                }
            }
            FinanceApprovalStatus.RECALL -> {
                addButton(ButtonType.EDIT)
                addButton(ButtonType.DELETE)
            }
            FinanceApprovalStatus.WAIT_CONFIRM -> {
                addButton(ButtonType.URGE)
            }
            else -> {
            }
        }
        // The shadow frame is hidden when no button was added, so records in other states show no
        // empty bar.
        if(findViewById<LinearLayout>(R.id.llBtnContainer).childCount==0){
            findViewById<ShadowLayout>(R.id.sl).visibility = View.GONE
        } else {
            findViewById<ShadowLayout>(R.id.sl).visibility = View.VISIBLE
        }
    }

    /**
     * Each button is a FrameLayout of width 0 and weight 1, so buttons share the row equally: two
     * buttons get half the width each, one button gets all of it.
     */
    private fun addButton(recall: ButtonType) {
        val frameLayout = FrameLayout(this)
        val lp = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT)
        lp.weight = 1f
        frameLayout.layoutParams = lp
        val iconFontTextView = DrawIconFontTextView(this)
        val layoutParams = FrameLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.gravity = Gravity.CENTER
        iconFontTextView.layoutParams = layoutParams
        iconFontTextView.setTextColor(
            ResourcesCompat.getColor(
                resources,
                R.color.cooperate_color_text_weak,
                theme
            )
        )
        iconFontTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        iconFontTextView.setSize(WindowUtils.dip2Px(14f))
        iconFontTextView.setColor(
            ResourcesCompat.getColor(
                resources,
                R.color.cooperate_color_text_weak,
                theme
            )
        )
        iconFontTextView.setSpace(WindowUtils.dip2Px(8f))
        iconFontTextView.setPosition(DrawIconFontTextView.IconPosition.START)
        iconFontTextView.gravity = Gravity.CENTER
        // The icon set here is what the click handler later matches on, so the four icon strings
        // must stay distinct from each other.
        when (recall) {
            ButtonType.URGE -> {
                iconFontTextView.text = "催办"
                iconFontTextView.setIcon(getString(R.string.icon_task_time))
            }
            ButtonType.RECALL -> {
                iconFontTextView.text = "撤回"
                iconFontTextView.setIcon(getString(R.string.icon_approval_recall))
            }
            ButtonType.EDIT -> {
                iconFontTextView.text = "编辑"
                iconFontTextView.setIcon(getString(R.string.icon_project_edit))
            }
            ButtonType.DELETE -> {
                iconFontTextView.text = "删除"
                iconFontTextView.setIcon(getString(R.string.icon_project_delete))
            }
        }
        frameLayout.addView(iconFontTextView)
        frameLayout.singleClick {
            // Maps the screen's finance type to the access name checked on click; any type not
            // listed maps to an empty string.
            val access  = when (type) {
                FinanceType.CONTRACT -> {
                    ProjectOperateAccess.CONTRACT.name
                }
                FinanceType.STAMP -> {
                    ProjectOperateAccess.SEAL.name
                }
                FinanceType.INVOICE -> {
                    ProjectOperateAccess.INVOICE.name
                }
                FinanceType.PAY -> {
                    ProjectOperateAccess.EXPENDITURE.name
                }
                FinanceType.INCOME -> {
                    ProjectOperateAccess.INCOME.name
                }
                else -> {""}
            }
            // Without the right a toast is shown and the click ends before any presenter call or
            // dialog.
            if(!ProjectDetailActivity.hasAccess(access)){
                ToastUtils.showToast("你没有权限")
                return@singleClick
            }
            // Chooses the action by comparing the view's icon with the same string resources set
            // above.
            when (iconFontTextView.getDIFTIcon()
                ) {
                getString(R.string.icon_task_time) -> {
                    //催办
                    presenter.urgeApproval(financeDetail)
                }
                getString(R.string.icon_approval_recall) -> {
                    //撤回

                    val simpleMessageDialog = SimpleMessageDialog.newInstance(
                        "撤回${type.typeName}审批",
                        "确定要撤回该${type.typeName}审批",
                        "确定",
                        "取消"
                    )
                    // Only the positive dialog button sends the recall; the negative one just
                    // closes the dialog.
                    simpleMessageDialog.setOnClickListener { dialog, which ->
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            presenter.recallApproval(financeDetail)
                        }
                    }

                    simpleMessageDialog.show(supportFragmentManager, SimpleMessageDialog::class.java.simpleName)
                }
                getString(R.string.icon_project_edit) -> {
                    //编辑
                    val type = intent.getSerializableExtra(FINANCE_TYPE) as FinanceType

                    // Opens the edit screen for REQUEST_REFRESH with the stored record and its
                    // projectId, or an empty string when projectId is null.
                    startActivityWithTransition(CreateFinanceActivity.buildIntent(this, type, false, true, financeDetail?.projectId ?: "", financeDetail), REQUEST_REFRESH)
                }
                getString(R.string.icon_project_delete) -> {
                    //删除
                    val simpleMessageDialog = SimpleMessageDialog.newInstance(
                        "删除${type.typeName}审批",
                        "确定要删除该${type.typeName}审批",
                        "确定",
                        "取消"
                    )
                    simpleMessageDialog.setOnClickListener { dialog, which ->
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            presenter.deleteApproval(financeDetail)
                        }
                    }

                    simpleMessageDialog.show(supportFragmentManager, SimpleMessageDialog::class.java.simpleName)
                }
                else -> {
                }
            }
        }

        // Buttons are appended in call order, so they appear left to right in the order
        // setupBottomBtn adds them.
        findViewById<LinearLayout>(R.id.llBtnContainer).addView(
            frameLayout
        )
    }

    override fun showError(t: Throwable?) {
        super.showError(t)
    }

    /**
     * Reloading re-runs the typed load callback, which requests access again and so rebuilds the
     * buttons for the new status.
     */
    override fun onApprovalUrgeSuccess() {
        ToastUtils.showToast("您的催办发送成功")
        refreshDetailInfo()
    }

    /**
     * No toast here; the reload alone updates the rows and replaces the buttons for the recalled
     * state.
     */
    override fun onApprovalRecallSuccess() {
        refreshDetailInfo()
    }

    /**
     * Leaves through onBackPressed, so the caller still receives the RESULT_OK result with the
     * type.
     */
    override fun onApprovalDeleteSuccess() {
        ToastUtils.showToast("删除成功")
        onBackPressed()
    }

    override fun onBackPressed() {
        // Every exit through back, including the toolbar arrow, returns RESULT_OK with the same
        // type extra the screen was started with.
        setResult(Activity.RESULT_OK,Intent().putExtra(FINANCE_TYPE, intent.getSerializableExtra(FINANCE_TYPE)))
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code, or a cancelled edit, leaves the shown data as it is.
        if (requestCode == REQUEST_REFRESH && resultCode == Activity.RESULT_OK) {
            refreshDetailInfo()
        }
    }
    override fun getContentViewLayoutId(): Int = R.layout.activity_coop_finance_detail

}
