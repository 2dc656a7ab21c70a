/*
 * Shows a list of customer tags loaded by the presenter, lets the user tick several of them, and
 * returns the ticked tags to the caller. A caller builds the launch intent with newIntent, passing
 * the tags already chosen. When showTagList receives the loaded tags, refreshAdapter fills the
 * adapter and re-ticks the earlier choices. Row taps toggle the check state kept by
 * multipleChoiceAdapter and mirror it into newSelectedGroup, and the header checkbox shows whether
 * every row is ticked. The confirm button sends a copy of newSelectedGroup back under
 * RESPONSE_CODE.
 */
package com.sysator.cicada.tools.customer.tag

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.HeaderAndFooterWrapper
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.branezo.recyclerviewhelper.adapter.getWrappedPosition
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.iconfont.IconFontTextView

class CustomerTagActivity : PresenterActivity<CustomerTagContract.Presenter>(),
    CustomerTagContract.View {

    private val gestureDetectorHolder by lazy { GestureDetectorHolder(this) }
    /**
     * Tags passed in by newIntent. The intent is read lazily, on first use, and the set collapses
     * duplicate tags by equals and hashCode.
     */
    private val oldSelectedGroup by lazy {
        intent.getParcelableArrayListExtra<CustomerTagBean>(KEY_OLD_SELECTED).toHashSet()
    }
    /**
     * Current selection. It is seeded in refreshAdapter, changed by row clicks and copied into the
     * result on confirm.
     */
    internal val newSelectedGroup = ArrayList<CustomerTagBean>()
    private val totalGroups = ArrayList<CustomerTagBean>()

    internal val adapter: AutoRefreshAdapter<CacheViewHolder, CustomerTagBean> by lazy {
        object : AutoRefreshAdapter<CacheViewHolder, CustomerTagBean>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
                return CacheViewHolder(
                    layoutInflater.inflate(R.layout.item_contact_label, parent, false)
                ).apply {
                    itemView.setOnClickListener {
                        // adapterPosition counts rows of the RecyclerView's outer adapter, header
                        // rows included. getWrappedPosition maps it to an index in this adapter.
                        // Any result outside 0 until itemCount, such as -1, ends the click without
                        // changing anything.
                        val position = adapterPosition
                        val wrappedPosition =
                            findViewById<RecyclerView>(R.id.recyclerView).adapter?.getWrappedPosition(
                                adapter,
                                position
                            )?.takeIf {
                                it in 0 until adapter.itemCount
                            } ?: return@setOnClickListener

                        multipleChoiceAdapter.setItemChecked(
                            wrappedPosition,
                            !multipleChoiceAdapter.isItemChecked(wrappedPosition)
                        )

                        // The check state is read again after the toggle, so the selection list
                        // follows the new state.
                        if (multipleChoiceAdapter.isItemChecked(wrappedPosition)) {
                            newSelectedGroup.add(adapter[wrappedPosition])
                        } else {
                            newSelectedGroup.remove(adapter[wrappedPosition])
                        }

                        // The header checkbox is ticked only when the selection size equals the
                        // row count. For example, with 5 rows and 5 selected it shows checked, and
                        // with 4 selected it shows unchecked.
                        cacheViewHolder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox)
                            .setChecked(adapter.itemCount == newSelectedGroup.size)
                    }
                    // Lets long tag names wrap instead of being cut to one line.
                    containerView.findViewById<TextView>(R.id.txtName).isSingleLine = false

                    (containerView.findViewById<TextView>(R.id.txtName).layoutParams as ViewGroup.MarginLayoutParams)
                        .apply {
                            marginStart = WindowUtils.dip2Px(14f)
                            marginEnd = WindowUtils.dip2Px(36f)
                        }
                }
            }

            override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                holder.containerView.findViewById<TextView>(R.id.txtName).text = get(position).name
            }

            override fun getItemId(position: Int): Long {
                // Item ids come from the bean's hashCode, so beans that are equal get the same id.
                return get(position).hashCode().toLong()
            }
        }
    }
    internal val multipleChoiceAdapter by lazy(CustomerTagMultipleChoiceAdapterInit(this))
    internal val cacheViewHolder by lazy(CustomerTagCacheViewHolderInit(this))
    /**
     * The header wrapper takes multipleChoiceAdapter as its client and cacheViewHolder as a
     * header, so building it first creates both of those lazy values.
     */
    internal val headerAndFooterWrapper by lazy {
        HeaderAndFooterWrapper<CacheViewHolder>().apply {
            setClient(multipleChoiceAdapter)
            addHeader(2, cacheViewHolder)
        }
    }
    private val statusWrapper by lazy(CustomerTagStatusWrapperInit(this))

    override fun getContentViewLayoutId(): Int = R.layout.activity_case_customer_tag_list

    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 14, R.string.icon_close)
            setOnClickListener { onBackPressed() }
        }

        findViewById<IconFontTextView>(R.id.iftTitle).apply {
            text = "选择标签"
        }

        findViewById<IconFontTextView>(R.id.iftActionRight).apply {
            setIcon(0, 18, R.string.icon_ensure)
            setTextColor(ContextCompat.getColor(this@CustomerTagActivity, R.color.colorAccent))
            // setResult runs before onBackPressed so the result is in place when the activity
            // closes. The ArrayList copy keeps later edits to the selection out of the result.
            singleClick {
                setResult(
                    Activity.RESULT_OK,
                    Intent().putExtra(RESPONSE_CODE, ArrayList(newSelectedGroup))
                )
                onBackPressed()
            }
        }

        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@CustomerTagActivity)
            addItemDecoration(CustomerTagItemDecoration())
            // The !! throws if this divider drawable cannot be loaded.
            val divider = ContextCompat.getDrawable(
                this@CustomerTagActivity,
                R.drawable.shape_divider_file_explorer
            )!!
            addItemDecoration(
                CustomerTagDividerDecoration(
                    divider,
                    1,
                    this@CustomerTagActivity
                )
            )
            // The RecyclerView shows statusWrapper, the outermost adapter.
            adapter = statusWrapper
        }
    }

    override fun createPresenter(): CustomerTagContract.Presenter {
        return CustomerTagPresenter(this, CustomerTagModule())
    }

    override fun showTagList(result: List<CustomerTagBean>) {
        totalGroups.clear()
        // The stored list is replaced on every load, not added to.
        totalGroups += result
        refreshAdapter(result)
        // status after the list has loaded
        showStatus(-3)
    }

    override fun showError(t: Throwable?) {
        // Network failures show the network-error status. Every other error, including null, goes
        // to the base class.
        if (t != null && t.isNetWorkError) {
            // network error status
            showStatus(-5)
        } else {
            super.showError(t)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The event reaches the normal dispatch only when the gesture holder returns true. When it
        // returns false, the touch is swallowed.
        return gestureDetectorHolder.dispatchMotionEvent(
            ev,
            findViewById(R.id.iftActionLeft),
            findViewById(R.id.iftActionRight)
        ) && super.dispatchTouchEvent(ev)
    }

    private fun refreshAdapter(tags: List<CustomerTagBean>) {
        adapter.refresh(tags, null)
        // Choices are cleared before the previous tags are re-ticked, so ticks from an earlier
        // list cannot remain.
        multipleChoiceAdapter.clearChoices()
        for (tag in oldSelectedGroup) {
            multipleChoiceAdapter.setItemChecked(adapter.indexOf(tag), true)
            // Loaded tags are matched to earlier ones by id, so the selection holds the instances
            // from the new list.
            newSelectedGroup += tags.filter { it.id == tag.id }
        }
    }

    private fun showStatus(@StatusWrapper.Companion.Status status: Int, force: Boolean = false) {
        // force empties the adapter first, so the emptiness check passed to setCurrentStatusIf
        // then sees an empty list.
        if (force) {
            adapter.clear()
        }
        statusWrapper.setCurrentStatusIf(status) { adapter.isEmpty() }
    }

    /**
     * Shows the checked state in two ways: the activated flag and a swap between the round checked
     * and unchecked icons.
     */
    internal fun IconFontTextView.setChecked(checked: Boolean) {
        isActivated = checked
        replaceIcon(
            0,
            getString(if (checked) R.string.icon_checked_round else R.string.icon_unchecked_round)
        )
    }

    companion object {
        const val RESPONSE_CODE = "selectedTag"
        private const val KEY_OLD_SELECTED = "oldSelectedTag"

        /**
         * Puts the current tags under the key read by oldSelectedGroup.
         */
        fun newIntent(context: Context, labels: ArrayList<CustomerTagBean>): Intent {
            return Intent(context, CustomerTagActivity::class.java)
                .putParcelableArrayListExtra(KEY_OLD_SELECTED, labels)
        }
    }
}
