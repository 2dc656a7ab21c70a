/*
 * Shows a paged list of development customers in one of three views (responsible, participated,
 * team), picked at start from which of three customer permissions the user holds. The activity is
 * the View side of a presenter contract: filter, search, pull-to-refresh, load-more and results
 * from child screens go to the presenter, which calls back responseCustomerList,
 * responseMoreCustomerList, showFilter or showError. readFlag holds the current view label and is
 * mapped to a type code "1", "2" or "3" for both the presenter and the search screen. initView
 * must set readFlag before its later blocks read it to call changeType and set up the floating
 * button.
 */
package com.sysator.cicada.tools.customer.lists.develop

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener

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
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.refresh.RefreshLayout

/**
 * 我负责的，我参与的客户
 */

class DevelopCustomersActivity : PresenterActivity<DevelopCustomersContract.Presenter>(), DevelopCustomersContract.View {

    /**
     * Built lazily on the first showFilter call and anchored to the refresh layout; dismissal and
     * selection are both forwarded to the presenter.
     */
    private val filterPopWindow:CustomerFilterPopWindow by lazy { createFilterWindow()}
    /**
     * Holds one of the KEY_ labels, which serve both as title text and as when-branch keys; it
     * keeps this default if none of the permission branches in initView matches.
     */
    var readFlag = KEY_RESPONSIBLE
    /**
     * Members last returned under request code 17; the list is replaced, not merged, on each
     * result and passed back as selectedMember when the member screen is opened again.
     */
    private val memberList = arrayListOf<MemberBean>()

    /**
     * refresh replaces its items on a first page and addAll appends later pages; isEmpty decides
     * whether a status is shown.
     */
    internal val adapter:CustomerAdapter by lazy {
        CustomerAdapter(this,"2")
    }

    /**
     * StatusWrapperFactory(this) returns an object that is invoked to build the wrapper, which the
     * RecyclerView uses as its adapter.
     */
    private val statusWrapper:StatusWrapper<CacheViewHolder> by lazy {

        StatusWrapperFactory(this)()
    }

    override fun getContentViewLayoutId(): Int = R.layout.activity_develop_contracted_list

    override fun createPresenter():DevelopCustomersContract.Presenter {

        return DevelopCustomersPresenter(this, DevelopCustomersModule())
    }

