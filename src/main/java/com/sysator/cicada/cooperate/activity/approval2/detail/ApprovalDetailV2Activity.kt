/*
 * Renders either a general approval or a finance management record on one screen, picking the mode
 * from the page type that one of the two companion builders puts in the launching intent. initView
 * wires the click handlers and the four lists, then asks ApprovalDetailV2Presenter for data. The
 * presenter answers through onApprovalDetailLoaded or showFinanceContentInfo, which store the
 * loaded object in approvalDetail or financeContentBean and decide which button bars, conflict,
 * trail and execute-record sections show. A second presenter, FinanceDetailPresenter, loads the
 * finance item behind an approval, and its onFinance*DetailLoad callbacks act on
 * requestFinanceDetailFor, which must be set before loadFinanceDetail is called. Edits started
 * from here come back through onActivityResult with REQUEST_REFRESH, which reloads the page in its
 * current mode.
 */
package com.sysator.cicada.cooperate.activity.approval2.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.cooperate.activity.create.ApprovalType
import com.sysator.cicada.cooperate.activity.createfinance.CreateFinanceActivity
import com.sysator.cicada.cooperate.activity.financedetail.FinanceDetailContract
import com.sysator.cicada.cooperate.activity.financedetail.FinanceDetailModule
import com.sysator.cicada.cooperate.activity.financedetail.FinanceDetailPresenter
import com.sysator.cicada.cooperate.activity.projectdetail.finance.ProjectFinanceFragment
import com.sysator.cicada.cooperate.entity.ApprovalDetailV2
import com.sysator.cicada.cooperate.entity.ApprovalRecord
import com.sysator.cicada.cooperate.entity.ExecuteRecord
import com.sysator.cicada.cooperate.entity.FinanceContractDetail
import com.sysator.cicada.cooperate.entity.FinanceIncomeDetail
import com.sysator.cicada.cooperate.entity.FinanceInvoiceDetail
import com.sysator.cicada.cooperate.entity.FinancePayDetail
import com.sysator.cicada.cooperate.entity.FinanceProjectDetail
import com.sysator.cicada.cooperate.entity.FinanceStampDetail
import com.sysator.cicada.cooperate.entity.OptionFile
import com.sysator.cicada.cooperate.entity.ProjectTrailLevelDetail
import com.sysator.cicada.lawcase.create.conflict.ConflictBean
import com.sysator.cicada.lawcase.create.project.conflict.ConflictActivity
import com.sysator.cicada.tools.approval.finance.FinanceContentBean
import com.sysator.cicada.utils.FileIconUtils
import com.sysator.cicada.utils.FileOpenUtils
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.singleClick
import com.sysator.cicada.startHomePage

/**
 * Acts as the view for both ApprovalDetailV2Contract and FinanceDetailContract, so callbacks from
 * two presenters land on the same instance and share its fields.
 */
