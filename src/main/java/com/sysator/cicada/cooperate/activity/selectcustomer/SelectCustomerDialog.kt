/*
 * Shows a dialog where the user picks customers from a paged, searchable list, starting from the
 * already selected customers passed in the arguments. On confirm it hands the edited list back
 * through a listener. initView seeds selectedIds from that list and wires search, pull refresh and
 * load-more to SelectCustomerPresenter, which answers through responseCustomerList,
 * responseMoreCustomerList and showError. Row clicks edit selectedIds and selectedCustomerList
 * together, so the two must stay in step. The adapter sits inside a StatusWrapper that swaps in an
 * empty view (-2), a blank placeholder (-3) or a network-error view with retry (-5).
 */
package com.sysator.cicada.cooperate.activity.selectcustomer

import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.Space
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.jakewharton.rxbinding2.widget.RxTextView
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.PresenterDialogFragment
import com.sysator.cicada.closeInputMethodAndClearFocus
import com.sysator.cicada.cooperate.entity.CustomerDetail
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.iconfont.IconFontTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_coop_select_customer.*
import java.util.concurrent.TimeUnit

class SelectCustomerDialog : PresenterDialogFragment(), SelectCustomerContract.View {

    companion object {
        const val KEY_CUSTOMER_LIST = "customer_list"
        const val REQUEST_CODE = "request_code"

        /**
         * 新建
         */
        fun newInstance(requestCode: Int, selectedCustomerList: ArrayList<CustomerDetail>): SelectCustomerDialog {
            // The list is wrapped in a new ArrayList, so adding or removing in the dialog does not
            // resize the caller's list object, though the elements are shared.
            val arguments = Bundle().apply {
                putParcelableArrayList(KEY_CUSTOMER_LIST, ArrayList(selectedCustomerList))
                putInt(REQUEST_CODE, requestCode)
            }
            return SelectCustomerDialog().apply {
                this.arguments = arguments
            }
        }
    }

    // - Presenter
    private val selectCustomerPresenter: SelectCustomerPresenter by lazy {
        SelectCustomerPresenter(this, SelectCustomerModule())
    }

    /**
     * Null when there are no arguments. Row clicks add and remove on this list in place, and it is
     * the list passed to the result listener on confirm.
     */
    private val selectedCustomerList: ArrayList<CustomerDetail>? by lazy {
        arguments?.getParcelableArrayList<CustomerDetail>(KEY_CUSTOMER_LIST)
    }

    /**
     * Mirrors the ids of selectedCustomerList so binding can check selection with contains; a null
     * id is stored as "".
     */
    internal val selectedIds by lazy {
        arrayListOf<String>()
    }

    /**
     * Null only when arguments are null; getInt gives 0 when the key is missing.
     */
    private val requestCode: Int? by lazy {
        arguments?.getInt(REQUEST_CODE)
    }

    private val adapter by lazy {
        object : AutoRefreshAdapter<CacheViewHolder, CustomerDetail>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
                return CacheViewHolder(layoutInflater.inflate(R.layout.item_coop_select_customer, parent, false))
            }

            override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                val customer = get(position)

                val contacts = customer.contacts
                // Only the first contact is shown; the else branch blanks both fields so a
                // recycled row does not keep another customer's contact.
                if (!contacts.isNullOrEmpty()) {
                    val contact = contacts[0]
                    holder.containerView.findViewById<TextView>(R.id.txtContactName).text = contact.contactName
                    holder.containerView.findViewById<TextView>(R.id.txtContactNumber).text = contact.contractPhone
                } else {
                    holder.containerView.findViewById<TextView>(R.id.txtContactName).text = ""
                    holder.containerView.findViewById<TextView>(R.id.txtContactNumber).text = ""
                }

