/*
 * Shows a list of approval processes for the user to pick one, and returns the chosen one as the
 * Activity result. Three adapters are stacked: the base adapter holds the beans and binds names,
 * the choice wrapper tracks and styles the checked row, and the status wrapper sits on top and
 * swaps in blank, network-error or empty views by status code. The presenter is built from the
 * project id and operation extras. The contract's view methods receive the loaded list, errors and
 * the chosen bean, and the id extra preselects the matching row once data arrives.
 */
package com.sysator.cicada.tools.approval.process

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Space
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.MultipleChoiceWrapper
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.iconfont.IconFontTextView

/**
 * 审批流程选择页
 */
class ApprovalProcessActivity : PresenterActivity<ApprovalProcessContract.Presenter>(),
        ApprovalProcessContract.View {

    /* View相关------------------------------------ */
    private val adapter: AutoRefreshAdapter<CacheViewHolder, ApprovalProcessBean> by lazy {
        // Base adapter that owns the list data. The check icon is hidden when each row is created,
        // and the choice wrapper shows it again only for the checked row.
        object : AutoRefreshAdapter<CacheViewHolder, ApprovalProcessBean>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
                val view = layoutInflater.inflate(R.layout.item_calendar_remind_list,
                        parent, false)
                val holder = CacheViewHolder(view)
                holder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox)
                        .visibility = View.GONE
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        // adapterPosition is NO_POSITION while the holder is being removed or
                        // awaiting layout, so a tap in that window is ignored instead of reading a
                        // bad index.
                        val position = holder.adapterPosition
                        if (position == RecyclerView.NO_POSITION) return
                        // Clearing all choices before checking the tapped row keeps exactly one
                        // row selected. The presenter then receives the bean at that position
                        // through the adapter's get.
                        multipleChoiceWrapper.run {
                            clearChoices()
                            setItemChecked(position, true)
                        }.also {
                            presenter.onProcessSelected(
                                    get(position))
                        }
                    }

                })
                return holder
            }

            override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                holder.containerView.findViewById<TextView>(R.id.txtName)
                        .text = get(position).name
            }

        }
    }
    private val multipleChoiceWrapper by lazy {
        object : MultipleChoiceWrapper<CacheViewHolder>() {
            /**
             * Both bind overloads apply the same color and icon logic, so payload-only rebinds
             * also refresh the checked styling. Checked rows get dark gray text and a visible
             * check icon; the rest get middle gray text and no icon.
             */
            override fun onBindViewHolder(holder: CacheViewHolder, position: Int, payloads: MutableList<Any>) {
                super.onBindViewHolder(holder, position, payloads)
                holder.containerView.findViewById<TextView>(R.id.txtName)
                        .setTextColor(ContextCompat.getColor(this@ApprovalProcessActivity,
                                if (isItemChecked(position)) R.color.colorDarkGray
                                else R.color.colorMiddleGray))
                holder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox)
                        .visibility =
                        if (isItemChecked(position)) View.VISIBLE else View.GONE
            }

            override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                super.onBindViewHolder(holder, position)
                holder.containerView.findViewById<TextView>(R.id.txtName)
                        .setTextColor(ContextCompat.getColor(this@ApprovalProcessActivity,
                                if (isItemChecked(position)) R.color.colorDarkGray
                                else R.color.colorMiddleGray))
                holder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox)
                        .visibility =
                        if (isItemChecked(position)) View.VISIBLE else View.GONE
            }

        }.apply {
            // Wraps the base adapter, so the chain runs statusWrapper -> multipleChoiceWrapper ->
            // adapter.
            setClient(adapter)
        }
    }
    /**
     * Status views are keyed by negative codes: -3 is a blank Space, -5 is network error with
     * retry, and -2 is the empty view. Building it calls findViewById, so it must first be touched
     * after the content layout is set.
     */
    private val statusWrapper by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            setClient(multipleChoiceWrapper)
            addStatusView(-3,
                    CacheViewHolder(Space(this@ApprovalProcessActivity)))
            addStatusView(-5, GlobeStatusViewHolder
                    .globalSingleActionHolder2(findViewById<RecyclerView>(R.id.recyclerView))
                    .apply {
                        containerView.findViewById<IconFontTextView>(R.id.iftStatus)
                                .setIcon(0, 70, R.string.icon_network_error)
                        containerView.findViewById<TextView>(R.id.txtActionMessage).text =
                                getString(R.string.network_error)
                        containerView.findViewById<Button>(R.id.txtAction).apply {
                            text =
                                    getString(R.string.retry_loading)
                            this.singleClick {
                                // Goes back to the blank view only if the list is empty, then
                                // subscribes again to reload.
                                showStatusIf(-3, false)
                                presenter.subscribe()
                            }
                        }
                    })
            addStatusView(-2,
                    GlobeStatusViewHolder.globalEmptyHolder(findViewById<RecyclerView>(R.id.recyclerView)))
            // Starts blank, so nothing shows until the first load result or error arrives.
            currentStatus = -3
        }
    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_approval_process
    }

    override fun initView() {
        /* 顶部导航 */
        findViewById<IconFontTextView>(R.id.iftActionLeft)
                .apply {
                    setIcon(0,
                            14, getString(R.string.icon_close))
                }
                .setOnClickListener({ onBackPressed() })
        findViewById<IconFontTextView>(R.id.iftTitle).text = "选择流程"
        findViewById<IconFontTextView>(R.id.iftActionRight).apply {
            visibility = View.GONE
        }

        /* 内容 */
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@ApprovalProcessActivity)
            // Assigning statusWrapper here triggers the lazy creation of all three adapters.
            adapter = statusWrapper
        }
    }

    /* Presenter相关-------------------------------------- */
    override fun createPresenter(): ApprovalProcessContract.Presenter {
        // Operation falls back to 0 when the extra is missing.
        return ApprovalProcessPresenter(this, ApprovalProcessModule(),
                intent.getStringExtra(EXTRA_PROJECT_ID),
                intent.getIntExtra(EXTRA_OPERATION, 0))
    }

    companion object {
        /* arguments */
        const val RESPONSE_APPROVAL_PROCESS = "process"

        private const val EXTRA_ID = "id"
        private const val EXTRA_OPERATION = "operation"
        private const val EXTRA_PROJECT_ID = "project_id"

        /**
         * Builds the launch Intent for a caller to start for a result. The chosen bean comes back
         * under RESPONSE_APPROVAL_PROCESS.
         */
        fun open(context: Context, id: String, operation: Int,
                 projectId: String): Intent {
            return Intent(context, ApprovalProcessActivity::class.java)
                    .putExtra(EXTRA_ID, id)
                    .putExtra(EXTRA_OPERATION, operation)
                    .putExtra(EXTRA_PROJECT_ID, projectId)
        }
    }

    /**
     * 需选中的审批流程id
     */
    private val selectedId by lazy {
        // Read lazily from the launching intent on first use.
        intent.getStringExtra(EXTRA_ID)
    }

    override fun showProcesses(approvalProcessBeen: ArrayList<ApprovalProcessBean>) {
        adapter.refresh(approvalProcessBeen, null)
        // The empty view replaces the list only when the loaded list has no items.
        statusWrapper.setCurrentStatusIf(-2) { approvalProcessBeen.isEmpty() }

        /* 选中指定流程 */
        adapter.indexOfFirst {
            it.id == selectedId
        }.takeIf {
            (0 until adapter.itemCount).contains(it)
        }?.apply {
            multipleChoiceWrapper.setItemChecked(this, true)
        }
    }

    override fun showError(t: Throwable?) {
        when {
            // Network errors go to the retry view, which replaces the list only if it is empty.
            // Every other error goes to the base handling.
            t?.isNetWorkError() == true -> {
                showStatusIf(-5, false)
            }
            else -> super.showError(t)
        }
    }

    override fun showProcessSelected(approvalProcessBean: ApprovalProcessBean) {
        // The bean travels as an extra, so the caller reads it back with the
        // RESPONSE_APPROVAL_PROCESS key.
        setResult(Activity.RESULT_OK, Intent()
                .putExtra(RESPONSE_APPROVAL_PROCESS, approvalProcessBean))
        finishAfterTransition()
    }

    /**
     * With force, the data is cleared first so the status view always shows. Without force, the
     * status shows only when the list is already empty, and any loaded rows stay visible.
     */
    fun showStatusIf(status: Int, force: Boolean) {
        if (force) {
            adapter.clear()
        }
        statusWrapper.setCurrentStatusIf(status) { adapter.isEmpty() || force }
    }
}
