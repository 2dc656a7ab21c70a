/*
 * Shows a list of groups in a RecyclerView, driven by a presenter that answers through the view
 * callbacks below. Pull-to-refresh, load-more, search, filter and delete requests go to the
 * presenter. showGroupList and showLoadMoreList then fill the GroupListAdapter, which they find by
 * unwrapping the adapter set on the RecyclerView, while showStatus and showError switch the status
 * wrapper's state. Results from the create, detail and edit screens update rows in place. The
 * floating add button appears only outside search mode and when StoredUserSources has
 * CREATE_LABEL, and that check is repeated on show and on permission change.
 */
package com.sysator.cicada.lawcase.group.list

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.PopupWindow
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener
import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.bean.FilterItem
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.bean.StoredUserSources
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.singleClick
import com.sysator.cicada.lawcase.filter.FilterPopWindow
import com.sysator.cicada.lawcase.group.select.GroupBean
import com.sysator.cicada.lawcase.list.createProjectFromDetails
import com.sysator.cicada.lawcase.list.isFirst
import com.sysator.cicada.view.TitleAndMessageDialog
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.refresh.RefreshLayout
import kotlinx.android.synthetic.main.fragment_law_case_list.*

class GroupListFragment : PresenterFragment<IGroupListPresenter>() ,
    IGroupListView,
    View.OnClickListener{

    // The three request codes let onActivityResult tell which screen returned. newInstance stores
    // mode (default 2) and the search flag in the arguments, which createPresenter and initView
    // read back.
    companion object {
        private const val FROM_SEARCH = "FROM_SEARCH"
        internal const val TYPE_CREATE = 9
        internal const val TYPE_DETAIL = 16
        internal const val TYPE_EDIT = 17
        fun newInstance(mode: Int = 2, fromSearch: Boolean = false): Fragment {
            val bundle = Bundle()
            bundle.putInt("mode", mode)
            bundle.putBoolean(FROM_SEARCH, fromSearch)
            val fragment = GroupListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    // Read from the arguments in initView. When true, a refresh clears the rows first, and pulling
    // stays disabled until a list arrives.
    internal var isSearch = false
    private var keyword = ""
    internal val adapter: GroupListAdapter by lazy {
        newAdapter(this)
    }

    private val statusWrapper: StatusWrapper<CacheViewHolder> by lazy{
        newStatusWrapper(this)
    }

    private val layoutId = R.layout.fragment_law_case_list

    override fun getLayoutId(): Int {
        return layoutId
    }

    // Built on first showFilter and anchored to refreshLayout, so it must not be touched before
    // the view exists.
    private val filterPopWindow : FilterPopWindow by lazy {
        createFilterWindow()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setUseLazy(true)
    }

    override fun initView() {
        isSearch = arguments?.getBoolean(FROM_SEARCH) ?: false
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.addItemDecoration(groupListItemDecoration())
        recyclerView.adapter = statusWrapper
        //添加分组
        requireView().findViewById<IconFontTextView>(R.id.iftFloatingAction).apply {
            setIcon(
                0,
                16,
                getString(R.string.icon_add)
            )
            singleClick(floatingActionClick(this@apply, this@GroupListFragment))
        }
        refreshLayout.setOnLoadingListener(object: OnPullListener{
            override fun onRefresh(listLoader: AbsRefreshLayout) {
                // In search mode the old rows are cleared before the presenter answers, so stale
                // results are not shown next to the new ones.
                adapter.isNotDeleat = true
                if(isSearch){
                    adapter.clear()
                }
                presenter.onRefresh()
            }

            override fun onLoading(listLoader: AbsRefreshLayout) {
                adapter.isNotDeleat = true
                // The current row count is the offset for the next page. For example, with 20 rows
                // loaded the presenter is asked for items after 20.
                presenter.onLoadMore(adapter.itemCount)
            }
        })
        // A search fragment with no keyword yet has both pull gestures disabled. showGroupList and
        // showLoadMoreList enable them again.
        setPullState(isSearch && keyword.isEmpty())
    }

    /**
     * 设置下拉刷新的状态是否禁用
     */
    private fun setPullState(b : Boolean){
        // The flag is inverted: true disables both refresh and load-more.
        refreshLayout.setPullRefreshEnable(!b)
        refreshLayout.setPullLoadEnable(!b)
    }

    override fun showLoadingView(flag: Boolean) {
        // The full loading view is used only when no pull refresh or load-more is running, so a
        // pull gesture keeps its own indicator. On false, onLoadFinished ends any pull animation.
        val load = flag && refreshLayout != null && !refreshLayout.isLoadingMore && refreshLayout != null && !refreshLayout.isRefreshing
        super.showLoadingView(load)
        if (!flag){
            refreshLayout?.onLoadFinished()
        }
    }

    override fun showFilterVisible(visible: Boolean) {
        // The filter icon belongs to the host activity's layout. The safe call skips it if that
        // activity has no such view.
        getActivityOrThrowable().findViewById<IconFontTextView>(R.id.iftActionFirst)?.visibility =
            if(visible) View.VISIBLE else View.GONE
    }

    override fun createPresenter() = GroupListPresenter(
            this,
            GroupListModule(),
            arguments?.getInt("mode", 2) ?: 2,
            arguments?.getBoolean(FROM_SEARCH) ?: false
    )

    override fun showError(t: Throwable?) {
        // A failed search disables pulling. Network errors show status -5 and clear the rows, and
        // any other error goes to the base handling.
        if(isSearch){
            setPullState(true)
        }
        when {
            t?.isNetWorkError() == true -> showStatus(-5, true)
            else -> super.showError(t)
        }
    }

    // Clears the rows and hides the add button before searching. !isHidden tells the presenter
    // whether this fragment is currently shown.
    fun search(keyword: String){
        this.keyword = keyword
        adapter.clear()
        requireView().findViewById<IconFontTextView>(R.id.iftFloatingAction).visibility = View.GONE
        presenter.onSearch(keyword, !isHidden)
    }

    override fun showStatus(status: Int, clearData: Boolean) {
        if(clearData){
            adapter.clear()
        }
        // adapter.isEmpty() is passed as the condition for setting the status, so the status
        // depends on whether rows remain.
        statusWrapper.setCurrentStatusIf(status){adapter.isEmpty()}
    }

    /**
     * 删除分组
     */
    override fun responseClickDelete(group: GroupBean) {
        // Only the row whose id matches is removed. indexOfFirst gives -1 when nothing matches,
        // which the range check skips. The status is then set without clearing data.
        adapter.isNotDeleat = false
        val position = adapter.indexOfFirst { it.id == group.id }
        adapter.itemCount.apply {
            if (position in 0 until this)
                adapter.removeAt(position)
        }
        showStatus(-2, false)
    }

    override fun onDeleteClick(group: GroupBean) {
        // Only the positive button sends the delete request. The presenter later answers through
        // responseClickDelete.
        TitleAndMessageDialog
            .newInstance("提示","删除分组后,该分组下的项目不会删除,但不能通过该分组进行筛选.","确定", "取消")
            .setOnClickListener(object : DialogInterface.OnClickListener{
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    if (which == DialogInterface.BUTTON_POSITIVE){
                        presenter.requestDeleteGroup(group)
                    }
                }
            })
            .show(childFragmentManager, null)
    }

    /**
     * 加载更多
     * @param lawCases 列表项
     */
    override fun showLoadMoreList(lawCases: List<GroupBean>) {
        setPullState(false)
        // recyclerView.adapter is the outer wrapper. The loop follows wrappedAdapter until it
        // reaches a GroupListAdapter or something that is not a wrapper. If the end is not a
        // GroupListAdapter it throws, and if no adapter is set at all the page is dropped.
        var wrapped: RecyclerView.Adapter<*>? = recyclerView.adapter
        if (wrapped != null) {
            // unwrap the adapter chain until the GroupListAdapter is reached
            while (wrapped is AbsAdapterWrapper<*> && wrapped !is GroupListAdapter) {
                wrapped = (wrapped as AbsAdapterWrapper<*>).wrappedAdapter
            }
            val groupListAdapter = wrapped as? GroupListAdapter
                ?: throw IllegalStateException("there are less than 1 ${GroupListAdapter::class} instance")
            // addAll appends the page, whereas showGroupList replaces the whole list through
            // refresh.
            groupListAdapter.addAll(lawCases)
        }
    }

    override fun showGroupList(list: List<GroupBean>) {
        setPullState(false)
        // The same visibility rule is applied in onHiddenChanged and onPermissionChanged.
        requireView().findViewById<IconFontTextView>(R.id.iftFloatingAction).visibility = if(!isSearch && StoredUserSources.hasUserSources(
                "CREATE_LABEL")
        ) View.VISIBLE else View.GONE
        var wrapped: RecyclerView.Adapter<*>? = recyclerView.adapter
        if (wrapped != null) {
            // unwrap the adapter chain until the GroupListAdapter is reached
            while (wrapped is AbsAdapterWrapper<*> && wrapped !is GroupListAdapter) {
                wrapped = (wrapped as AbsAdapterWrapper<*>).wrappedAdapter
            }
            val groupListAdapter = wrapped as? GroupListAdapter
                ?: throw IllegalStateException("there are less than 1 ${GroupListAdapter::class} instance")
            groupListAdapter.refresh(list, null)
        }
    }

    override fun showFilter(
            data: List<List<FilterItem>>,
            selector: Array<FilterItem>,
            headers: Array<String>
    ) {
        filterPopWindow.setFilter(data, headers)
                .setSelector(selector)
                .show()
    }

    private fun createFilterWindow(): FilterPopWindow {
        // Dismissal and filter selection are both forwarded to the presenter, which decides what
        // to reload.
        return FilterPopWindow.newInstance(refreshLayout).apply {
            isGroupFilter = true
            setOnDismissListener(object: PopupWindow.OnDismissListener{
                override fun onDismiss() {
                    presenter.onFilterWindowDismiss()
                }
            })
            setFilterSelectedListener(object: FilterPopWindow.OnFilterSelectedListener{
                override fun onFilterSelected(data: Array<FilterItem>) {
                    presenter.onClickFilter(data)
                }
            })
        }
    }

    override fun onClick(v: View) {
        // Only the tvFilter view is handled here. The presenter fetches the filter data and
        // answers through showFilter.
        if(v.id == R.id.tvFilter){
            presenter.onGetFilter()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        setUseLazy(true)
        // When hidden, isNotDeleat is reset and all rows are rebound. When shown again, the add
        // button's visibility is recomputed. The presenter is told after the base class.
        if(hidden) {
            adapter.isNotDeleat = true
            adapter.notifyDataSetChanged()
        }else{
            requireView().findViewById<IconFontTextView>(R.id.iftFloatingAction).visibility =
                if (!isSearch && StoredUserSources.hasUserSources(
                        "CREATE_LABEL"
                    )
                ) View.VISIBLE else View.GONE
        }
        super.onHiddenChanged(hidden)
        presenter.onHindChanged(hidden, isSearch)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(resultCode == Activity.RESULT_OK){
            // A newly created group makes the whole list reload.
            if(requestCode == TYPE_CREATE){
                adapter.isNotDeleat = true
                presenter.onRefresh()
            }else if(requestCode == TYPE_DETAIL){
                adapter.isNotDeleat = true
                adapter.notifyDataSetChanged()
                /** 此时为分组下的项目*/
                val bundle = data?.extras
                if(bundle != null){
                    val id = bundle.getString("GROUP_BEAN_ID")
                    val ids = bundle.getStringArray("TOTAL_PROJECTS")
                    val projects = bundle.getParcelableArrayList<ProjectBean>("CREATE_PROJECT")
                    if (projects?.size == 0){
                        isFirst = false
                    }else {
                        isFirst = true
                        createProjectFromDetails.addAll(projects!!)
                    }
                    // Every row with the returned id gets the new projectIds, and the rows are
                    // then rebound.
                    adapter.forEachIndexed { index, groupBean ->
                        if(groupBean.id == id){
                            groupBean.projectIds = ids

                        }
                    }
                    adapter.notifyDataSetChanged()
                }
            }else if(requestCode == TYPE_EDIT){
                adapter.isNotDeleat = true
                adapter.notifyDataSetChanged()
                data?.extras?.apply {
                    // The edited bean replaces the row with the same id, after its index is
                    // checked against adapter.size.
                    getParcelable<GroupBean>("GROUP_BEAN")?.let {
                        adapter.forEachIndexed { i, groupBean -> if(groupBean.id == it.id){
                            if(i >= 0 && adapter.size > i){
                                adapter[i] = it
                            }
                            return@let
                        }
                        }
                    }
                }
            }
        }
        // The base handler runs for every result, whether or not it was handled above.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onPermissionChanged() {
        super.onPermissionChanged()
        // Rows are rebound and the add button is recomputed, since both depend on the user's
        // stored sources.
        adapter.notifyDataSetChanged()
        requireView().findViewById<IconFontTextView>(R.id.iftFloatingAction).visibility =
            if (!isSearch && StoredUserSources.hasUserSources(
                    "CREATE_LABEL"
                )
            ) View.VISIBLE else View.GONE
    }
}