    override fun initView() {

        val iftActionLeft = findViewById<IconFontTextView>(R.id.iftActionLeft)
        iftActionLeft.text = ""
        iftActionLeft.setIcon(0,14,R.string.icon_left_allow)
        iftActionLeft.singleClick {
            onBackPressed()
        }

        // 根据客户权限组合决定默认列表类型
        if(PermissionProvider.get().hasPermission("PRINCIPAL_CUSTOMER") && PermissionProvider.get().hasPermission("PARTICIPANT_CUSTOMER") && PermissionProvider.get().hasPermission("ORG_CUSTOMER")){

            // The seven branches cover every combination of the three permissions except none
            // held: with PRINCIPAL_CUSTOMER the view starts as responsible, else with
            // PARTICIPANT_CUSTOMER as participated, else as team; each combination attaches its
            // own click handler to the title.
            readFlag = KEY_RESPONSIBLE
            findViewById<TextView>(R.id.txtTitle).text = KEY_RESPONSIBLE
            findViewById<LinearLayout>(R.id.titleView).singleClick(ThreeItemPopupClick(this))

        }else if (PermissionProvider.get().hasPermission("PRINCIPAL_CUSTOMER") && PermissionProvider.get().hasPermission("PARTICIPANT_CUSTOMER") && !PermissionProvider.get().hasPermission("ORG_CUSTOMER")){

            // Responsible and participated, without team.
            readFlag = KEY_RESPONSIBLE
            findViewById<TextView>(R.id.txtTitle).text = KEY_RESPONSIBLE
            findViewById<LinearLayout>(R.id.titleView).singleClick(MineParticipatedPopupClick(this))

        }else if (PermissionProvider.get().hasPermission("PRINCIPAL_CUSTOMER") && !PermissionProvider.get().hasPermission("PARTICIPANT_CUSTOMER") && PermissionProvider.get().hasPermission("ORG_CUSTOMER")){

            // Responsible and team, without participated.
            readFlag = KEY_RESPONSIBLE
            findViewById<TextView>(R.id.txtTitle).text = KEY_RESPONSIBLE
            findViewById<LinearLayout>(R.id.titleView).singleClick(MineTeamPopupClick(this))

        }else if (PermissionProvider.get().hasPermission("PRINCIPAL_CUSTOMER") && !PermissionProvider.get().hasPermission("PARTICIPANT_CUSTOMER") && !PermissionProvider.get().hasPermission("ORG_CUSTOMER")){

            // Responsible only.
            readFlag = KEY_RESPONSIBLE
            findViewById<TextView>(R.id.txtTitle).text = KEY_RESPONSIBLE
            findViewById<LinearLayout>(R.id.titleView).singleClick(ResponsibleOnlyDropDownClick(this))

        }else if (!PermissionProvider.get().hasPermission("PRINCIPAL_CUSTOMER") && PermissionProvider.get().hasPermission("PARTICIPANT_CUSTOMER") && PermissionProvider.get().hasPermission("ORG_CUSTOMER")){

            // Participated and team, without responsible.
            readFlag = KEY_PARTICIPATION
            findViewById<TextView>(R.id.txtTitle).text = KEY_PARTICIPATION
            findViewById<LinearLayout>(R.id.titleView).singleClick(FullDropDownClick(this))

        }else if (!PermissionProvider.get().hasPermission("PRINCIPAL_CUSTOMER") && PermissionProvider.get().hasPermission("PARTICIPANT_CUSTOMER") && !PermissionProvider.get().hasPermission("ORG_CUSTOMER")){

            // Participated only.
            readFlag = KEY_PARTICIPATION
            findViewById<TextView>(R.id.txtTitle).text = KEY_PARTICIPATION
            findViewById<LinearLayout>(R.id.titleView).singleClick(ParticipatedOnlyDropDownClick(this))

        }else if (!PermissionProvider.get().hasPermission("PRINCIPAL_CUSTOMER") && !PermissionProvider.get().hasPermission("PARTICIPANT_CUSTOMER") && PermissionProvider.get().hasPermission("ORG_CUSTOMER")){

            // Team only.
            readFlag = KEY_TEAM_CUSTOMER
            findViewById<TextView>(R.id.txtTitle).text = KEY_TEAM_CUSTOMER
            findViewById<LinearLayout>(R.id.titleView).singleClick(DropDownClickListener(this))

        }

        findViewById<IconFontTextView>(R.id.iftActionFirst).run {

            setIcon(0,14,R.string.icon_home_filter)
            singleClick {
                // The presenter answers through showFilter, which opens the popup.
                presenter.onGetFilters()
            }
        }
        findViewById<IconFontTextView>(R.id.iftActionSecond).run{

            setIcon(0,14,R.string.icon_search)
            singleClick {
                // Same label-to-code mapping as changeType below, e.g. KEY_TEAM_CUSTOMER gives
                // "3"; anything else falls back to "1".
                val mainType = when(readFlag){

                    KEY_RESPONSIBLE -> "1"

                    KEY_PARTICIPATION -> "2"

                    KEY_TEAM_CUSTOMER ->"3"

                    else -> "1"
                }
                // The "2" here is the same literal passed to CustomerAdapter.
                startActivityWithTransition(CustomerSearchByNoChoiceActivity.newIntent(this@DevelopCustomersActivity,"2",mainType))
            }
        }

        findViewById<RecyclerView>(R.id.recyclerView).run {

            layoutManager = LinearLayoutManager(this@DevelopCustomersActivity)
            adapter = statusWrapper
        }

        val iftFloatingAction = findViewById<IconFontTextView>(R.id.iftFloatingAction)

        // Loads the first list for the chosen view; the floating button shows an add icon for
        // responsible, is hidden for participated and shows a contacts icon for team. If readFlag
        // matches no branch, changeType is not called here.
        when(readFlag){

            KEY_RESPONSIBLE -> {

                iftFloatingAction.setIcon(0,16, getString(R.string.icon_add))
                findViewById<IconFontTextView>(R.id.iftFloatingAction).visibility = View.VISIBLE
                presenter.changeType("1")
            }

            KEY_PARTICIPATION -> {

                presenter.changeType("2")
                findViewById<IconFontTextView>(R.id.iftFloatingAction).visibility = View.GONE
            }

            KEY_TEAM_CUSTOMER ->{

                presenter.changeType("3")
                findViewById<IconFontTextView>(R.id.iftFloatingAction).run {

                    setIcon(0,16,R.string.icon_contacts)
                    visibility = View.VISIBLE
                }
            }
        }
        // Responsible opens customer creation (request 16); team opens member selection (request
        // 17) with the earlier picks; participated has no action.
        iftFloatingAction.singleClick {

            when(readFlag){

                KEY_RESPONSIBLE ->{
                    startActivityWithTransition(CreateCustomerActivity.newIntent(this@DevelopCustomersActivity,2),16)
                }

                KEY_TEAM_CUSTOMER ->{

                    startActivityWithTransition(ProjectMemberActivity.open(this@DevelopCustomersActivity, Params(title = "选择成员", type = 1, selectedMember = memberList)),17)
                }
            }

        }

        // Pull-down reloads from the first page, pull-up asks the presenter for the next page.
        findViewById<RefreshLayout>(R.id.refreshLayout).setOnLoadingListener(object : OnPullListener{

            override fun onLoading(listLoader: AbsRefreshLayout) {

                presenter.loadMoreCustomerList()
            }

            override fun onRefresh(listLoader: AbsRefreshLayout) {

                presenter.onRefreshCustomerList()
            }
        })
    }