                holder.containerView.findViewById<TextView>(R.id.txtName).text = customer.name
                val checkIcon = holder.containerView.findViewById<IconFontTextView>(R.id.iftChoice)
                // Selected rows get the checked icon, activated state and a visible icon;
                // unselected rows hide the icon entirely with GONE.
                if (selectedIds.contains(customer.customerId)) {
                    checkIcon.replaceIcon(0, getString(R.string.icon_checked))
                    checkIcon.setTextColor(ContextCompat.getColor(checkIcon.context, R.color.cooperate_color_fachan_blue))
                    holder.itemView.isActivated = true
                    checkIcon.visibility = View.VISIBLE
                } else {
                    checkIcon.replaceIcon(0, getString(R.string.icon_unchecked))
                    checkIcon.setTextColor(ContextCompat.getColor(checkIcon.context, R.color.cooperate_color_fachan_blue))
                    holder.itemView.isActivated = false
                    checkIcon.visibility = View.GONE
                }

                val customerId = customer.customerId
                holder.itemView.singleClick {
                    // 重复点击
                    if (selectedIds.contains(customerId)) {
                        selectedIds.remove(customerId)
                        // Removes only the first entry with the same id, giving -1 when the list
                        // is null or has no match, so the list shrinks in step with selectedIds.
                        val findIndex = selectedCustomerList?.indexOfFirst {
                            it.customerId == customerId
                        } ?: -1
                        if (findIndex != -1) {
                            selectedCustomerList?.removeAt(findIndex)
                        }
                    } else {
                        selectedIds.add(customerId ?: "")
                        selectedCustomerList?.add(customer)
                    }
                    // 刷新
                    notifyItemChanged(position)
                }
            }
        }
    }

    /**
     * Built lazily on first use, which is when initView sets it as rvCustomer's adapter, because
     * its status holders are created against rvCustomer. It starts on the blank placeholder -3
     * until data or an error arrives.
     */
    private val statusWrapper: StatusWrapper<CacheViewHolder> by lazy {
        val wrapper = StatusWrapper<CacheViewHolder>().apply {
            setClient(adapter)
        }
        // 空视图
        wrapper.addStatusView(-2,
                GlobeStatusViewHolder.globalEmptyHolder(rvCustomer).apply {
                    containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(
                            0,
                            70,
                            R.string.icon_no_data
                    )
                    containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "暂无数据"
                })
        // 网络错误视图
        val errorHolder = GlobeStatusViewHolder.globalSingleActionHolder2(rvCustomer).apply {
            containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(
                    0,
                    70,
                    R.string.icon_network_error
            )
            containerView.findViewById<TextView>(R.id.txtActionMessage).text = getString(R.string.network_error)
            containerView.findViewById<Button>(R.id.txtAction).apply {
                text = getString(R.string.retry_loading)
                singleClick {
                    // Retry clears the rows and forces the placeholder, re-enables load-more and
                    // asks the presenter for the first page again.
                    showStatusIf(-3, true)
                    this@SelectCustomerDialog.refreshLayout.setPullLoadEnable(true)
                    selectCustomerPresenter.onRefreshCustomerList()

                }
            }
        }
        wrapper.addStatusView(-5, errorHolder)
        // 占位视图
        wrapper.addStatusView(-3,
                CacheViewHolder(Space(context)))
        // 默认
        wrapper.setCurrentStatus(-3)
        wrapper
    }

    /**
     * Result callback taking the request code and the edited selection; stays null unless
     * setResultListener is called.
     */
    private var block: ((Int, ArrayList<CustomerDetail>?) -> Unit)? = null

    override fun getLayoutId(): Int = R.layout.activity_coop_select_customer

    override fun initView() {
        tvTitle.text = "选择已有客户"
        // Cleared before refilling so that running initView again does not duplicate ids.
        selectedIds.clear()
        selectedCustomerList?.forEach {
            selectedIds.add(it.customerId ?: "")
        }
        iftClose.singleClick {
            dismissAllowingStateLoss()
        }
        etSearch.apply {
            hint = "搜索客户"
            inputType = InputType.TYPE_CLASS_TEXT
            filters = arrayOf(InputFilter.LengthFilter(30))
            setOnClickListener {
                it.openInputMethod()
            }
            setOnEditorActionListener { v, actionId, event ->
                // 搜索按钮
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val keyWord: String = v.text.toString().trim()

                    selectCustomerPresenter.onSearch(keyWord)
                    etSearch.closeInputMethodAndClearFocus()
                    true
                } else {
                    false
                }
            }
        }
        // Fires one search 1000 ms after the last edit. debounce emits off the main thread by
        // default, hence observeOn before touching the presenter. Typing and then pressing search
        // can therefore search twice.
        RxTextView.afterTextChangeEvents(etSearch).debounce(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val keyWord: String = it.editable()?.toString()?.trim() ?: ""

                    selectCustomerPresenter.onSearch(keyWord)
                }, {
                    it.printStackTrace()
                })

        rvCustomer.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = statusWrapper
        }
        refreshLayout.setOnLoadingListener(object : OnPullListener {
            override fun onLoading(listLoader: AbsRefreshLayout) {
                // Load-more stays disabled until a response re-enables it, so a second page
                // request cannot start while one is pending.
                refreshLayout.setPullLoadEnable(false)
                selectCustomerPresenter.loadMoreCustomerList()
            }

            override fun onRefresh(listLoader: AbsRefreshLayout) {
                refreshLayout.setPullLoadEnable(true)
                selectCustomerPresenter.onRefreshCustomerList()
            }
        })
        btnCancel.singleClick {
            dismissAllowingStateLoss()
        }
        btnConfirm.singleClick {
            // Passes the edited selection, possibly null, only when a request code exists; the
            // dialog closes either way.
            if (requestCode != null) {
                block?.invoke(requestCode!!, selectedCustomerList)
            }
            dismissAllowingStateLoss()
        }
    }

    override fun getWindowToken(): EditText? {
        return etSearch
    }

    override fun showLoadingView(show: Boolean) {
        // The base loading view appears only when neither pull refresh nor load-more is active,
        // since the refresh layout then shows its own indicator; hiding also ends those gestures.
        super.showLoadingView(show && refreshLayout?.isRefreshing == false && refreshLayout?.isLoadingMore == false)
        if (!show) {
            refreshLayout?.onLoadFinished()
        }
    }

    override fun unsubscribePresenter() {
        selectCustomerPresenter.unSubscribe()
    }

    override fun subscribePresenter() {
        selectCustomerPresenter.subscribe()
    }

    override fun showError(t: Throwable?) {
        // Network errors switch to the retry view (-5), clearing the rows; other errors and null
        // go to the base handling.
        if (t != null && t.isNetWorkError()) {
            showStatusIf(-5, true)
        } else {
            super.showError(t)
        }
    }

    fun setResultListener(block: (Int, ArrayList<CustomerDetail>?) -> Unit) {
        this.block = block
    }

    /**
     * With force the rows are cleared first, so the predicate is true and the status always
     * switches. Without force it switches only on an empty list; for example, showStatusIf(-5,
     * false) with 10 rows loaded keeps them shown.
     */
    internal fun showStatusIf(newStatus: Int, force: Boolean) {
        if (force) {
            adapter.clear()
        }
        statusWrapper.setCurrentStatusIf(newStatus) {
            return@setCurrentStatusIf adapter.isEmpty() || force
        }
    }

    override fun responseCustomerList(customerList: ArrayList<CustomerDetail>, count: Int) {
        // Replaces all rows with the first page, and shows the empty view (-2) only if that page
        // is empty.
        adapter.refresh(customerList, null)
        statusWrapper.setCurrentStatusIf(-2) {
            return@setCurrentStatusIf adapter.isEmpty()
        }
        refreshLayout.setPullLoadEnable(true)
        // count is the total available. With count 25 and 25 rows loaded, load-more is disabled;
        // with 20 loaded it stays on.
        if (adapter.size == count) {
            refreshLayout.setPullLoadEnable(false)
        }
    }

    override fun responseMoreCustomerList(customerList: ArrayList<CustomerDetail>, count: Int) {
        // Appends the next page to the current rows and applies the same count check to load-more
        // as a refresh.
        adapter.addAll(customerList)
        refreshLayout.setPullLoadEnable(true)
        if (adapter.size == count) {
            refreshLayout.setPullLoadEnable(false)
        }
    }
}
