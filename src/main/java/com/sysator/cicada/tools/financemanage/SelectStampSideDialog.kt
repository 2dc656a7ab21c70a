/*
 * Shows a dialog that lets the user pick a stamp type from a list passed in through its arguments,
 * with a search box and a pinyin side index bar. newInstance packs the request code, the
 * preselected item, the item list and the hint settings into a Bundle. initView wires the buttons,
 * the list and the side bar, then feeds the bundled items to onStampTypeLoaded. That method seeds
 * the preselection once, caches the full list, indexes it and refreshes the adapter behind a
 * status wrapper. Search filters the cached list by name and re-indexes it, and Confirm hands the
 * adapter's selection to the listener from setResultListener.
 */
package com.sysator.cicada.tools.financemanage

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.Space
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.PresenterDialogFragment
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.bean.ProjectCreateBean
import com.sysator.cicada.bean.SelectedNormalFilter
import com.sysator.cicada.cooperate.activity.projecttab.ProjectTabContract
import com.sysator.cicada.cooperate.activity.projecttab.ProjectTabModel
import com.sysator.cicada.cooperate.activity.projecttab.ProjectTabPresenter
import com.sysator.cicada.cooperate.entity.ProjectGroupInfo
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.finance.single.SingleItemBean
import com.sysator.cicada.view.NewSideBar
import com.sysator.cicada.view.iconfont.IconFontTextView
import kotlinx.android.synthetic.main.coop_activity_select_group.*

class SelectStampSideDialog : PresenterDialogFragment(), ProjectTabContract.View {

    companion object {
        private const val SEARCH_HINT = "search_hint"
        private const val CUSTOM_SEARCH_HINT = "custom_hint"
        const val REQUEST_CODE = "result_code"
        const val PARAMS = "params"
        const val ITEMS = "items"

        /**
         * searchHint only replaces the default hint when customSearchHint is true; a true flag
         * with a null hint still gets the default text set in initView.
         */
        fun newInstance(
                requestCode: Int,
                chooseGroup: SingleItemBean?,
                items: ArrayList<SingleItemBean>?,
                customSearchHint: Boolean = false,
                searchHint: String? = null
        ) =
                SelectStampSideDialog().apply {
                    val bundle = Bundle()
                    bundle.putInt(REQUEST_CODE, requestCode)
                    bundle.putParcelable(PARAMS, chooseGroup)
                    bundle.putParcelableArrayList(ITEMS, items)
                    bundle.putBoolean(CUSTOM_SEARCH_HINT, customSearchHint)
                    bundle.putString(SEARCH_HINT, searchHint)
                    arguments = bundle
                }
    }

    // Read lazily from the arguments; when no item was passed this is null and nothing starts
    // selected.
    private val params by lazy { arguments?.getParcelable<SingleItemBean>(PARAMS) }
    // Stays null until setResultListener is called, in which case Confirm only dismisses.
    private var block: ((ArrayList<SingleItemBean>, Int) -> Unit)? = null
    private val presenter by lazy { ProjectTabPresenter(this, ProjectTabModel()) }

    // With force the adapter is cleared first, because the status change is conditioned on the
    // adapter being empty.
    private fun showStatus(status: Int, force: Boolean = false) {
        if (force) {
            groupAdapter.clear()
        }
        statusWrapper.setCurrentStatusIf(status) { groupAdapter.isEmpty }
    }

    override fun getLayoutId() = R.layout.coop_activity_select_group

    override fun getWindowToken(): EditText {
        return etSearch
    }