    /**
     * The base loading view is shown only when no pull refresh or load-more is running; e.g.
     * show=true during a pull refresh passes false, so the pull indicator is the only spinner.
     */
    override fun showLoadingView(show: Boolean) {

        val refreshLayout = findViewById<RefreshLayout?>(R.id.refreshLayout)
        val loadingView = findViewById<RefreshLayout?>(R.id.refreshLayout)
        super.showLoadingView(show && refreshLayout != null && !refreshLayout.isRefreshing && loadingView != null && !loadingView.isLoadingMore)

        if (!show) {
            // Ends the pull state once loading stops, whether it was a refresh or a load-more.
            findViewById<RefreshLayout?>(R.id.refreshLayout)?.onLoadFinished()
        }

    }

    override fun showFilter(data: List<List<NormalFilter>>,
                            selector: Array<NormalFilter>,
                            headers: Array<String>) {

        filterPopWindow.run {
            // Each call re-applies the data, headers and current selection before showing, so the
            // one lazily built popup is reused.
            setFilter(data, headers).setSelector(selector).show()
        }
    }

    private fun createFilterWindow():CustomerFilterPopWindow{

        val filterPopWindow = CustomerFilterPopWindow.newInstance(findViewById<RefreshLayout>(R.id.refreshLayout) as ViewGroup)


        filterPopWindow.setOnDismissListener(object : PopupWindow.OnDismissListener{

            override fun onDismiss() {

                presenter.onFilterWindowDismiss()
            }

        })

        filterPopWindow.setFilterSelectedListener(object :CustomerFilterPopWindow.OnFilterSelectedListener{

            override fun onFilterSelected(filter: Array<NormalFilter>) {

                presenter.onClickFilter(filter)
            }
        })

        return filterPopWindow

    }

    override fun responseCustomerList(commentBeanList: ResponseCustomerBean) {

        // Uses the server total count, not the number of loaded rows.
        findViewById<TextView>(R.id.txtCustomerCount).text = "共${commentBeanList.count}个开发客户"

        adapter?.run {

            refresh(commentBeanList.results,null)

            // Status -2 is set only when the replaced list has no items.
            statusWrapper.setCurrentStatusIf(-2){adapter.isEmpty()}
        }

    }

    override fun responseMoreCustomerList(commentBeanList: ResponseCustomerBean) {

        adapter?.run {

            // Appends the next page without touching the status.
            addAll(commentBeanList.results)

        }
    }

    override fun showError(t: Throwable?) {

        // Network failures clear the list and force status -5; any other error, including null,
        // goes to the base handling.
        if (t != null && isNetWorkError(t)){

            showStatusIf(-5,true)

        }else{

            super.showError(t)
        }
    }

    /**
     * With force the adapter is cleared first, so the status is set whatever was shown; without it
     * the status is set only if the list is already empty.
     */
    internal fun showStatusIf(status:Int, force:Boolean){

        if(force){

            adapter.clear()
        }

        statusWrapper.setCurrentStatusIf(status){adapter.isEmpty() || force}

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed child screens change nothing.
        if (resultCode != Activity.RESULT_OK) return

        when(requestCode){

            // Both request codes reload the list from the first page.
            547 , 16 ->{

                presenter.onRefreshCustomerList()
            }

            17 ->{

                // Without result data the earlier member selection is kept.
                data ?:   return

                memberList.clear()

                // Only the members picked this time are kept, replacing the earlier list.
                memberList.addAll( data.getParcelableArrayListExtra<MemberBean>("users"))

                val userIds = arrayListOf<String>()


                memberList.forEach { bean ->

                    userIds.add(bean.id)
                }

                // Sends only the picked members' ids, e.g. members with ids "a" and "b" give ["a",
                // "b"].
                presenter.addUserIds(userIds)


            }



            else ->super.onActivityResult(requestCode, resultCode, data)

        }
    }

    /**
     * The KEY_ strings are both shown as the title and compared as view keys, so changing their
     * text changes both.
     */
    companion object {

        /**
         * 登录人组织负责人客户
         */
        const val KEY_RESPONSIBLE = "我负责的"

        /**
         * Same values as the literal codes 16 and 17 used in initView and onActivityResult.
         */
        private const val REQUEST_CREATE = 16

        private const val REQUEST_PERSON_CHARGE = 17

        /**
         * 登录人组织参与人客户
         */
        const val KEY_PARTICIPATION = "我参与的"

        /**
         * 组织下客户
         */
        const val KEY_TEAM_CUSTOMER = "团队客户"

        /**
         * Takes no extras; the starting view comes from permissions alone.
         */
        fun newIntent(context: Context) = Intent(context, DevelopCustomersActivity::class.java)
    }
}
