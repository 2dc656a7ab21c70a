/*
 * Shows one approval's details in a status-wrapped list and lets the user pass or reject it
 * through an edit dialog. The presenter delivers content to showApprovalContent, which fills the
 * adapter, the stamp and the bottom bar. Pressing pass first asks the presenter for auto number
 * options, and responseAutoNumberList then opens the dialog set up for passing. Both pass and
 * reject end in presenter.onChangeApprovalState, whose success returns through
 * showApprovalStateChanged and reloads the content. Errors switch the status wrapper to dedicated
 * status views.
 */
package com.sysator.cicada.tools.approval.content

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.finance.autonumber.ChoiceAutoNumberAdapter
import com.sysator.cicada.view.iconfont.IconFontTextView
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.base.exception.Http400Exception
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.lawcase.create.conflict.ConflictBean
import com.sysator.cicada.startHomePage
import com.sysator.cicada.tools.approval.create.CaseNumberInfo
import com.sysator.cicada.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_approval_content.*

/**
 * @title:  编辑框
 */
fun Activity.showEditDialog(
    defaultNumber: String = "",
    onClickListener: (holder: CacheViewHolder, dialog: Dialog) -> Unit
): CacheViewHolder {
    // Inflated against the decor view with attachToRoot false, so layout params resolve from that
    // parent without attaching it; setContentView attaches it below.
    val view =
        layoutInflater.inflate(R.layout.dialog_double_edit, (window.decorView as ViewGroup), false)
    val holder = CacheViewHolder(view)
    val dialog = CustomDialog(defaultNumber, holder, this, R.style.Dialog_Global)
    dialog.show()
    dialog.setContentView(holder.itemView)
    //按外部不取消
    dialog.setCanceledOnTouchOutside(false)
    //不让手机默认的返回键 取消对话框
    dialog.setCancelable(false)

    val iftName = holder.containerView.findViewById<IconFontTextView>(R.id.iftName)
    iftName.setIcon(0, 14, R.string.icon_title_dropdown)
    iftName.setTextColor(ContextCompat.getColor(iftName.context, R.color.color4b5467))
    // Toggles the auto number list: the space takes the list's previous visibility and the list
    // the opposite, so one of them shows. For example, with the list visible a click hides it,
    // shows the space and restores the dropdown icon. The label text is cleared on every click.
    iftName.singleClick {
        iftName.setText("")
        val space = holder.containerView.findViewById<Space>(R.id.space)
        val rvAutoNumber = holder.containerView.findViewById<RecyclerView>(R.id.rvAutoNumber)
        space.visibility = if (rvAutoNumber.visibility == View.VISIBLE) View.VISIBLE else View.GONE
        rvAutoNumber.visibility = if (rvAutoNumber.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        if (rvAutoNumber.visibility == View.VISIBLE) {
            iftName.setIcon(0, 14, R.string.icon_title_drag_up)
        } else {
            iftName.setIcon(0, 14, R.string.icon_title_dropdown)
        }
    }

    val txtPositive = holder.containerView.findViewById<TextView>(R.id.txtPositive)
    // The caller's listener decides whether to dismiss; the dialog stays open unless it does.
    txtPositive.singleClick { onClickListener(holder, dialog) }

    val txtNegative = holder.containerView.findViewById<TextView>(R.id.txtNegative)
    txtNegative.singleClick { dialog.dismiss() }

    // Focus and keyboard go to editName when the name row is visible, otherwise to editRemark; the
    // 50 ms delay lets callers change llName's visibility after this function returns, as
    // responseAutoNumberList does.
    holder.itemView.postDelayed({
        val llName = holder.containerView.findViewById<LinearLayout>(R.id.llName)

        if (llName.visibility == View.VISIBLE) {
            val editName = holder.containerView.findViewById<EditText>(R.id.editName)
            editName.openInputMethod(true)
        } else {
            val editRemark = holder.containerView.findViewById<EditText>(R.id.editRemark)
            editRemark.openInputMethod(true)
        }

    }, 50)

    // ChoiceAutoNumberAdapter gets the dialog; responseAutoNumberList later finds this adapter
    // again to fill and read the choices.
    holder.containerView.findViewById<RecyclerView>(R.id.rvAutoNumber).run {
        layoutManager = LinearLayoutManager(context)
        adapter = ChoiceAutoNumberAdapter(context, false, dialog)
    }

    // Returned so callers can retitle the dialog and adjust its fields after it is shown.
    return holder
}

/**
 *  File descrip：approval content
 */
class ApprovalContentActivity : PresenterActivity<ApprovalContentContract.Presenter>(),
    ApprovalContentContract.View {

    /**
     * Holds the loaded ApprovalContentBean; later calls read adapter.approvalBean, so they rely on
     * showApprovalContent having run.
     */
    internal val adapter by lazy { ApprovalContentAdapter(this) }
    private var currentReturnNetworkStatus: String? = ""
    /**
     * Wraps the content adapter so the list can switch between content and status views by status
     * code; initView sets it on the RecyclerView.
     */
    private val statusWrapper: StatusWrapper<CacheViewHolder> by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            client = adapter
        }
    }
    /**
     * Limits the already-handled toast to the first load; also cleared after this screen changes
     * the state itself.
     */
    private var isFirst = true
    override fun createPresenter(): ApprovalContentContract.Presenter {
        // EXTRA_ID must be present, since !! throws otherwise; the source type falls back to 1.
        return ApprovalContentPresenter(
            this, ApprovalContentModule(),
            intent.getStringExtra(EXTRA_ID)!!,
            intent.getIntExtra(EXTRA_SOURCE_TYPE, 1)
        )
    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_approval_content
    }

    override fun initView() {
        iftActionLeft.apply {
            setIcon(0, 14, R.string.icon_close)
            singleClick { onBackPressed() }
        }
        iftTitle.text = "审批详情"

        iftActionRight.visibility = View.GONE
        recyclerView.layoutManager =
            LinearLayoutManager(this)
        recyclerView.adapter = statusWrapper
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {})
    }

    override fun onBackPressed() {
        // When this screen is the task's only activity, startHomePage runs before the normal back
        // handling.
        if (isTaskRoot) {
            startHomePage(this, true)
        }
        super.onBackPressed()
    }

    override fun showApprovalContent(approval: ApprovalContentBean) {
        // Types 6 and 8 also request stamp conflict data, which arrives in
        // showContractStampConflict; nothing is requested when approvalInfo or its id is null.
        when (approval.headInfo.type) {
            6, 8 -> approval.approvalInfo?.id?.let { presenter.onGetContractStampConflict(it) }
        }
        adapter.approvalBean = approval
        adapter.changeDataSet()
        showStamp(approval)
        // The pass and reject bar shows only when operation is 1.
        bottomView.visibility =
            if (approval.headInfo.operation == 1) View.VISIBLE else View.GONE
        // Only getIntent puts EXTRA_STATE; intents from open lack it, so state is 0 and the check
        // below is skipped.
        val state = if (intent?.extras?.containsKey(EXTRA_STATE) == true) intent?.extras?.get(EXTRA_STATE)
            ?: 0 else 0
        // Example: opened with state 1 while operation is now 0, so the toast shows and the bar
        // hides; isFirst keeps later reloads quiet.
        if (isFirst && (state is Int && state == 1)) {
            if (approval.headInfo.operation != state) {
                isFirst = false
                ToastUtils.showToast("该审批已被其他人处理")
                bottomView.visibility = View.GONE
            }
        }

        // The predicate always returns true, so every load switches the wrapper to status -3 after
        // the adapter data is set.
        statusWrapper.setCurrentStatusIf(-3) { true }
        operationButtom(approval.type)
    }

    private fun operationButtom(typeApprove: Int) {
        // Passing opens no dialog here; the auto number list comes back through
        // responseAutoNumberList, which opens it.
        txtPass.singleClick {
            presenter.onGetAutoNumberList(typeApprove)
        }
        txtRebut.singleClick {
            // Rejecting sends state 3 with the trimmed remark, an empty number and an empty
            // CaseNumberInfo.
            showEditDialog("") { holder, dialog ->
                dialog.dismiss()
                val remark = holder.containerView.findViewById<EditText>(R.id.editRemark).text.toString().trim()
                presenter.onChangeApprovalState(
                    3, adapter.approvalBean.headInfo.type,
                    "", remark, CaseNumberInfo(null, "")
                )
            }
        }
    }

    private fun showStamp(approvalBean: ApprovalContentBean) {
        signetView.visibility = View.GONE
        stampView.visibility = View.VISIBLE
        val applyTime =
            approvalBean.headInfo.time?.substringBefore("T", "")?.replace("-", ".") ?: "无"
        val approveTime =
            approvalBean.projectInfo.handleRecord?.handleTime?.substringBefore("T")?.replace("-", ".")
        val state = approvalBean.headInfo.state
        val status =
            approvalBean.projectInfo.handleRecord?.status?.toIntOrNull()
        // States 3 and 14 show the apply time with an inactive stamp, the listed states pick the
        // time by handle record status, and any other state hides the stamp.
        when (state) {
            3, 14 -> {
                txtStatus.text = approvalBean.getStateName()
                txtTime.text = applyTime
                stampView.isActivated = false
            }

            2, 10, 11, 13, 15, 17, 19 -> {
                txtStatus.text = approvalBean.getStateName()
                // the handling time is shown only for handle records with status 2 or 3
                txtTime.text =
                    if (status == null || status < 2 || status > 3 || approveTime == null)
                        applyTime
                    else approveTime
                // For example, status 2 or null activates the stamp, while 3 or 5 deactivates it.
                stampView.isActivated = status != 3 && status != 5
            }

            else -> {
                stampView.visibility = View.GONE
            }
        }
        txtTime.postInvalidate()
    }

    override fun showApprovalStateChanged(id: String, newState: Int) {
        // Cleared so the reload skips the already-handled toast for this screen's own change.
        isFirst = false
        // The caller receives the id and newState as the result before the content reloads.
        setResult(RESULT_OK, Intent().putExtra(EXTRA_ID, id).putExtra("newState", newState))
        presenter.onGetApprovalContent()
    }

    override fun showError(t: Throwable?) {
        when {
            // Code 90017 hides the action bar and shows a status view with the server message,
            // registered under -6 on each occurrence and switched to at once.
            t is Http400Exception && t.code == 90017 -> {
                bottomView.visibility = View.GONE
                currentReturnNetworkStatus = t.message
                recyclerView.let { list ->
                    with(GlobeStatusViewHolder.globalSingleActionHolder2(list)) {
                        containerView.findViewById<IconFontTextView>(R.id.iftStatus)
                            .setIcon(0, 70, getString(R.string.icon_no_project))
                        containerView.findViewById<TextView>(R.id.txtActionMessage).text =
                            currentReturnNetworkStatus
                        containerView.findViewById<Button>(R.id.txtAction).visibility = View.GONE
                        statusWrapper.addStatusView(-6, this)
                        statusWrapper.setCurrentStatus_2(-6)
                    }
                }
            }

            // Network errors force status -5; everything else goes to the base handling.
            t != null && isNetWorkError(t) ->
                showStatus(-5, true)

            else -> super.showError(t)
        }
    }

    private fun showStatus(status: Int, force: Boolean = false) {
        // With force false the predicate blocks the switch; showError passes true.
        statusWrapper.setCurrentStatusIf(status) { force }
    }

    override fun responseAutoNumberList(autoNumberList: ArrayList<CaseNumberInfo>) {
        val approvalType = adapter.approvalBean.headInfo.type
        val custom = adapter.approvalBean.approvalInfo?.customNumber
        // The dialog is prefilled with the approval's customNumber, or empty.
        var holder = showEditDialog(custom ?: "") { holder, dialog ->
            dialog.dismiss()
            val input = holder.containerView.findViewById<EditText>(R.id.editName).text.toString().trim()
            val remark = holder.containerView.findViewById<EditText>(R.id.editRemark).text.toString().trim()
            //获取自动编号
            val autoChoice = holder.containerView.findViewById<RecyclerView>(R.id.rvAutoNumber).adapter?.let {
                var wrapped: RecyclerView.Adapter<*>? = it
                while (wrapped is AbsAdapterWrapper<*> && wrapped !is ChoiceAutoNumberAdapter) {
                    wrapped = wrapped.wrappedAdapter
                }
                (wrapped as? ChoiceAutoNumberAdapter
                    ?: throw IllegalStateException("there are less than 1 ${ChoiceAutoNumberAdapter::class} instance"))
                    .newSelectAutoNumber
            }
            // A chosen auto number with a non-empty id wins over typed input; otherwise the typed
            // text becomes the number, so input 'A1' with no choice sends CaseNumberInfo(null,
            // 'A1').
            if (autoChoice != null && !autoChoice.id.isNullOrEmpty()) {
                presenter.onChangeApprovalState(2, approvalType, input, remark, autoChoice)
            } else {
                presenter.onChangeApprovalState(2, approvalType, input, remark, CaseNumberInfo(null, input))
            }
        }.apply {
            containerView.findViewById<TextView>(R.id.txtTitle).text = "通过审批"
            containerView.findViewById<EditText>(R.id.editName).hint =
                if (autoNumberList.isNotEmpty()) "未输入将自动生成编号" else ""
            containerView.findViewById<IconFontTextView>(R.id.iftName).visibility =
                if (autoNumberList.isNotEmpty()) View.VISIBLE else View.GONE
            containerView.findViewById<LinearLayout>(R.id.llName).visibility = View.VISIBLE
            containerView.findViewById<RecyclerView>(R.id.rvAutoNumber).visibility = View.GONE
            containerView.findViewById<Space>(R.id.space).visibility = View.VISIBLE
            //设置自动编号选项
            containerView.findViewById<RecyclerView>(R.id.rvAutoNumber).adapter?.let {
                var wrapped: RecyclerView.Adapter<*>? = it
                while (wrapped is AbsAdapterWrapper<*> && wrapped !is ChoiceAutoNumberAdapter) {
                    wrapped = (wrapped as AbsAdapterWrapper<*>).wrappedAdapter
                }
                val choiceAutoNumberAdapter = wrapped as? ChoiceAutoNumberAdapter
                    ?: throw IllegalStateException("there are less than 1 ${ChoiceAutoNumberAdapter::class} instance")
                choiceAutoNumberAdapter.refresh(autoNumberList, null)
            }
            // 重置编号
            containerView.findViewById<EditText>(R.id.editName).apply {
                // Set before the TextWatcher below is added, so this prefill does not fire it; the
                // cursor then moves to the end.
                setText(adapter.approvalBean.approvalInfo?.customNumber ?: "")
                setSelection(text.length)
            }
        }
        holder.containerView.findViewById<TextView>(R.id.txtPositive)
            .setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
        holder.containerView.findViewById<TextView>(R.id.txtPositive).text = "通过"
        holder.containerView.findViewById<EditText>(R.id.editName).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Any edit of the number hides the auto number list and shows the space in its
                // place.
                holder.containerView.findViewById<RecyclerView>(R.id.rvAutoNumber).visibility = View.GONE
                holder.containerView.findViewById<Space>(R.id.space).visibility = View.VISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    override fun showContractStampConflict(t: ConflictBean) {
        try {
            // Nothing is stored when approvalInfo is null; header 3 is redrawn either way.
            adapter.approvalBean.approvalInfo?.conflictBean = t
            adapter.changeHeader(3)
        } catch (e: Exception) {
        }
    }

    companion object {
        private const val EXTRA_ID = "id"
        private const val EXTRA_SOURCE_TYPE = "sourceType"
        private const val EXTRA_STATE = "state"
        /**
         * Starts the screen without EXTRA_STATE, so the already-handled check never runs.
         */
        fun open(context: Context, id: String, sourceType: Int = 1) =
            context.startActivity(Intent(context, ApprovalContentActivity::class.java).apply {
                putExtra(EXTRA_ID, id)
                putExtra(EXTRA_SOURCE_TYPE, sourceType)
            })

        /**
         * Passing state 1 makes the first load warn and hide the bar when operation is no longer
         * 1.
         */
        fun getIntent(context: Context, id: String, sourceType: Int = 1, state: Int = 0) =
            Intent(context, ApprovalContentActivity::class.java).apply {
                putExtra(EXTRA_ID, id)
                putExtra(EXTRA_SOURCE_TYPE, sourceType)
                putExtra(EXTRA_STATE, state)
            }
    }
}
