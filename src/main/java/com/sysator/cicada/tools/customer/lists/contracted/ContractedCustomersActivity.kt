/*
 * Shows a pull-to-refresh list of contracted customers and lets the user switch between the list
 * kinds their permissions allow. initView reads three permissions to pick the starting title and
 * readFlag, then makes the title open an action sheet that offers only the permitted kinds. Each
 * choice calls presenter.changeType with "1", "2" or "3" and then onRefreshCustomerList. The
 * presenter answers through responseCustomerList, responseMoreCustomerList, showFilter,
 * showLoadingView and showError, which fill the lazily built adapter, the status wrapper and the
 * filter pop-up. readFlag is the shared state: the search button and the floating action button
 * both read it when tapped, and members chosen in the picker go back to the presenter as ids.
 */
package com.sysator.cicada.tools.customer.lists.contracted

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener

import com.flyco.dialog.widget.ActionSheetDialog
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.R
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.singleClick
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.base.provider.PermissionProvider
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.member.Params
import com.sysator.cicada.member.list.ProjectMemberActivity
import com.sysator.cicada.tools.customer.CustomerAdapter
import com.sysator.cicada.tools.customer.ResponseCustomerBean
import com.sysator.cicada.tools.customer.create.CreateCustomerActivity
import com.sysator.cicada.tools.customer.filter.CustomerFilterPopWindow
import com.sysator.cicada.tools.customer.search.nochoice.customer.CustomerSearchByNoChoiceActivity

import kotlinx.android.synthetic.main.activity_develop_contracted_list.*