class ApprovalDetailV2Activity : PresenterActivity<ApprovalDetailV2Presenter>(),
    ApprovalDetailV2Contract.View,
    FinanceDetailContract.View {

    /**
     * Set only by onApprovalDetailLoaded. It stays null in finance management mode and until the
     * first load returns, and loadFinanceDetail, parseProjectIdFromCallBack and the image gallery
     * all treat null as nothing loaded.
     */
    var approvalDetail: ApprovalDetailV2? = null

    /**
     * Set only by showFinanceContentInfo. The file-open callback reads its file list to build the
     * image gallery in finance management mode.
     */
    var financeContentBean: FinanceContentBean? = null

    /**
     * 1 means the approval waits on the current user and 2 means the current user sent it. An
     * intent without the extra, such as one from buildFinanceManageIntent, reads as 2.
     */
    private val sourceType by lazy { intent.getIntExtra(SOURCE_TYPE, 2) }

    /**
     * Empty string when the extra is missing, as with intents from buildFinanceManageIntent. Only
     * the approval detail mode sends it to the presenter.
     */
    val approvalId by lazy { intent?.getStringExtra(ID).orEmpty() }

    //页面类型，有详情页和财务管理页两种
    private val pageType: Int by lazy { intent?.getIntExtra(PAGE_TYPE, TYPE_APPROVAL_DETAIL) ?: TYPE_APPROVAL_DETAIL }

    //财务管理id
    private val financeManageId: String? by lazy { intent?.getStringExtra(FINANCE_MANAGE_ID) }

    //合同、用章、发票等id
    private val financeId: String? by lazy { intent?.getStringExtra(FINANCE_ID) }

    //财务管理类型
    val financeType: ProjectFinanceFragment.FinanceType? by lazy { intent?.getSerializableExtra(FINANCE_TYPE) as? ProjectFinanceFragment.FinanceType }

    //当前加载合同详情的目的（1 编辑 2 催办 3 撤回 4 财务审批）
    var requestFinanceDetailFor: Int = FOR_EDIT

    //财务合同详情presenter,用于操作合同等财务明细
    val financePresenter: FinanceDetailPresenter by lazy { FinanceDetailPresenter(this, FinanceDetailModule()) }

    /**
     * Kept as a field because it is refreshed and checked for emptiness directly, while the
     * RecyclerView holds executeStatusWrapper around it.
     */
    private val executeRecordAdapter by lazy { ExecuteRecordAdapter() }

    /**
     * Held directly so initView can install the file-open callback on it before it is attached to
     * rvBaseInfo.
     */
    private val approvalBaseInfoAdapter by lazy { ApprovalBaseInfoAdapter() }

    override fun getContentViewLayoutId() = R.layout.activity_approval_detail_v2

    /**
     * The lazy block calls findViewById, so it must not be touched before the content view is set;
     * its first use is in initView, when rvExecuteRecord gets its adapter. Status -2 is paired
     * with the empty execute-record layout.
     */
    private val executeStatusWrapper by lazy {
        StatusWrapper<CacheViewHolder>().also { wrapper ->
            wrapper.setClient(executeRecordAdapter)
            wrapper.addStatusView(
                -2,
                CacheViewHolder(
                    LayoutInflater.from(findViewById<RecyclerView>(R.id.rvExecuteRecord).context)
                        .inflate(
                            R.layout.item_empty_execute_record,
                            findViewById<RecyclerView>(R.id.rvExecuteRecord),
                            false
                        )
                )
            )
            // The wrapper starts in status -2, the one registered with the empty layout just
            // above.
            wrapper.setCurrentStatus(-2)
        }
    }

    /**
     * Both button bars start hidden, and only the load callbacks make them visible, so no buttons
     * can be reached until a load result decides which ones apply.
     */
    override fun initView() {
        findViewById<LinearLayout>(R.id.llBtnContainer).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llBtnContainerSourceSender).visibility = View.GONE
        // Reject, pass and recall use handler classes that are given this activity, so they can
        // reach its public fields and presenters.
        findViewById<TextView>(R.id.btnReject).singleClick(RejectClick(this))
        findViewById<TextView>(R.id.btnPass).singleClick(PassClick(this))
        findViewById<TextView>(R.id.btnRecall).singleClick(RecallClick(this))
        // Urge and edit share one load path. The flag tells the onFinance*DetailLoad callbacks
        // what to do once the finance item is fetched, so it is set before loadFinanceDetail is
        // called.
        findViewById<TextView>(R.id.btnUrge).singleClick {
            requestFinanceDetailFor = FOR_URGE
            loadFinanceDetail()
        }
        findViewById<TextView>(R.id.btnEdit).singleClick {
            requestFinanceDetailFor = FOR_EDIT
            loadFinanceDetail()
        }

        // In finance management mode the title is the finance type name followed by 详情.
        if (pageType == TYPE_APPROVAL_DETAIL) {
            findViewById<IconFontTextView>(R.id.iftTitle).text = "审批详情"
        } else {
            findViewById<IconFontTextView>(R.id.iftTitle).text = "${financeType?.typeName}详情"
        }
        findViewById<IconFontTextView>(R.id.iftActionLeft).setIcon(0, 16, R.string.icon_close)
        findViewById<IconFontTextView>(R.id.iftActionLeft).singleClick { onBackPressed() }
        // For an image, the gallery lists only the image files of the item loaded for the current
        // mode and opens at the tapped file. Any other file opens on its own.
        approvalBaseInfoAdapter.setFileOpenCallback {
            if (it.isImage) {
                val list = arrayListOf<OptionFile>()
                if (pageType == TYPE_APPROVAL_DETAIL) {
                    approvalDetail?.let { v ->
                        v.fileDetailList?.filter { bean -> FileIconUtils.isImage(bean.suffix) }?.forEach { bean ->
                            list.add(OptionFile(suffix = bean.suffix, fileId = bean.id, path = bean.path, name = bean.name))
                        }
                    }
                } else if (pageType == TYPE_FINANCE_MANAGE) {
                    financeContentBean?.let { v ->
                        v.fileList?.filter { bean -> FileIconUtils.isImage(bean.suffix) }?.forEach { bean ->
                            list.add(OptionFile(suffix = bean.suffix, fileId = bean.id, path = bean.path, name = bean.name))
                        }
                    }
                }
                // Matches on fileId. If the tapped file is not in the list, indexOfFirst gives -1
                // and coerceAtLeast turns it into 0, so the gallery opens at the first image.
                // Example: with three images, a tap on the second one's id gives index 1.
                val i2 = list.indexOfFirst { file ->
                    it.fileId == file.fileId
                }.coerceAtLeast(0)
                FileOpenUtils.openFile(it, this@ApprovalDetailV2Activity, list, i2)
            } else {
                FileOpenUtils.openFile(it, this@ApprovalDetailV2Activity)
            }
        }
        findViewById<RecyclerView>(R.id.rvBaseInfo).apply {
            layoutManager = LinearLayoutManager(this@ApprovalDetailV2Activity)
            adapter = approvalBaseInfoAdapter
        }
        // The trail and approval record adapters are not kept in fields; later code finds them
        // again through findAdapter on each RecyclerView.
        findViewById<RecyclerView>(R.id.rvTrailInfo).apply {
            layoutManager = LinearLayoutManager(this@ApprovalDetailV2Activity)
            addItemDecoration(ApprovalTrailItemDecoration())
            adapter = ApprovalTrailAdapter()
        }
        findViewById<RecyclerView>(R.id.rvApprovalRecord).apply {
            layoutManager = LinearLayoutManager(this@ApprovalDetailV2Activity)
            adapter = ApprovalNodeAdapter()
        }
        // The execute-record list is given the status wrapper instead of the bare adapter, so the
        // empty layout can stand in for rows.
        findViewById<RecyclerView>(R.id.rvExecuteRecord).apply {
            layoutManager = LinearLayoutManager(this@ApprovalDetailV2Activity)
            adapter = executeStatusWrapper
        }
        // A page type other than 1 or 2 loads nothing.
        if (pageType == TYPE_APPROVAL_DETAIL) {
            presenter.loadApprovalDetail(approvalId)
        } else if (pageType == TYPE_FINANCE_MANAGE) {
            presenter.loadFinanceManageDetail(financeId, financeManageId, financeType)
        }
    }

    /**
     * Takes the text after the last slash of the approval's callback string as the project id.
     * Example: "x/y/42" gives "42". A string with no slash, one whose only slash is at index 0, or
     * one ending in a slash gives "". Returns null only when no approval is loaded or it has no
     * callback.
     */
    fun parseProjectIdFromCallBack(): String? {
        approvalDetail?.callback?.let {
            val i = it.lastIndexOf("/")
            return if (i > 0) {
                it.substring(i + 1)
            } else ""
        }
        return null
    }

    /**
     * 加载合同详情数据
     */
    fun loadFinanceDetail() {
        // Maps approvalType 21 to 25 onto a finance type and picks the matching id from the
        // approval content. Any other type, or no loaded approval, requests CONTRACT with an empty
        // id. Example: type 23 requests INVOICE with content.invoiceId, or "" if that id is null.
        financePresenter.loadFinanceDetail(
            when (approvalDetail?.approvalType) {
                21 -> ProjectFinanceFragment.FinanceType.CONTRACT//合同
                22 -> ProjectFinanceFragment.FinanceType.STAMP//用章
                23 -> ProjectFinanceFragment.FinanceType.INVOICE//发票
                24 -> ProjectFinanceFragment.FinanceType.INCOME//收款
                25 -> ProjectFinanceFragment.FinanceType.PAY//支出
                else -> ProjectFinanceFragment.FinanceType.CONTRACT
            }, when (approvalDetail?.approvalType) {
                21 -> approvalDetail?.content?.contractId
                22 -> approvalDetail?.content?.sealId
                23 -> approvalDetail?.content?.invoiceId
                24 -> approvalDetail?.content?.incomeId
                25 -> approvalDetail?.content?.expenditureId
                else -> null
            }.orEmpty()
        )
    }

    /*财务接口回调*/

    override fun onUrgeSuccess() {
        // Only a toast here, unlike onApprovalUrgeSuccess, which also reloads the detail.
        ToastUtils.showToast("催办成功", true)
    }

    /**
     * Reloads so the button bar is worked out again from the new approval status.
     */
    override fun onRecallSuccess() {
        ToastUtils.showToast("撤回成功", true)
        refreshDetail()
    }

    override fun onApprovalUrgeSuccess() {
        ToastUtils.showToast("催办成功", true)
        refreshDetail()
    }

    /**
     * No toast, only a reload.
     */
    override fun onApprovalRecallSuccess() {
        refreshDetail()
    }

    /**
     * Branches on the purpose stored before loadFinanceDetail. Edit opens CreateFinanceActivity
     * for REQUEST_REFRESH, so a saved edit reloads this page; urge and recall go straight to
     * FinanceDetailPresenter. Any other value, FOR_FINANCE_OPERATE included, does nothing for a
     * contract.
     */
    override fun onFinanceContractDetailLoad(contractDetail: FinanceContractDetail) {
        when (requestFinanceDetailFor) {
            FOR_EDIT -> startActivityWithTransition(CreateFinanceActivity.buildIntent(
                this,
                ProjectFinanceFragment.FinanceType.CONTRACT,
                false,
                true,
                contractDetail.projectId.orEmpty(),
                contractDetail
            ), REQUEST_REFRESH)
            FOR_URGE -> financePresenter.urgeApproval(contractDetail)
            FOR_RECALL -> financePresenter.recallApproval(contractDetail)
        }
    }

    /**
     * Same dispatch as the contract handler, for a stamp record.
     */
    override fun onFinanceStampDetailLoad(stampDetail: FinanceStampDetail) {
        when (requestFinanceDetailFor) {
            FOR_EDIT -> startActivityWithTransition(CreateFinanceActivity.buildIntent(
                this,
                ProjectFinanceFragment.FinanceType.STAMP,
                false,
                true,
                stampDetail.projectId.orEmpty(),
                stampDetail
            ), REQUEST_REFRESH)
            FOR_URGE -> financePresenter.urgeApproval(stampDetail)
            FOR_RECALL -> financePresenter.recallApproval(stampDetail)
        }
    }

    /**
     * The only handler with a FOR_FINANCE_OPERATE branch. That branch opens the same edit screen
     * with one extra true argument, again for REQUEST_REFRESH.
     */
    override fun onFinanceIncomeDetailLoad(incomeDetail: FinanceIncomeDetail) {
        when (requestFinanceDetailFor) {
            FOR_EDIT -> startActivityWithTransition(CreateFinanceActivity.buildIntent(
                this,
                ProjectFinanceFragment.FinanceType.INCOME,
                false,
                true,
                incomeDetail.projectId.orEmpty(),
                incomeDetail
            ), REQUEST_REFRESH)
            FOR_URGE -> financePresenter.urgeApproval(incomeDetail)
            FOR_RECALL -> financePresenter.recallApproval(incomeDetail)
            FOR_FINANCE_OPERATE -> startActivityWithTransition(CreateFinanceActivity.buildIntent(
                this,
                ProjectFinanceFragment.FinanceType.INCOME,
                false,
                true,
                incomeDetail.projectId.orEmpty(),
                incomeDetail,
                true
            ), REQUEST_REFRESH)
        }
    }

    /**
     * Same dispatch as the contract handler, for an invoice record.
     */
    override fun onFinanceInvoiceDetailLoad(invoiceDetail: FinanceInvoiceDetail) {
        when (requestFinanceDetailFor) {
            FOR_EDIT -> startActivityWithTransition(CreateFinanceActivity.buildIntent(
                this,
                ProjectFinanceFragment.FinanceType.INVOICE,
                false,
                true,
                invoiceDetail.projectId.orEmpty(),
                invoiceDetail
            ), REQUEST_REFRESH)
            FOR_URGE -> financePresenter.urgeApproval(invoiceDetail)
            FOR_RECALL -> financePresenter.recallApproval(invoiceDetail)
        }
    }

    /**
     * Left empty: a loaded project detail has no effect on this screen.
     */
    override fun onFinanceProjectDetailLoad(projectDetail: FinanceProjectDetail) {

    }

    /**
     * Same dispatch as the contract handler, for a pay record.
     */
    override fun onFinancePayDetailLoad(payDetail: FinancePayDetail) {
        when (requestFinanceDetailFor) {
            FOR_EDIT -> startActivityWithTransition(CreateFinanceActivity.buildIntent(
                this,
                ProjectFinanceFragment.FinanceType.PAY,
                false,
                true,
                payDetail.projectId.orEmpty(),
                payDetail
            ), REQUEST_REFRESH)
            FOR_URGE -> financePresenter.urgeApproval(payDetail)
            FOR_RECALL -> financePresenter.recallApproval(payDetail)
        }
    }

    /**
     * Reloads the approval detail whatever the page mode. Both button bars stay hidden until
     * onApprovalDetailLoaded sets them again from the new data.
     */
    override fun refreshDetail() {
        presenter.loadApprovalDetail(approvalId)
        findViewById<LinearLayout>(R.id.llBtnContainer).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llBtnContainerSourceSender).visibility = View.GONE
    }

    /**
     * 刷新待办项目所选编号的进展（新增项目专用）
     */
    override fun onPassProjectInfoLoaded(pair: Triple<String, String, Boolean>) {
        // The triple's first value goes in as the dialog's seventh argument and its second as the
        // fifth; its third is not used here. On confirm, the dialog's first three values go to
        // updateProjectSnAndPassApproval with approvalId and the project id parsed from the
        // callback string, which is null when no callback is present.
        FinanceOperateDialog.newInstance(
            null,
            true,
            true,
            false,
            pair.second,
            null,
            pair.first,
            "通过审批",
            getString(R.string.please_select_serial_number_rule_project)
        ).also { dialog ->
            dialog.callBack = { first, second, third, _ ->
                presenter.updateProjectSnAndPassApproval(
                    first,
                    second,
                    third,
                    parseProjectIdFromCallBack(),
                    approvalId
                )
            }
            dialog.show(supportFragmentManager, FinanceOperateDialog::class.java.simpleName)
        }
    }

    /**
     * 弹出确认对话框，填写合同或用章编号后通过财务审批
     */
    override fun onShouldShowNumberRuleChecked(
        t: Boolean?, financeContentBean: FinanceContentBean, type: ProjectFinanceFragment.FinanceType
    ) {
        // The dialog is prefilled with the current contract or stamp number, and with "" for other
        // types. Its seventh argument is "4" for a contract, the stamp's type id for a stamp, and
        // "" otherwise.
        FinanceOperateDialog.newInstance(
            financeContentBean.projectId,
            true,
            t ?: false,
            true,
            when (type) {
                ProjectFinanceFragment.FinanceType.CONTRACT -> financeContentBean.contractNumber
                ProjectFinanceFragment.FinanceType.STAMP -> financeContentBean.stampNumber
                else -> ""
            },
            "",
            when (type) {
                ProjectFinanceFragment.FinanceType.CONTRACT -> "4"
                ProjectFinanceFragment.FinanceType.STAMP -> financeContentBean.stampTypeId
                else -> ""
            },
            "确认${type.typeName}",
            StringBuilder().also {
                // Builds the prompt from three parts. A true t gives 请选择/输入 and false or null
                // gives 请输入; then comes 合同 for a contract or 用章 for any other type, then 编号.
                // Example: t null with STAMP gives 请输入用章编号.
                if (t == true) {
                    it.append(
                        "请选择/输入"
                    )
                } else it.append(
                    "请输入"
                )
            }.append(
                if (type == ProjectFinanceFragment.FinanceType.CONTRACT) "合同" else "用章"
            ).append(
                "编号"
            ).toString()
        ).also {
            // On confirm, the dialog's values go to passFinanceOperate together with the bean and
            // type captured by this call.
            it.callBack = { first, second, third, list ->
                presenter.passFinanceOperate(
                    first, second, third, list, financeContentBean, type
                )
            }
            it.show(supportFragmentManager, FinanceOperateDialog::class.java.simpleName)
        }
    }

    /**
     * The group becomes visible in both branches. Only a non-null result that has conflicts marks
     * it with the serious colour and makes a tap open ConflictActivity.
     */
    override fun onSimpleConflictChecked(t: ConflictBean?) {
        findViewById<LinearLayout>(R.id.llConflictGroup).visibility = View.VISIBLE
        if (t != null && !t.isEmptyConflict) {
            findViewById<IconFontTextView>(R.id.iftConflictValue).setTextColor(
                ContextCompat.getColor(this, R.color.cooperate_color_serious)
            )
            findViewById<IconFontTextView>(R.id.iftConflictValue).replaceIcon(0, getString(R.string.icon_about_app))
            findViewById<TextView>(R.id.tvConflictResult).text = StringBuilder().append(
                "检测到"
            ).append(
                "项目利冲"
            ).toString()
            findViewById<ImageView>(R.id.iftMore).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llConflictGroup).singleClick {
                startActivityWithTransition(
                    ConflictActivity.newInstanceForDirectShowConflictInfo(
                        this, t, t.projectScope
                    )
                )
            }
        } else {
            findViewById<IconFontTextView>(R.id.iftConflictValue).setTextColor(
                ContextCompat.getColor(this, R.color.cooperate_color_safe)
            )
            findViewById<IconFontTextView>(R.id.iftConflictValue).replaceIcon(0, getString(R.string.icon_ocr_upload))
            findViewById<TextView>(R.id.tvConflictResult).text = StringBuilder().append(
                "未检测到"
            ).append(
                "项目利冲"
            ).toString()
            // INVISIBLE rather than GONE keeps the arrow's space, so the row layout does not shift
            // between the two results.
            findViewById<ImageView>(R.id.iftMore).visibility = View.INVISIBLE
            findViewById<LinearLayout>(R.id.llConflictGroup).singleClick(EmptyConflictClick())
        }
    }

    /**
     * RESULT_OK is set on every back press, so a caller that started this screen for a result sees
     * OK whether or not anything changed. When this screen is the root of its task, the home page
     * is started after finishing, so back does not simply leave the task.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
        if (isTaskRoot) startHomePage(true)
    }

    override fun createPresenter() = ApprovalDetailV2Presenter(this, ApprovalDetailV2Module())

    /**
     * First decides the button bars from sourceType and status, then fills the header, base info,
     * conflict, trail, approval record and execute-record sections.
     */
    override fun onApprovalDetailLoaded(
        approvalDetailV2: ApprovalDetailV2, items: ArrayList<Pair<String, Any?>>, trails: ArrayList<ProjectTrailLevelDetail>
    ) {
        approvalDetail = approvalDetailV2
        //待我审批
        if (sourceType == 1 && approvalDetailV2.isUserCanOperate) {
            findViewById<LinearLayout>(R.id.llBtnContainer).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llBtnContainerSourceSender).visibility = View.GONE
            //我发出的
        } else if (sourceType == 2 && approvalDetailV2.isFinanceApproval) {
            // For a sent finance approval, recall shows when the status is 1 and no approval
            // record has result 2 (a null record list counts as none). Urge shows whenever the
            // status is 1, and edit shows when it is 4, so only statuses 1 and 4 show the bar.
            // Example: status 1 with a record of result 2 shows urge only, and the divider stays
            // hidden because it needs recall and urge together.
            val isWaitingStatus = approvalDetailV2.approvalStatus == 1
            //审批中状态，且审批记录中没有结果为 2 的节点，则允许撤回
            val isHitWaitingProcessWithReject = if (isWaitingStatus) {
                approvalDetailV2.approvalRecords?.none { it.result == 2 } ?: true
            } else false
            //审批中状态，则允许催办
            val isHitWaitingProcessWithoutReject = approvalDetailV2.approvalStatus == 1
            val isHitDenyStatus = approvalDetailV2.approvalStatus == 4
            if (!isHitWaitingProcessWithReject && !isHitWaitingProcessWithoutReject && !isHitDenyStatus) {
                findViewById<LinearLayout>(R.id.llBtnContainerSourceSender).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.llBtnContainerSourceSender).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.flRecall).visibility = if (isHitWaitingProcessWithReject) {
                    View.VISIBLE
                } else View.GONE
                findViewById<FrameLayout>(R.id.flUrge).visibility = if (isHitWaitingProcessWithoutReject) {
                    View.VISIBLE
                } else View.GONE
                findViewById<FrameLayout>(R.id.flEdit).visibility = if (isHitDenyStatus) {
                    View.VISIBLE
                } else View.GONE
                findViewById<View>(R.id.divideBtn).visibility =
                    if (isHitWaitingProcessWithReject && isHitWaitingProcessWithoutReject) View.VISIBLE else View.GONE
            }
        } else {
            // Any other source type, or a sent approval that is not a finance approval, shows no
            // buttons.
            findViewById<LinearLayout>(R.id.llBtnContainerSourceSender).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llBtnContainer).visibility = View.GONE
        }
        approvalDetailV2.createUser?.let { findViewById<IconFontTextView>(R.id.iftAvatar).loadAvatar(it) }
        // The sender's username is shown only for source type 1. Otherwise, or when the name is
        // null, 我 is used.
        findViewById<TextView>(R.id.tvApprovalName).text = StringBuilder().apply {
            append(
                (if (sourceType == 1) approvalDetailV2.createUser?.username else null) ?: "我"
            ).append(
                "发起的"
            ).append(
                approvalDetailV2.approvalTypeName
            )
        }.toString()
        findViewById<TextView>(R.id.tvApprovalStatus).text = approvalDetailV2.stateName
        findViewById<TextView>(R.id.tvApprovalStatus).setTextColor(
            ResourcesCompat.getColor(
                resources, approvalDetailV2.stateNameColor, theme
            )
        )
        // findAdapter throws IllegalStateException if the list's adapter neither is nor wraps an
        // ApprovalBaseInfoAdapter; the ?. only covers a null adapter.
        findViewById<RecyclerView>(R.id.rvBaseInfo).adapter?.findAdapter<ApprovalBaseInfoAdapter>()?.refresh(items)
        //项目审批，需要检查利冲
        if (approvalDetailV2.approvalType != ApprovalType.CREATE_PROJECT.type) {
            findViewById<LinearLayout>(R.id.llConflictGroup).visibility = View.GONE
        } else onSimpleConflictChecked(approvalDetailV2.content?.conflictInfo)

        // An empty trail list hides the trail section together with the divider above it.
        if (trails.isEmpty()) {
            findViewById<View>(R.id.dividerBaseInfo).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.clTrailInfoContainer).visibility = View.GONE
        } else {
            findViewById<View>(R.id.dividerBaseInfo).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.clTrailInfoContainer).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rvTrailInfo).adapter?.findAdapter<ApprovalTrailAdapter>()?.refresh(trails)
        }
        findViewById<RecyclerView>(R.id.rvApprovalRecord).adapter?.findAdapter<ApprovalNodeAdapter>()?.setStatus(approvalDetailV2.approvalStatus)
        // A null record list leaves the adapter's previous rows in place.
        approvalDetailV2.approvalRecords?.let {
            findViewById<RecyclerView>(R.id.rvApprovalRecord).adapter?.findAdapter<ApprovalNodeAdapter>()
                ?.refresh(it)
        }

        // needConflict decides, apart from the approval type check above, whether a new conflict
        // check is requested for the project.
        if (approvalDetailV2.needConflict()) {
            presenter.checkProjectConflict(approvalDetailV2.content?.projectInfo?.projectId)
        }
        // Finance approvals show the execute-record section, titled by the same 21 to 25 codes as
        // loadFinanceDetail, and ask the presenter for its rows.
        if (approvalDetailV2.isFinanceApproval) {
            findViewById<View>(R.id.dividerExecuteRecord).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.clExecuteRecord).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvExecuteRecordTitle).text = StringBuilder().append(
                when (approvalDetailV2.approvalType) {
                    21 -> "合同"
                    22 -> "用章"
                    23 -> "发票"
                    24 -> "收款"
                    25 -> "支出"
                    else -> ""
                }
            ).append("记录")
            presenter.loadFinanceExecuteRecord(approvalDetailV2.id, approvalDetailV2.approvalType)
        } else {
            findViewById<View>(R.id.dividerExecuteRecord).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.clExecuteRecord).visibility = View.GONE
        }
    }

    /**
     * A null list becomes an empty one, so the adapter is cleared instead of keeping old rows. The
     * check passed along with status -2, the empty layout, is whether the adapter is now empty.
     */
    override fun onExecuteRecordLoaded(t: ArrayList<ExecuteRecord>?) {
        executeRecordAdapter.refresh(t ?: arrayListOf())
        executeStatusWrapper.setCurrentStatusIf(-2) {
            executeRecordAdapter.isEmpty
        }
    }

    /**
     * Left empty: a deletion has no effect on this screen.
     */
    override fun onApprovalDeleteSuccess() {

    }

    /**
     * Left empty: access results have no effect on this screen.
     */
    override fun onUserProjectAccessLoaded(accesses: ArrayList<String>) {

    }

    /**
     * The finance management counterpart of onApprovalDetailLoaded: it fills the same sections
     * from a FinanceContentBean and from lists the presenter has already built.
     */
    override fun showFinanceContentInfo(
        items: ArrayList<Pair<String, Any?>>,
        financeContentBean: FinanceContentBean,
        approvalNodeList: ArrayList<ApprovalRecord>,
        executeRecords: ArrayList<ExecuteRecord>
    ) {
        // Stored for the image gallery built in the file-open callback.
        this.financeContentBean = financeContentBean
        findViewById<LinearLayout>(R.id.llBtnContainer).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llBtnContainerSourceSender).visibility = View.GONE
        //头部信息
        findViewById<IconFontTextView>(R.id.iftAvatar).loadAvatar(
            MemberBean(
                financeContentBean.createUserId.orEmpty(),
                financeContentBean.createUserName,
                financeContentBean.createUserHeadImage,
                workforce = (financeContentBean.createUserWorkforce ?: false)
            )
        )
        // Shows 我 when the creator is the session user or the creator name is null; otherwise
        // shows the creator's name.
        findViewById<TextView>(R.id.tvApprovalName).apply {
            text = StringBuilder().apply {
                append(
                    (if (financeContentBean.createUserId != SessionProvider.get().userId) {
                        financeContentBean.createUserName
                    } else null) ?: "我"
                ).append(
                    "发起的"
                ).append(
                    financeType?.typeName.orEmpty()
                ).append(
                    "审批"
                )
            }
        }
        // Only the last handle record sets the header state. Status 1 shows the buttons and the
        // status text; any other status hides the buttons and shows the stamp view.
        if (financeContentBean.handleRecords.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.llBtnContainer).visibility = View.GONE
            findViewById<TextView>(R.id.tvApprovalStatus).visibility = View.GONE
            findViewById<View>(R.id.stampView).visibility = View.GONE
        } else financeContentBean.handleRecords!!.last().apply {
            when (status) {
                1 -> {
                    findViewById<LinearLayout>(R.id.llBtnContainer).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvApprovalStatus).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvApprovalStatus).text =
                        this.getFinanceState(financeType?.financeTypeInt ?: 4)
                    findViewById<TextView>(R.id.tvApprovalStatus).setTextColor(
                        ResourcesCompat.getColor(
                            resources, R.color.cooperate_color_fachan_blue, theme
                        )
                    )
                    findViewById<View>(R.id.stampView).visibility = View.GONE
                }
                else -> {
                    findViewById<TextView>(R.id.tvApprovalStatus).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llBtnContainer).visibility = View.GONE
                    findViewById<View>(R.id.stampView).visibility = View.VISIBLE
                    // handleTime is cut at "T" and its dashes become dots. The two variants differ
                    // when there is no "T": timePartFromUtc becomes "" while timeFromStampSuccess
                    // keeps the whole string. A null handleTime gives 无 for the first and null for
                    // the second.
                    val timePartFromUtc = handleTime?.substringBefore("T", missingDelimiterValue = "")?.replace("-", ".")
                        ?: "无"
                    val timeFromStampSuccess = handleTime?.substringBefore("T")?.replace("-", ".")
                    when (status) {
                        2, 6 -> {
                            findViewById<TextView>(R.id.txtStatus).text =
                                getFinanceState(financeType?.financeTypeInt ?: 4)
                            // In this branch only status 2 lies in 2..3. So status 2 with a
                            // non-null time uses timeFromStampSuccess, and status 6 uses
                            // timePartFromUtc.
                            findViewById<TextView>(R.id.txtTime).text =
                                if ((status ?: 1) in 2..3 && timeFromStampSuccess != null) timeFromStampSuccess else timePartFromUtc
                            // The status here is 2 or 6, so the stamp is always activated in this
                            // branch.
                            findViewById<View>(R.id.stampView).isActivated =
                                status != 3 && status != 5
                        }
                        3, 5 -> {
                            findViewById<TextView>(R.id.txtStatus).text =
                                getFinanceState(financeType?.financeTypeInt ?: 4)
                            findViewById<TextView>(R.id.txtTime).text = timePartFromUtc
                            findViewById<View>(R.id.stampView).isActivated = false
                        }
                        else -> findViewById<View>(R.id.stampView).visibility = View.GONE
                    }
                }
            }
        }

        //审批按钮
        findViewById<TextView>(R.id.btnReject).text = StringBuilder().append("驳回")
        // The handlers get the bean for the record shown now, and each reload installs new
        // handlers with the new bean.
        findViewById<TextView>(R.id.btnReject).singleClick(FinanceRejectClickHandler(this, financeContentBean))
        // A null or unlisted finance type leaves the pass button with no text.
        findViewById<TextView>(R.id.btnPass).text = when (financeType) {
            ProjectFinanceFragment.FinanceType.CONTRACT -> "确认"
            ProjectFinanceFragment.FinanceType.STAMP -> "盖章"
            ProjectFinanceFragment.FinanceType.INVOICE -> "开票"
            ProjectFinanceFragment.FinanceType.INCOME -> "收款"
            ProjectFinanceFragment.FinanceType.PAY -> "批准"
            else -> ""
        }
        findViewById<TextView>(R.id.btnPass).singleClick(FinanceOperateClickHandler(this, financeContentBean))
        //财务基本信息
        findViewById<RecyclerView>(R.id.rvBaseInfo).adapter?.findAdapter<ApprovalBaseInfoAdapter>()?.refresh(items)
        //财务只有合同、用章需要检查利冲
        if (financeType == ProjectFinanceFragment.FinanceType.STAMP || financeType == ProjectFinanceFragment.FinanceType.CONTRACT) {
            presenter.checkProjectConflict(financeContentBean.projectId)
        } else findViewById<LinearLayout>(R.id.llConflictGroup).visibility = View.GONE
        //财务暂无流程追踪
        findViewById<View>(R.id.dividerBaseInfo).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.clTrailInfoContainer).visibility = View.GONE
        //审批记录
        findViewById<RecyclerView>(R.id.rvApprovalRecord).adapter?.findAdapter<ApprovalNodeAdapter>()
            ?.setStatus(financeContentBean.approvalInfo?.approveStatus ?: 0)
        findViewById<RecyclerView>(R.id.rvApprovalRecord).adapter?.findAdapter<ApprovalNodeAdapter>()
            ?.refresh(approvalNodeList)
        //执行记录
        findViewById<View>(R.id.dividerExecuteRecord).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.clExecuteRecord).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvExecuteRecordTitle).text = StringBuilder().append(
            financeType?.typeName.orEmpty()
        ).append("记录")
        executeRecordAdapter.refresh(executeRecords)
        // The same empty check as in onExecuteRecordLoaded, written with size() instead of
        // isEmpty.
        executeStatusWrapper.setCurrentStatusIf(-2) {
            executeRecordAdapter.size() == 0
        }
    }

    /**
     * Both finance outcomes reload the finance record, so the header, buttons and records show the
     * new state.
     */
    override fun onRejectFinanceSuccess() {
        presenter.loadFinanceManageDetail(financeId, financeManageId, financeType)
    }

    override fun onPassFinanceSuccess() {
        presenter.loadFinanceManageDetail(financeId, financeManageId, financeType)
    }

    /**
     * Only REQUEST_REFRESH with RESULT_OK reloads, so a cancelled edit leaves the page as it is.
     * In approval mode the reload goes through refreshDetail, which also hides the button bars
     * until new data arrives.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_REFRESH && resultCode == Activity.RESULT_OK) {
            if (pageType == TYPE_APPROVAL_DETAIL) {
                refreshDetail()
            } else {
                presenter.loadFinanceManageDetail(financeId, financeManageId, financeType)
            }
        }
    }

    /**
     * Holds the extra keys read by the lazy fields, the two page modes, the load purposes kept in
     * requestFinanceDetailFor, and the request code for edits.
     */
    companion object {

        /**
         * Read by sourceType; only the values 1 and 2 change the button logic.
         */
        private const val SOURCE_TYPE = "source_type"

        /**
         * 审批详情
         */
        private const val TYPE_APPROVAL_DETAIL = 1

        /**
         * 财务管理
         */
        private const val TYPE_FINANCE_MANAGE = 2


        private const val ID = "approval_id"


        private const val PAGE_TYPE = "page_type"


        private const val FINANCE_MANAGE_ID = "finance_manage_id"


        private const val FINANCE_ID = "finance_id"


        private const val FINANCE_TYPE = "finance_type"


        /**
         * Builds an approval detail intent; sourceType picks the button logic in
         * onApprovalDetailLoaded.
         */
        fun buildIntent(context: Context, id: String, sourceType: Int): Intent =
            Intent(context, ApprovalDetailV2Activity::class.java).putExtra(ID, id).putExtra(
                SOURCE_TYPE, sourceType
            ).putExtra(
                PAGE_TYPE, TYPE_APPROVAL_DETAIL
            )

        /**
         * 构造财务详情信息
         */
        fun buildFinanceManageIntent(
            context: Context,
            manageId: String? = "",
            financeId: String? = "",
            financeType: ProjectFinanceFragment.FinanceType? = ProjectFinanceFragment.FinanceType.CONTRACT
        ): Intent = Intent(
            context, ApprovalDetailV2Activity::class.java
        ).putExtra(FINANCE_MANAGE_ID, manageId).putExtra(FINANCE_ID, financeId).putExtra(
            FINANCE_TYPE, financeType
        ).putExtra(PAGE_TYPE, TYPE_FINANCE_MANAGE)

        /**
         * load finance detail to edit
         */
        private const val FOR_EDIT = 1

        /**
         * load finance detail to urge
         */
        private const val FOR_URGE = 2

        /**
         * load finance detail to recall
         */
        private const val FOR_RECALL = 3

        /**
         * 用于财务流程审批；进入编辑页，直接返回通过操作
         */
        private const val FOR_FINANCE_OPERATE = 4

        /**
         * refresh requestCode
         */
        private const val REQUEST_REFRESH = 1000
    }
}

/**
 * 逐层拆开 AbsAdapterWrapper，找到指定类型的 adapter，找不到则抛出异常
 */
private inline fun <reified T : RecyclerView.Adapter<*>> RecyclerView.Adapter<*>.findAdapter(): T {
    // Starts from the receiver and steps into wrappedAdapter while the current adapter is a
    // wrapper but not yet a T. Example: a StatusWrapper around ExecuteRecordAdapter asked for
    // ExecuteRecordAdapter unwraps once. Asked for ApprovalNodeAdapter, it unwraps down to a
    // non-wrapper and then throws. A plain adapter of type T returns itself.
    var adapter: RecyclerView.Adapter<*>? = this
    while (adapter is AbsAdapterWrapper<*> && adapter !is T) {
        adapter = adapter.wrappedAdapter
    }
    // A null wrappedAdapter also ends the loop and throws here, with the same message.
    return adapter as? T ?: throw IllegalStateException("there are less than 1 ${T::class} instance")
}