    override fun initView() {
        if (arguments?.getBoolean(CUSTOM_SEARCH_HINT) == true) {
            arguments?.getString(SEARCH_HINT)?.let { etSearch.hint = it }
        }
        tvTitle.text = "用章类型"
        iftClose.singleClick {
            dismissAllowingStateLoss()
        }
        btnCancel.singleClick {
            dismissAllowingStateLoss()
        }
        // Always reports the selection with 0 as the second argument.
        btnConfirm.singleClick {
            val selectedMember = groupAdapter.getSelectedMember()
            block?.invoke(selectedMember, 0)
            dismissAllowingStateLoss()
        }
        rvMember.layoutManager =
                LinearLayoutManager(getActivityOrThrowable())
        rvMember.adapter = statusWrapper
        // Keeps the side bar's highlighted section in step with the first visible row while the
        // list scrolls.
        rvMember.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager

                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                // The count comes from the status wrapper set as the adapter, not directly from
                // groupAdapter.
                val count = rvMember.adapter?.itemCount ?: 0
                //第一个可见的item位置有效时，同步右侧选中的索引
                if (firstVisibleItemPosition < 0 || count <= firstVisibleItemPosition) {
                    return
                }
                sideBar.selectedIndex = indexer.getSectionForPosition(firstVisibleItemPosition)
            }
        })
        // Hidden until onStampTypeLoaded has supplied sections, then shown there.
        sideBar.isVisible = false
        sideBar.setListener(object : NewSideBar.OnSelectIndexChangedListener {
            override fun onIndexSelected(index: String) {
                //用于处理点击列表的时候，列表最后一个是可见的，在列表滑动的时候，实时更新右边选中的索引
                val linearLayoutManager =
                        rvMember.layoutManager as LinearLayoutManager
                val lastPosition = linearLayoutManager.findLastVisibleItemPosition()
                val count = rvMember.adapter?.itemCount ?: 0
                val position = linearLayoutManager.findFirstVisibleItemPosition()
                // When the last row is already visible the list cannot scroll further, so the
                // highlight is reset to the first visible row's section; with ten rows all on
                // screen, tapping any letter moves the highlight back to the section of row 0.
                if (lastPosition == count - 1) {
                    sideBar.selectedIndex = indexer.getSectionForPosition(position)
                }
            }

            override fun onIndexHovered(index: String) {
                // The indexer maps the letter to its first row, and that row is scrolled to the
                // top with zero offset.
                val position = indexer.getPositionForSection(index)
                val linearLayoutManager =
                        rvMember.layoutManager as LinearLayoutManager
                linearLayoutManager.scrollToPositionWithOffset(position, 0)
            }
        })
        // Sets the default hint whenever the custom one was not applied, so it does not depend on
        // the earlier check.
        if (arguments?.getBoolean(CUSTOM_SEARCH_HINT) != true || arguments?.getString(SEARCH_HINT) == null) {
            etSearch.hint = "输入关键字搜索用章类型"
        }
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Filters the full cached list, not the shown one, by substring match on name;
                // empty text keeps every item.
                val list = cachedMemberBean.filter {
                    it.name.contains(s.toString())
                }
                groupAdapter.refresh(indexer.handleIndexableList(ArrayList(list), 0), null)
                // Sections are rebuilt from the filtered list so the side bar shows only letters
                // that still have rows.
                sideBar.setSections(*indexer.getSections())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int,
                                           after: Int) {
            }

            override fun onTextChanged(str: CharSequence?, start: Int, before: Int,
                                       count: Int) {
            }
        })
        // A missing list becomes empty, and the items are copied into a fresh ArrayList before
        // loading.
        val items = arguments?.getParcelableArrayList<SingleItemBean>(ITEMS)
        onStampTypeLoaded(ArrayList<SingleItemBean>().apply {
            addAll(items ?: ArrayList())
        })
    }

    override fun subscribePresenter() {
        presenter.subscribe()
    }

    override fun unsubscribePresenter() {
        presenter.unSubscribe()
    }

    fun setResultListener(block: (ArrayList<SingleItemBean>, Int) -> Unit) {
        this.block = block
    }

    // 状态：-2 无结果，-5 网络错误，-3 加载中
    private val statusWrapper by lazy {
        // Built on first access, starting in the loading status; the codes are registered here
        // against their views.
        StatusWrapper<CacheViewHolder>().apply {
            setClient(groupAdapter)

            val emptyViewHolder = GlobeStatusViewHolder.globalEmptyHolder(rvMember).apply {
                containerView.findViewById<IconFontTextView>(R.id.iftEmpty)
                        .setIcon(0, 70, R.string.icon_no_search_result)
                containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "无搜索结果"
            }

            addStatusView(-2, emptyViewHolder)

            val errorViewHolder =
                    GlobeStatusViewHolder.globalSingleActionHolder2(rvMember).apply {
                        containerView.findViewById<IconFontTextView>(R.id.iftStatus)
                                .setIcon(0, 70, getString(R.string.icon_network_error))
                        containerView.findViewById<TextView>(R.id.txtActionMessage).text =
                                getString(R.string.network_error)
                        containerView.findViewById<Button>(R.id.txtAction).text =
                                getString(R.string.retry_loading)
                        // Retry calls showStatus without force, so the switch back to loading only
                        // happens while the adapter is empty.
                        containerView.findViewById<Button>(R.id.txtAction).singleClick {
                            showStatus(-3)
                        }
                    }

            addStatusView(-5, errorViewHolder)

            // The loading status shows only an empty Space.
            val loadingViewHolder = CacheViewHolder(Space(getActivityOrThrowable()))

            addStatusView(-3, loadingViewHolder)

            setCurrentStatus(-3)
        }
    }
    // Makes the preselected item get added only on the first load, so later loads do not add it to
    // the selection again.
    private var initFlag = true

    private val groupAdapter by lazy {
        SelectStampTypeAdapter()
    }

    private val indexer by lazy {
        NewSideBar.PinyinSectionIndexer()
    }

    // Unfiltered copy of the loaded items, kept as the source for every search.
    private var cachedMemberBean: ArrayList<SingleItemBean> = ArrayList()
    private fun onStampTypeLoaded(types: ArrayList<SingleItemBean>) {
        if (initFlag) {
            params?.let {
                // The id is converted to Long to match the type held in selectedIds.
                groupAdapter.selectedIds.add(it.id.toLong())
                groupAdapter.selectedMembers.add(it)
            }
            initFlag = false
        }
        // Clearing first makes a repeat load replace the cache instead of appending to it.
        cachedMemberBean.clear()
        cachedMemberBean.addAll(types)
        groupAdapter.setupKey("")
        val data = indexer.handleIndexableList(types, 0)
        groupAdapter.refresh(data, null)
        // Switches to the no-result view only when the adapter ended up empty, for example when
        // zero items were passed in.
        statusWrapper.setCurrentStatusIf(-2) { groupAdapter.isEmpty }
        sideBar.setSections(*indexer.getSections())
        sideBar.isVisible = true
    }

    // The presenter callbacks below have empty bodies, so data they receive is not used by this
    // dialog.
    override fun onCustomGroupLoaded(
            t: Triple<ArrayList<ProjectGroupInfo>, Boolean, ArrayList<ProjectBean>>,
            fromRefresh: Boolean
    ) {

    }

    override fun onGroupAddSuccess(groupId: String?, name: String) {
    }

    override fun onFilterLoaded(filterItem: ArrayList<ArrayList<SelectedNormalFilter>>) {

    }

    override fun onProjectScopeLoaded(scopeList: ArrayList<ProjectCreateBean>?) {
    }
}