class ContractedCustomersActivity : PresenterActivity<ContractedCustomersContract.Presenter>(),
        ContractedCustomersContract.View {
    // Request codes passed to startActivityWithTransition and matched again in onActivityResult.
    companion object {

        /**
         * Request code for the create-customer screen; a RESULT_OK reply reloads the list.
         */
        private const val REQUEST_CREATE = 16
        /**
         * Request code for the member picker; its reply carries the chosen members under the
         * "users" extra.
         */
        private const val REQUEST_PERSON_CHARGE = 17

        /**
         * Builds an explicit intent with no extras; the screen needs no input, because initView
         * decides the starting list from permissions alone.
         */
        fun newIntent(context: Context) = Intent(context, ContractedCustomersActivity::class.java)
    }

    // Members last chosen in the picker. They are passed back to the picker as selectedMember, and
    // every RESULT_OK reply replaces them.
    private val memberList = arrayListOf<MemberBean>()

    // Built on first use, which is the first showFilter call from the presenter; later calls reuse
    // the same window and its listeners.
    private val filterPopWindow: CustomerFilterPopWindow by lazy {
        createFilterWindow()
    }

    // Title of the selected customer list; decides the list type and the floating action
    var readFlag = "我负责的"


    // Each call builds a new presenter with this activity as its view and a new
    // ContractedCustomersModule.
    override fun createPresenter(): ContractedCustomersContract.Presenter =
            ContractedCustomersPresenter(this, ContractedCustomersModule())

    override fun getContentViewLayoutId(): Int = R.layout.activity_develop_contracted_list

    // Order matters here: the permission block must set readFlag before the floating action block
    // further down reads it to pick the initial type, icon and visibility.
    override fun initView() {
        iftActionLeft.apply {
            text = ""
            setIcon(position = 0, size = 14, res = R.string.icon_left_allow)
            singleClick { onBackPressed() }
        }
        when {
            // Each of the seven branches below covers one combination of PRINCIPAL_CUSTOMER,
            // PARTICIPANT_CUSTOMER and ORG_CUSTOMER. With none of the three, no branch matches, so
            // readFlag keeps its default "我负责的", txtTitle is not set and the title gets no click
            // handler. Example: holding principal and org without participant takes the third
            // branch, which offers two items.
            PermissionProvider.get().hasPermission("PRINCIPAL_CUSTOMER") &&
                    PermissionProvider.get().hasPermission("PARTICIPANT_CUSTOMER") &&
                    PermissionProvider.get().hasPermission("ORG_CUSTOMER") -> {
                readFlag = "我负责的"
                txtTitle.text = "我负责的"
                titleView.singleClick {
                    // The dialog is rebuilt on every tap. position indexes this array, so the item
                    // order decides which title, and therefore which type code, is applied.
                    val items = arrayOf("我负责的", "我参与的", "团队客户")
                    val dialog = ActionSheetDialog(this, items, null).isTitleShow(false)
                    // Mapping: "我负责的" sends "1" and shows the add icon, "我参与的" sends "2" and hides
                    // the button, and the remaining item "团队客户" sends "3" with the contacts icon.
                    // In every branch changeType runs before onRefreshCustomerList.
                    dialog.setOnOperItemClickL { _, _, position, _ ->
                        readFlag = items[position]
                        txtTitle.text = items[position]
                        if (readFlag == "我负责的") {
                            presenter.changeType("1")
                            iftFloatingAction.setIcon(position = 0, size = 16, txt = getString(R.string.icon_add))
                            iftFloatingAction.visibility = View.VISIBLE
                        } else if (readFlag == "我参与的") {
                            presenter.changeType("2")
                            iftFloatingAction.visibility = View.GONE
                        } else {
                            presenter.changeType("3")
                            iftFloatingAction.setIcon(position = 0, size = 16, res = R.string.icon_contacts)
                            iftFloatingAction.visibility = View.VISIBLE
                        }
                        // The reload follows every pick, even when the item already shown is
                        // chosen again.
                        presenter.onRefreshCustomerList()
                        dialog.dismiss()
                    }
                    dialog.show()
                }
            }
            // Principal and participant without org: only two items exist, so the else-if chain
            // needs no fallback branch.
            PermissionProvider.get().hasPermission("PRINCIPAL_CUSTOMER") &&
                    PermissionProvider.get().hasPermission("PARTICIPANT_CUSTOMER") &&
                    !PermissionProvider.get().hasPermission("ORG_CUSTOMER") -> {
                readFlag = "我负责的"
                txtTitle.text = "我负责的"
                titleView.singleClick {
                    val items = arrayOf("我负责的", "我参与的")
                    val dialog = ActionSheetDialog(this, items, null).isTitleShow(false)
                    dialog.setOnOperItemClickL { _, _, position, _ ->
                        readFlag = items[position]
                        txtTitle.text = items[position]
                        if (readFlag == "我负责的") {
                            presenter.changeType("1")
                            iftFloatingAction.setIcon(position = 0, size = 16, txt = getString(R.string.icon_add))
                            iftFloatingAction.visibility = View.VISIBLE
                        } else if (readFlag == "我参与的") {
                            presenter.changeType("2")
                            iftFloatingAction.visibility = View.GONE
                        }
                        presenter.onRefreshCustomerList()
                        dialog.dismiss()
                    }
                    dialog.show()
                }
            }
            // Principal and org without participant: the else branch stands for "团队客户", the only
            // other item.
            PermissionProvider.get().hasPermission("PRINCIPAL_CUSTOMER") &&
                    !PermissionProvider.get().hasPermission("PARTICIPANT_CUSTOMER") &&
                    PermissionProvider.get().hasPermission("ORG_CUSTOMER") -> {
                readFlag = "我负责的"
                txtTitle.text = "我负责的"
                titleView.singleClick {
                    val items = arrayOf("我负责的", "团队客户")
                    val dialog = ActionSheetDialog(this, items, null).isTitleShow(false)
                    dialog.setOnOperItemClickL { _, _, position, _ ->
                        readFlag = items[position]
                        txtTitle.text = items[position]
                        if (readFlag == "我负责的") {
                            presenter.changeType("1")
                            iftFloatingAction.setIcon(position = 0, size = 16, txt = getString(R.string.icon_add))
                            iftFloatingAction.visibility = View.VISIBLE
                        } else {
                            presenter.changeType("3")
                            iftFloatingAction.setIcon(position = 0, size = 16, res = R.string.icon_contacts)
                            iftFloatingAction.visibility = View.VISIBLE
                        }
                        presenter.onRefreshCustomerList()
                        dialog.dismiss()
                    }
                    dialog.show()
                }
            }
            // Principal only: the sheet has the single item "我负责的", so a pick resets the type to
            // "1" and reloads.
            PermissionProvider.get().hasPermission("PRINCIPAL_CUSTOMER") &&
                    !PermissionProvider.get().hasPermission("PARTICIPANT_CUSTOMER") &&
                    !PermissionProvider.get().hasPermission("ORG_CUSTOMER") -> {
                readFlag = "我负责的"
                txtTitle.text = "我负责的"
                titleView.singleClick {
                    val items = arrayOf("我负责的")
                    val dialog = ActionSheetDialog(this, items, null).isTitleShow(false)
                    dialog.setOnOperItemClickL { _, _, position, _ ->
                        readFlag = items[position]
                        txtTitle.text = items[position]
                        if (readFlag == "我负责的") {
                            presenter.changeType("1")
                            iftFloatingAction.setIcon(position = 0, size = 16, txt = getString(R.string.icon_add))
                            iftFloatingAction.visibility = View.VISIBLE
                        } else if (readFlag == "我参与的") {
                            presenter.changeType("2")
                            iftFloatingAction.visibility = View.GONE
                        } else {
                            presenter.changeType("3")
                            iftFloatingAction.setIcon(position = 0, size = 16, res = R.string.icon_contacts)
                            iftFloatingAction.visibility = View.VISIBLE
                        }
                        presenter.onRefreshCustomerList()
                        dialog.dismiss()
                    }
                    dialog.show()
                }
            }
            // Without the principal permission the screen starts on "我参与的", so the floating action
            // block below sends type "2" and hides the button.
            !PermissionProvider.get().hasPermission("PRINCIPAL_CUSTOMER") &&
                    PermissionProvider.get().hasPermission("PARTICIPANT_CUSTOMER") &&
                    PermissionProvider.get().hasPermission("ORG_CUSTOMER") -> {
                readFlag = "我参与的"
                txtTitle.text = "我参与的"
                titleView.singleClick {
                    val items = arrayOf("我参与的", "团队客户")
                    val dialog = ActionSheetDialog(this, items, null).isTitleShow(false)
                    dialog.setOnOperItemClickL { _, _, position, _ ->
                        readFlag = items[position]
                        txtTitle.text = items[position]
                        if (readFlag == "我负责的") {
                            presenter.changeType("1")
                            iftFloatingAction.visibility = View.VISIBLE
                        } else if (readFlag == "我参与的") {
                            presenter.changeType("2")
                            iftFloatingAction.visibility = View.GONE
                        } else {
                            presenter.changeType("3")
                            iftFloatingAction.setIcon(position = 0, size = 16, res = R.string.icon_contacts)
                            iftFloatingAction.visibility = View.VISIBLE
                        }
                        presenter.onRefreshCustomerList()
                        dialog.dismiss()
                    }
                    dialog.show()
                }
            }
            // Participant only: the sheet offers one item, and the floating button stays hidden.
            !PermissionProvider.get().hasPermission("PRINCIPAL_CUSTOMER") &&
                    PermissionProvider.get().hasPermission("PARTICIPANT_CUSTOMER") &&
                    !PermissionProvider.get().hasPermission("ORG_CUSTOMER") -> {
                readFlag = "我参与的"
                txtTitle.text = "我参与的"
                titleView.singleClick {
                    val items = arrayOf("我参与的")
                    val dialog = ActionSheetDialog(this, items, null).isTitleShow(false)
                    dialog.setOnOperItemClickL { _, _, position, _ ->
                        readFlag = items[position]
                        txtTitle.text = items[position]
                        if (readFlag == "我负责的") {
                            presenter.changeType("1")
                            iftFloatingAction.visibility = View.VISIBLE
                        } else if (readFlag == "我参与的") {
                            presenter.changeType("2")
                            iftFloatingAction.visibility = View.GONE
                        } else {
                            presenter.changeType("3")
                            iftFloatingAction.setIcon(position = 0, size = 16, res = R.string.icon_contacts)
                            iftFloatingAction.visibility = View.VISIBLE
                        }
                        presenter.onRefreshCustomerList()
                        dialog.dismiss()
                    }
                    dialog.show()
                }
            }
            // Org only: the screen starts on "团队客户". The floating button shows the contacts icon
            // and opens the member picker.
            !PermissionProvider.get().hasPermission("PRINCIPAL_CUSTOMER") &&
                    !PermissionProvider.get().hasPermission("PARTICIPANT_CUSTOMER") &&
                    PermissionProvider.get().hasPermission("ORG_CUSTOMER") -> {
                readFlag = "团队客户"
                txtTitle.text = "团队客户"
                titleView.singleClick {
                    val items = arrayOf("团队客户")
                    val dialog = ActionSheetDialog(this, items, null).isTitleShow(false)
                    dialog.setOnOperItemClickL { _, _, position, _ ->
                        readFlag = items[position]
                        txtTitle.text = items[position]
                        if (readFlag == "我负责的") {
                            presenter.changeType("1")
                            iftFloatingAction.visibility = View.VISIBLE
                        } else if (readFlag == "我参与的") {
                            presenter.changeType("2")
                            iftFloatingAction.visibility = View.GONE
                        } else {
                            presenter.changeType("3")
                            iftFloatingAction.setIcon(position = 0, size = 16, res = R.string.icon_contacts)
                            iftFloatingAction.visibility = View.VISIBLE
                        }
                        presenter.onRefreshCustomerList()
                        dialog.dismiss()
                    }
                    dialog.show()
                }
            }
        }

        // The filter button only asks the presenter; the pop-up appears when the presenter calls
        // showFilter back.
        iftActionFirst.apply {
            setIcon(position = 0, size = 14, res = R.string.icon_home_filter)
            singleClick { presenter.onGetFilters() }
        }
        recyclerView.layoutManager = LinearLayoutManager(this@ContractedCustomersActivity)

        // The RecyclerView is given statusWrapper rather than adapter, and this assignment is what
        // first builds the lazy wrapper.
        recyclerView.adapter = statusWrapper
        iftActionSecond.apply {
            setIcon(position = 0, size = 14, res = R.string.icon_search)
            // Opens search with "3" and a type code taken from readFlag at tap time. Example:
            // "团队客户" gives "3", and any unexpected title falls back to "1".
            singleClick {
                startActivityWithTransition(
                        CustomerSearchByNoChoiceActivity.newIntent(
                                this@ContractedCustomersActivity,
                                "3", when (readFlag) {
                            "我负责的" -> "1"
                            "我参与的" -> "2"
                            "团队客户" -> "3"
                            else -> "1"
                        }
                        ))
            }
        }

        // Runs once at start-up and uses the same mapping as the title dialog, so the initial type
        // and button match readFlag. If readFlag is none of the three titles, neither the type nor
        // the visibility is set here.
        iftFloatingAction.apply {

            if (readFlag == "我负责的") {
                setIcon(position = 0, size = 16, txt = getString(R.string.icon_add))
                iftFloatingAction.visibility = View.VISIBLE
                presenter.changeType("1")
            } else if (readFlag == "我参与的") {
                presenter.changeType("2")
                iftFloatingAction.visibility = View.GONE
            } else if (readFlag == "团队客户") {
                presenter.changeType("3")
                setIcon(position = 0, size = 16, res = R.string.icon_contacts)
                iftFloatingAction.visibility = View.VISIBLE
            }
            // The click reads readFlag when tapped. "我负责的" opens customer creation with 3, "团队客户"
            // opens the member picker with memberList preselected, and any other title does
            // nothing.
            singleClick {
                if (readFlag == "我负责的") {
                    startActivityWithTransition(CreateCustomerActivity.newIntent(this@ContractedCustomersActivity, 3),
                            REQUEST_CREATE)
                } else if (readFlag == "团队客户") {
                    startActivityWithTransition(ProjectMemberActivity.open(this@ContractedCustomersActivity,
                            Params(title = "选择成员", type = 1, selectedMember = memberList)),
                            REQUEST_PERSON_CHARGE)
                }

            }
        }


        // Pull-down refresh and pull-up loading both go to the presenter; the gesture ends when
        // showLoadingView(false) calls onLoadFinished.
        refreshLayout.setOnLoadingListener(object : OnPullListener {
            override fun onRefresh(listLoader: AbsRefreshLayout?) {
                presenter.onRefreshCustomerList()
            }

            override fun onLoading(listLoader: AbsRefreshLayout?) {
                presenter.loadMoreCustomerList()
            }
        })
    }


    // The base loading view is shown only for loads the user did not start by pulling. Example:
    // show = true while refreshLayout is refreshing gives isOnlyProgress = false, so only the pull
    // indicator shows; show = true with no pull in progress gives true. With show = false the base
    // class gets false and the pull layout is told the load has finished.
    override fun showLoadingView(show: Boolean) {
        var isOnlyProgress = false
        // The safe calls and elvis defaults treat a missing layout or unknown state as not
        // pulling.
        if (show && refreshLayout != null) {
            isOnlyProgress = !(refreshLayout?.isRefreshing?:false) && !(refreshLayout?.isLoadingMore?:false)
        }
        super.showLoadingView(isOnlyProgress)
        if (!show) {
            refreshLayout?.onLoadFinished()
        }
    }

    // The data and headers are set first, and selector, which holds the current choices, is
    // applied on the chained result before showing.
    override fun showFilter(data: List<List<NormalFilter>>, selector: Array<NormalFilter>, headers: Array<String>) {
        filterPopWindow.setFilter(data, headers).setSelector(selector)
                .show()
    }

    // The pop-up is anchored to refreshLayout. Both dismissal and a filter choice are forwarded to
    // the presenter, so the window itself holds no list logic.
    private fun createFilterWindow(): CustomerFilterPopWindow {
        return CustomerFilterPopWindow.newInstance(refreshLayout)
                .apply {
                    setOnDismissListener { presenter.onFilterWindowDismiss() }
                    setFilterSelectedListener(object : CustomerFilterPopWindow.OnFilterSelectedListener {
                        override fun onFilterSelected(filter: Array<NormalFilter>) {
                            presenter.onClickFilter(filter)
                        }
                    })
                }
    }

    // Replaces all rows with results and writes count into the header text. Status -2 is applied
    // only when adapter has no rows after the refresh.
    override fun responseCustomerList(commentBeanList: ResponseCustomerBean) {
        txtCustomerCount.text = "共" + commentBeanList.count + "个签约客户"
        adapter.refresh(commentBeanList.results, null)
        statusWrapper.setCurrentStatusIf(-2) { adapter.isEmpty }
    }

    // Appends further results without updating the count text or the status view.
    override fun responseMoreCustomerList(commentBeanList: ResponseCustomerBean) {
        adapter.addAll(commentBeanList.results)
    }

    // Network failures clear the list and force status -5 instead of using the base handling; a
    // null or any other throwable goes to super.showError.
    override fun showError(t: Throwable?) {
        if (t != null) {
            if (isNetWorkError(t)) {
                showStatusIf(-5, true)
                return
            }
        }
        super.showError(t)
    }

    // With force, adapter is cleared first and the status is applied regardless. Without force,
    // the status is applied only when adapter is already empty. Example: showStatusIf(-5, false)
    // with ten rows leaves the list visible.
    internal fun showStatusIf(status: Int, force: Boolean) {
        if (force) {
            adapter.clear()
        }
        statusWrapper.setCurrentStatusIf(status) { adapter.isEmpty || force }
    }

    // Built on first access with "3", the same value this screen passes as the first search
    // argument; it is public and lazy, so any caller that touches it creates it.
    val adapter: CustomerAdapter by lazy {
        CustomerAdapter(this, "3")
    }


    // Created lazily by invoking a StatusWrapperProvider built from this activity;
    // responseCustomerList and showStatusIf change its status.
    private val statusWrapper: StatusWrapper<CacheViewHolder> by lazy {
        StatusWrapperProvider(this)()
    }


    // Only RESULT_OK replies are handled here, and other result codes do nothing. Request 547 and
    // REQUEST_CREATE both reload the list, and any other request code with RESULT_OK goes to
    // super.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    547 -> presenter.onRefreshCustomerList()
                    REQUEST_CREATE -> presenter.onRefreshCustomerList()
                    REQUEST_PERSON_CHARGE -> {
                        // A null intent returns without touching memberList. Otherwise the
                        // previous selection is replaced rather than merged, and each chosen
                        // member's id is sent to the presenter in the order the picker returned
                        // them.
                        data?.let {
                            memberList.clear()
                            memberList.addAll(data.getParcelableArrayListExtra("users"))
                            memberList.let {
                                val userIdList = arrayListOf<String>()
                                memberList.forEach {
                                    userIdList.add(it.id)
                                }
                                presenter.addUserIds(userIdList)
                            }
                        } ?: return
                    }
                    else -> super.onActivityResult(requestCode, resultCode, data)
                }
            }
        }
    }

}
