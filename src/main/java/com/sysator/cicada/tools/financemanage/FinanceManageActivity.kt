/*
 * Builds a tabbed screen of finance or stamp list pages. An intent extra picks the mode: stamp
 * mode shows one page, and finance mode adds a page and reveals its tab for each permission the
 * user holds. A ViewPager hosts the pages through a state-saving adapter whose fragments list is
 * kept in step with the fragments it instantiates. The search box, the filter dialog and the tab
 * row all reach the page on screen by asking the adapter for the fragment at the pager's current
 * item. They then forward a keyword, filter rules or a filter-data load to it, and tab selection
 * follows page changes both ways.
 */
package com.sysator.cicada.tools.financemanage

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.get
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.sysator.cicada.R
import com.sysator.cicada.closeInputMethodAndClearFocus
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.base.provider.PermissionProvider
import com.sysator.cicada.bean.FilterGroup
import com.sysator.cicada.bean.ListResponse
import com.sysator.cicada.cooperate.entity.FinanceIncomeDetail
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.finance.single.SingleItemBean
import com.sysator.cicada.tools.financemanage.bean.ContractManageBean
import com.sysator.cicada.tools.financemanage.bean.IncomeManageBean
import com.sysator.cicada.tools.financemanage.bean.InvoiceManageBean
import com.sysator.cicada.tools.financemanage.bean.PayManageBean
import com.sysator.cicada.tools.financemanage.bean.StampManageBean
import com.sysator.cicada.view.iconfont.IconFontTextView

class FinanceManageActivity : PresenterActivity<FinanceManageContract.Presenter>(), FinanceManageContract.View {

    companion object {
        /**
         * The builder and initView share this extra key, and a missing extra reads as false, so an
         * intent built without it opens finance mode.
         */
        fun newIntent(context: Context, isStamp: Boolean): Intent = Intent(context, FinanceManageActivity::class.java).apply {
            putExtra("isStamp", isStamp)
        }
    }

    override fun createPresenter(): FinanceManageContract.Presenter = FinanceManagePresenter(this, FinanceManagerModule())

    override fun getContentViewLayoutId(): Int = R.layout.activity_tools_finance_manange

    /**
     * Holds one fragment per page in page order. It is filled in initView before the adapter is
     * set, and its entries are replaced by the instances the adapter creates or restores.
     */
    private val fragments = ArrayList<Fragment>()

