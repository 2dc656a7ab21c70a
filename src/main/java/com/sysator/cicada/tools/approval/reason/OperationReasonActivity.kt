/*
 * Shows a list of (id, name) reason pairs, lets the user pick one, and returns the pick as the
 * activity result. The presenter loads reasons for the operation code from the intent and then
 * calls showReasons or showError. Three adapters are stacked: ReasonAdapter holds the rows and
 * binds names, MultipleChoiceWrapper tints the checked row and shows its check icon, and
 * StatusWrapper can put a blank, network-error or empty view in place of the rows. The
 * RecyclerView is given the outermost wrapper. Tapping a row checks it, puts reasonId and
 * reasonName into the result and finishes the activity.
 */
package com.sysator.cicada.tools.approval.reason

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.ViewGroup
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
 * 审批原因列表。
 */
class OperationReasonActivity : PresenterActivity<OperationReasonContract.Presenter>(),
        OperationReasonContract.View {
    companion object {
        private const val EXTRA_ID = "id"
        private const val EXTRA_OPERATION = "operation"

        /**
         * Returns an Intent rather than starting the activity. id is the currently chosen reason,
         * used to pre-check its row, and operation is handed to the presenter.
         */
        fun open(context: Context, id: String, operation: Int): Intent =
                Intent(context, OperationReasonActivity::class.java)
                        .putExtra(EXTRA_ID, id).putExtra(EXTRA_OPERATION, operation)
    }

    /**
     * Null when the extra is absent; then no row matches in showReasons and nothing is
     * pre-checked.
     */
    private val selectedId: String? by lazy { intent.getStringExtra(EXTRA_ID) }

    private val adapter: ReasonAdapter by lazy { ReasonAdapter() }
    private val multipleChoiceWrapper: MultipleChoiceWrapper<CacheViewHolder> by lazy {
        object : MultipleChoiceWrapper<CacheViewHolder>() {
            /**
             * Both bind overloads apply the same styling, so rows rebound with or without payloads
             * stay in step. A checked row gets dark gray text and a visible check icon; any other
             * row gets middle gray text and no icon.
             */
            override fun onBindViewHolder(holder: CacheViewHolder, position: Int, payloads: MutableList<Any>) {
                super.onBindViewHolder(holder, position, payloads)
                holder.containerView.findViewById<TextView>(R.id.txtName).setTextColor(
                        ContextCompat.getColor(this@OperationReasonActivity,
                                if (isItemChecked(position)) R.color.colorDarkGray else R.color.colorMiddleGray))
                holder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox)
                        .visibility = if (isItemChecked(position)) android.view.View.VISIBLE else android.view.View.GONE
            }

            override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                super.onBindViewHolder(holder, position)
                holder.containerView.findViewById<TextView>(R.id.txtName).setTextColor(
                        ContextCompat.getColor(this@OperationReasonActivity,
                                if (isItemChecked(position)) R.color.colorDarkGray else R.color.colorMiddleGray))
                holder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox)
                        .visibility = if (isItemChecked(position)) android.view.View.VISIBLE else android.view.View.GONE
            }
        }.apply {
            // Wraps the data adapter, so the check state is kept by position over ReasonAdapter's
            // rows.
            this.client = adapter
        }
    }
    // Status codes: -3 blank background, -5 network error, -2 empty data
    private val statusWrapper: StatusWrapper<CacheViewHolder> by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            client = multipleChoiceWrapper
            addStatusView(-3, CacheViewHolder(Space(this@OperationReasonActivity)))
            addStatusView(-5, GlobeStatusViewHolder.globalNetworkError(findViewById<RecyclerView>(R.id.recyclerView)))
            addStatusView(-2, GlobeStatusViewHolder.globalEmptyHolder(findViewById<RecyclerView>(R.id.recyclerView)))
            currentStatus = -3
        }
    }

    override fun getContentViewLayoutId() = R.layout.activity_operation_reason

    override fun initView() {
        val actionLeft = findViewById<IconFontTextView>(R.id.iftActionLeft)
        actionLeft.setIcon(0, 14, getString(R.string.icon_close))
        actionLeft.setOnClickListener { onBackPressed() }
        findViewById<IconFontTextView>(R.id.iftTitle).text = "选择流程"
        findViewById<IconFontTextView>(R.id.iftActionRight).visibility = android.view.View.GONE

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Reading statusWrapper here creates all three lazy adapters in the order they wrap each
        // other.
        recyclerView.adapter = statusWrapper
    }

    /**
     * The operation code falls back to 0 when the extra is missing.
     */
    override fun createPresenter() = OperationReasonPresenter(this,
            OperationReasonModule(), intent.getIntExtra(EXTRA_OPERATION, 0)
    )

    override fun showReasons(reasons: java.util.ArrayList<Pair<String, String>>) {
        adapter.refresh(reasons, null)
        // indexOfFirst gives -1 when no id matches, and the range check turns that into null so no
        // row is checked. Example: with selectedId "b" and rows [("a",…),("b",…)], index 1 is
        // checked.
        adapter.indexOfFirst { it.first == selectedId }.let { index ->
            if (index in 0 until adapter.itemCount)
                index
            else
                null
        }?.let { index ->
            multipleChoiceWrapper.setItemChecked(index, true)
        }

        // An empty list switches to the -2 empty view.
        statusWrapper.setCurrentStatusIf(-2) { reasons.isEmpty() }
    }

    override fun showError(t: Throwable?) {
        // A network error shows the -5 view inside the list; any other error, or null, goes to the
        // base showError.
        if (t?.isNetWorkError() == true)
            statusWrapper.setCurrentStatusIf(-5) { true }
        else
            super.showError(t)
    }

    /**
     * Only sets the name text. Colour and icon are set by multipleChoiceWrapper's bind, which runs
     * after this one.
     */
    private inner class ReasonAdapter : AutoRefreshAdapter<CacheViewHolder, Pair<String, String>>() {
        override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
            holder.containerView.findViewById<TextView>(R.id.txtName).text = get(position).second
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                layoutInflater.inflate(R.layout.item_calendar_remind_list, parent, false)
                        .let { CacheViewHolder(it) }
                        .also { holder ->
                            holder.itemView.singleClick {
                                // Clearing before checking keeps exactly one row selected.
                                multipleChoiceWrapper.clearChoices()
                                multipleChoiceWrapper.setItemChecked(holder.adapterPosition, true)

                                // The caller reads the chosen pair from these two extras.
                                setResult(Activity.RESULT_OK, Intent()
                                        .putExtra("reasonId", get(holder.adapterPosition).first)
                                        .putExtra("reasonName", get(holder.adapterPosition).second))
                                finishAfterTransition()
                            }
                        }
                        .also {
                            // The icon starts hidden; the wrapper's bind shows it only for the
                            // checked row.
                            it.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox)
                                    .visibility = android.view.View.GONE
                        }

    }
}