    override fun initView() {
        val isStamp = intent.getBooleanExtra("isStamp", false)

        findViewById<IconFontTextView>(R.id.iftTitle).text = getString(if (isStamp) R.string.stamp_manage else R.string.finance_manage)
        findViewById<IconFontTextView>(R.id.iftActionLeft).let {
            it.setIcon(0, 14, R.string.icon_left_allow)
            it.singleClick { onBackPressed() }
        }
        findViewById<IconFontTextView>(R.id.iftSearch).let {
            it.setIcon(0, 14, R.string.icon_search)
            it.singleClick { searchFinance() }
        }
        findViewById<IconFontTextView>(R.id.iftFilter).let {
            it.setIcon(0, 14, R.string.icon_home_filter)
            it.singleClick { showFilter() }
        }

        findViewById<EditText>(R.id.editSearch).let { editText ->
            editText.hint = if (isStamp) "用章管理搜索" else "财务管理搜索"
            editText.singleClick {
                editText.openInputMethod()
            }
            editText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                // Only the search action is consumed: the keyword goes to the current page if it
                // is a FinanceManageListFragment, then the keyboard closes. Any other action
                // returns false so default handling runs.
                override fun onEditorAction(textview: TextView, id: Int, keyEvent: KeyEvent?): Boolean {
                    when (id) {
                        EditorInfo.IME_ACTION_SEARCH -> {
                            val viewPager = findViewById<ViewPager>(R.id.viewPager)
                            (viewPager.adapter as? FragmentStatePagerAdapter)?.getItem(viewPager.currentItem)?.let {
                                if (it is FinanceManageListFragment<*>) {
                                    it.onKeyWordChange(textview.text.toString())
                                }
                            }
                            editText.closeInputMethodAndClearFocus()
                            return true
                        }
                        else -> {
                            return false
                        }
                    }
                }
            })
        }

        // Page order is the order of the adds below, and each add reveals its matching tab, so
        // visible tabs line up with pages. For example, with only the invoice and pay permissions,
        // page 0 is invoices and page 1 is pay. With none of them the list stays empty and the
        // pager shows no page.
        if (isStamp) {
            fragments.add(StampManageListFragment.newInstance(FinanceManageListFragment.TYPE_STAMP))
        } else {
            if (PermissionProvider.get().hasPermission("FD_AGREEMENT")) {
                fragments.add(ContractManageListFragment.newInstance(FinanceManageListFragment.TYPE_CONTRACT))
                findViewById<TextView>(R.id.tvContract).visibility = View.VISIBLE
            }

            if (PermissionProvider.get().hasPermission("FD_TICKETING")) {
                fragments.add(InvoiceManageListFragment.newInstance(FinanceManageListFragment.TYPE_INVOICE))
                findViewById<TextView>(R.id.tvInvoice).visibility = View.VISIBLE
            }

            if (PermissionProvider.get().hasPermission("FD_RECEICABLES")) {
                fragments.add(IncomeManageListFragment.newInstance(FinanceManageListFragment.TYPE_INCOME))
                findViewById<TextView>(R.id.tvReceipt).visibility = View.VISIBLE
            }

            if (PermissionProvider.get().hasPermission("FD_EXPEND")) {
                fragments.add(PayManageListFragment.newInstance(FinanceManageListFragment.TYPE_PAY))
                findViewById<TextView>(R.id.tvPay).visibility = View.VISIBLE
            }
        }

        findViewById<ViewPager>(R.id.viewPager).let { viewpager ->
            viewpager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                // In stamp mode the count is fixed at 1, matching the single stamp fragment added
                // above.
                override fun getCount(): Int = if (isStamp) 1 else fragments.size

                override fun getItem(position: Int): Fragment = fragments[position]

                // After a state restore the adapter can return a fragment the manager recreated
                // rather than the one built here. Writing it back keeps getItem, which search and
                // filter rely on, pointing at the fragment actually shown.
                override fun instantiateItem(container: ViewGroup, position: Int): Any =
                    super.instantiateItem(container, position).also { fragments[position] = it as Fragment }

            }

            viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    setupSelectedTab(position)
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })

            findViewById<LinearLayout>(R.id.llTabs).let {
                // A tab's index among the visible children of llTabs is used as its page index, so
                // tab order must follow page order.
                it.children.filter { c -> c.visibility == View.VISIBLE }.forEachIndexed { position, view ->
                    view.singleClick {
                        // Only the tapped tab is marked here; setupSelectedTab, run from
                        // onPageSelected, clears the others when the page really changes.
                        view.isSelected = true
                        viewpager.currentItem = position
                    }
                }
                // The first visible tab starts selected because the pager opens on page 0, and the
                // page listener is not called for that starting page.
                it.children.firstOrNull { c -> c.visibility == View.VISIBLE }?.isSelected = true
                // Stamp mode has a single page, so the tab row is hidden.
                if (isStamp) it.visibility = View.GONE
            }
        }
    }

    /**
     * Keeps the tab row in line with the pager when the page changes by swipe or by tab tap.
     */
    private fun setupSelectedTab(position: Int) {
        val tabLayout = findViewById<LinearLayout>(R.id.llTabs)
        tabLayout.children.forEach {
            it.isSelected = false
        }
        // Every tab is cleared first, then the position is mapped through the visible tabs only,
        // the same indexing the click handlers use. For example, with the contract tab hidden,
        // position 0 selects the invoice tab; a position at or past the visible count makes
        // elementAt throw.
        tabLayout.children.filter { it.visibility == View.VISIBLE }.elementAt(position).isSelected = true
    }

    /**
     * Opens the filter dialog, routes its result to the current page, and asks that page to load
     * the data the dialog shows.
     */
    private fun showFilter() {
        CommonFilterDialog.newInstance().also {
            it.show(supportFragmentManager, "CommonFilterDialog_Contract")
            // The page is looked up when rules arrive, not when the dialog opens, so a page
            // switched to while the dialog is up receives them.
            it.setListener { rules ->
                val viewPager = findViewById<ViewPager>(R.id.viewPager)
                (viewPager.adapter as? FragmentStatePagerAdapter)?.getItem(viewPager.currentItem)?.let { fragment ->
                    if (fragment is FinanceManageListFragment<*>) {
                        fragment.onFilterChange(rules)
                    }
                }
            }
        }
        // Runs the pending show transaction now so the dialog can be found by its tag when
        // onFilterLoaded answers the load started below.
        supportFragmentManager.executePendingTransactions()
        findViewById<ViewPager>(R.id.viewPager).let {
            (it.adapter as? FragmentStatePagerAdapter)?.getItem(it.currentItem)?.let {
                if (it is FinanceManageListFragment<*>) {
                    it.loadFilterData()
                }
            }
        }
    }

    /**
     * Fills the dialog found by the tag used in showFilter. If no such dialog is present nothing
     * happens, and a null time leaves the dialog's initial time untouched while the groups are
     * still set.
     */
    fun onFilterLoaded(time: Pair<String, String>?, filter: ArrayList<FilterGroup>) {
        supportFragmentManager.findFragmentByTag("CommonFilterDialog_Contract")?.let {
            if (it is CommonFilterDialog) {
                time?.run {
                    it.setupInitTime(this)
                }
                it.setupFilterData(filter)
            }
        }
    }

    private fun searchFinance() {

    }

    override fun onPassFinanceSuccess() {
    }

    override fun onRejectFinanceSuccess() {
    }

    override fun onContractLoaded(contracts: ListResponse<ContractManageBean>, currentPage: Int) {
    }

    override fun onIncomeLoaded(contracts: ListResponse<IncomeManageBean>, currentPage: Int) {
    }

    override fun onPayLoaded(contracts: ListResponse<PayManageBean>, currentPage: Int) {
    }

    override fun onInvoiceLoaded(contracts: ListResponse<InvoiceManageBean>, currentPage: Int) {
    }

    override fun onStampLoaded(stamps: ListResponse<StampManageBean>, currentPage: Int) {
    }

    override fun onStampTypeLoaded(types: List<SingleItemBean>) {
    }

    override fun onFinanceIncomeDetailLoad(financeIncomeDetail: FinanceIncomeDetail) {
    }
}
