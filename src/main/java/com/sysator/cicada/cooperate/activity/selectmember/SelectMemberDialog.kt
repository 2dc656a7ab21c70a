/*
 * Shows a dialog for picking members, with a search box, a pinyin side index and status views for
 * the loading, empty and network-error states. newInstance packs the request code, Params and an
 * optional search hint into the arguments. initView wires the views and starts the first load
 * through SelectMemberPresenter, which answers in onMemberLoadSuccess. That callback caches the
 * list, passes it through the PinyinSectionIndexer, refreshes the adapter and side bar, and may
 * put an "all members" row first. Confirm hands the selection to the listener given to
 * setResultListener, then dismisses.
 */
package com.sysator.cicada.cooperate.activity.selectmember

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Space
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.singleClick
import com.sysator.cicada.base.PresenterDialogFragment
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.member.Params
import com.sysator.cicada.view.NewSideBar
import com.sysator.cicada.view.iconfont.IconFontTextView

class SelectMemberDialog : PresenterDialogFragment(), SelectMemberContract.View {

    companion object {
        const val RESULT_MEMBER = "result_member"
        /**
         * String id of the synthetic "all members" row, matched against MemberBean.id on confirm
         * and while searching.
         */
        const val ALL_MEMBER_ID = "0"
        const val ALL_MEMBER_ID_LONG = 0L
        const val ALL_MEMBER_NAME = "全部成员"

        const val REQUEST_CODE = "result_code"
        const val PARAMS = "params"

        /**
         * 是否自定义搜索框提示语
         */
        private const val CUSTOM_SEARCH_HINT = "custom_hint"

        /**
         * 搜索框自定义提示语
         */
        private const val SEARCH_HINT = "search_hint"

        /**
         * The optional hint is applied only when customSearchHint is true; a null hint leaves the
         * layout's hint unchanged.
         */
        fun newInstance(
            requestCode: Int,
            params: Params,
            customSearchHint: Boolean = false,
            searchHint: String? = null
        ): SelectMemberDialog {
            // Type 0 becomes 2 on the caller's own Params instance, before it is stored, so the
            // caller sees the change as well.
            if (params.type == 0) {
                params.type = 2
            }
            val bundle = Bundle().apply {
                putInt(REQUEST_CODE, requestCode)
                putParcelable(PARAMS, params)
                putBoolean(CUSTOM_SEARCH_HINT, customSearchHint)
                putString(SEARCH_HINT, searchHint)
            }
            val fragment = SelectMemberDialog()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Set through setResultListener; while it is null, confirm only dismisses.
     */
    private var block: ((ArrayList<MemberBean>, Int) -> Unit)? = null

    private val presenter by lazy {
        SelectMemberPresenter(this, SelectMemberModule())
    }

    private val memberAdapter by lazy {
        MemberAdapter(params)
    }

    /**
     * Null when the arguments lack PARAMS; every use goes through ?. or let, so no load starts in
     * that case.
     */
    private val params by lazy {
        arguments?.getParcelable<Params>(PARAMS)
    }

    // Member type taken from params, 2 unless params specify a non-zero type
    private var memberType = 2

    /**
     * Wraps memberAdapter and registers status views -2 (no search result), -5 (network error with
     * retry) and -3 (an empty Space used as a placeholder), starting on -3. It calls requireView,
     * so it must first be touched after the view exists, which initView does when it sets it as
     * the adapter.
     */
    private val statusWrapper by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            this.setClient(memberAdapter)
            val emptyHolder = GlobeStatusViewHolder.globalEmptyHolder(
                requireView().findViewById<RecyclerView>(R.id.rvMember)
            )
            emptyHolder.containerView
                .findViewById<IconFontTextView>(R.id.iftEmpty)
                .setIcon(0, 70, R.string.icon_no_search_result)
            emptyHolder.containerView
                .findViewById<TextView>(R.id.txtEmptyMessage)
                .text = "无搜索结果"
            this.addStatusView(-2, emptyHolder)

            //网络错误
            val loadErrorHolder = GlobeStatusViewHolder.globalSingleActionHolder2(
                requireView().findViewById<RecyclerView>(R.id.rvMember)
            )
            loadErrorHolder.containerView
                .findViewById<IconFontTextView>(R.id.iftStatus)
                .setIcon(0, 70, getString(R.string.icon_network_error))
            loadErrorHolder.containerView
                .findViewById<TextView>(R.id.txtActionMessage)
                .text = getString(R.string.network_error)
            loadErrorHolder.containerView
                .findViewById<Button>(R.id.txtAction)
                .text = getString(R.string.retry_loading)
            loadErrorHolder.containerView
                .findViewById<Button>(R.id.txtAction)
                .singleClick {
                    // Retry returns to the placeholder and reloads with the current search text.
                    showStatus(-3)
                    params?.let { params ->
                        presenter.loadMember(
                            params,
                            requireView()
                                .findViewById<EditText>(R.id.etSearch).text?.toString() ?: ""
                        )
                    }
                }
            this.addStatusView(-5, loadErrorHolder)

            this.addStatusView(
                -3,
                CacheViewHolder(Space(activityOrThrowable))
            )
            setCurrentStatus(-3)
        }
    }

    private val indexer by lazy {
        NewSideBar.PinyinSectionIndexer()
    }

    /**
     * setCurrentStatusIf switches only while the adapter is empty, so a status never hides rows
     * already shown; force clears the rows first so the status is sure to show.
     */
    private fun showStatus(status: Int, force: Boolean = false) {
        if (force) {
            memberAdapter.clear()
        }
        statusWrapper.setCurrentStatusIf(status, {
            memberAdapter.isEmpty()
        })
    }

    override fun getWindowToken(): EditText {
        return requireView().findViewById(R.id.etSearch)
    }

    override fun initView() {
        params?.let {
            if (it.type != 0) {
                memberType = it.type
            }
        }

        arguments?.also {
            val customSearchHint = it.getBoolean(CUSTOM_SEARCH_HINT)
            if (customSearchHint) {
                val searchHint = it.getString(SEARCH_HINT)
                searchHint?.let { hint ->
                    requireView().findViewById<EditText>(R.id.etSearch).hint = hint
                }
            }
        }

        requireView().findViewById<TextView>(R.id.tvTitle).text = params?.title

        requireView().findViewById<IconFontTextView>(R.id.iftClose)
            .singleClick {
                dismissAllowingStateLoss()
            }

        requireView().findViewById<Button>(R.id.btnCancel)
            .singleClick {
                dismissAllowingStateLoss()
            }

        requireView().findViewById<Button>(R.id.btnConfirm)
            .singleClick {
                // With showItemAll, a selection holding id "0" collapses to a single new
                // all-members bean, e.g. [all, A, B] becomes [all].
                var selectedMember = memberAdapter.getSelectedMember()
                params?.let {
                    if (it.showItemAll) {
                        val containAll = selectedMember.any { member -> member.id == ALL_MEMBER_ID }
                        if (containAll) {
                            selectedMember = arrayListOf(MemberBean(ALL_MEMBER_ID, ALL_MEMBER_NAME))
                        }
                    }
                }
                // The second argument passed to the listener is always 0 here.
                block?.invoke(selectedMember, 0)
                dismissAllowingStateLoss()
            }

        val rvMember = requireView().findViewById<RecyclerView>(R.id.rvMember)
        rvMember.layoutManager = LinearLayoutManager(activityOrThrowable)
        rvMember.adapter = statusWrapper
        // Keeps the side bar highlight on the section of the first visible row; the range check
        // drops -1, which the layout manager returns when no row is laid out.
        rvMember.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val firstPosition =
                    (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                val totalCount = rvMember.adapter?.itemCount ?: 0
                if ((rvMember.adapter?.itemCount ?: 0) != 0) {
                    if (firstPosition in 0 until totalCount) {
                        val result = indexer.getSectionForPosition(firstPosition)
                        requireView().findViewById<NewSideBar>(R.id.sideBar)
                            .setSelectedIndex(result)
                    }
                }

            }
        })

        // Hidden until the first successful load makes it visible.
        requireView().findViewById<NewSideBar>(R.id.sideBar).apply {
            visibility = View.GONE
            this.setListener(object : NewSideBar.OnSelectIndexChangedListener {
                override fun onIndexHovered(index: String) {
                    // Jumps the list so the first row of the hovered section sits at the top,
                    // offset 0.
                    val position = indexer.getPositionForSection(index)
                    requireView()
                        .findViewById<RecyclerView>(R.id.rvMember)
                        .let {
                            (it.layoutManager as LinearLayoutManager)
                                .scrollToPositionWithOffset(position, 0)
                        }
                }

                override fun onIndexSelected(index: String) {
                    val rvManager = requireView().findViewById<RecyclerView>(R.id.rvMember)
                        .layoutManager as LinearLayoutManager
                    val lastCompleteVisibleItemPosition =
                        rvManager.findLastVisibleItemPosition()
                    val count =
                        requireView().findViewById<RecyclerView>(R.id.rvMember).adapter?.itemCount
                            ?: 0
                    // At the end of the list the chosen section may be unable to reach the top, so
                    // the highlight is reset to the section of the row that actually is first.
                    if (lastCompleteVisibleItemPosition == count - 1) {
                        requireView()
                            .findViewById<RecyclerView>(R.id.rvMember)
                            .let {
                                val firstPosition =
                                    (it.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                                val sectionForPosition = indexer.getSectionForPosition(firstPosition)
                                requireView().findViewById<NewSideBar>(R.id.sideBar)
                                    .setSelectedIndex(sectionForPosition)
                            }
                    }
                }
            })
        }

        params?.let {
            // Runs after the custom hint, so for type 9 this hint wins.
            if (it.type == 9) {
                requireView().findViewById<EditText>(R.id.etSearch).hint = "输入姓名/手机号，搜索项目成员"
            }
        }

        requireView()
            .findViewById<EditText>(R.id.etSearch)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Type 9 searches the cached list locally and skips the presenter.
                    if (params?.type == 9) {
                        // Any non-empty text drops the all-members row; empty text keeps every
                        // cached row.
                        val filter = cachedMemberBean.filter {
                            s.isNullOrEmpty() || it.id != "0"
                        }
                        // Plain, case-sensitive substring match on username or phone, so "138"
                        // keeps any member whose phone contains 138; a row with both fields null
                        // never matches, not even for empty text.
                        val value = filter.filter {
                            it.username?.contains(s ?: "") ?: false ||
                                    it.phone?.contains(s ?: "") ?: false
                        }
                        // Only real members go through the indexer; the all-members row, if it
                        // survived the filter, is put back at position 0 afterwards.
                        val handleList = indexer.handleIndexableList(
                            value.filter { it.id != ALL_MEMBER_ID }, 0
                        )
                        memberAdapter.refresh(handleList, null)
                        value.firstOrNull { it.id == ALL_MEMBER_ID }?.let { item ->
                            memberAdapter.add(0, item)
                        }
                        requireView().findViewById<NewSideBar>(R.id.sideBar)
                            .setSections(*indexer.sections)
                    } else {
                        params?.let {
                            // Other types reload on every change, and the results come back
                            // through onMemberLoadSuccess with the keyword.
                            presenter.loadMember(it, s?.toString() ?: "")
                        }
                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

            })

        //触发加载
        params?.let {
            // The first load uses whatever text the search field already holds.
            presenter.loadMember(
                it,
                requireView().findViewById<EditText>(R.id.etSearch).text?.toString() ?: ""
            )
        }
    }

    /**
     * Makes the preselected members from params go into the adapter's selection on the first load
     * only, so later reloads do not add them again.
     */
    private var initFlag = true
    override fun onMemberLoadSuccess(memberBeans: List<MemberBean>, keyword: String) {
        if (initFlag) {
            params?.selectedMember?.let { selectedMember ->
                if (selectedMember.isNotEmpty()) {
                    for (member in selectedMember) {
                        // Ids must parse as Long; toLong throws on a non-numeric id.
                        memberAdapter.selectedIds.add(member.id.toLong())
                        memberAdapter.selectedMembers.add(member)
                    }
                }
            }
            initFlag = false
        }
        // The cache is replaced with the raw list so that type 9 search filters the newest data.
        cachedMemberBean.clear()
        cachedMemberBean.addAll(memberBeans)
        // The adapter receives the keyword behind this result before it gets the rows.
        memberAdapter.setupKey(keyword)
        val handleList = indexer.handleIndexableList(memberBeans, 0)
        memberAdapter.refresh(handleList, null)

        // The empty state -2 shows only when the load produced no rows.
        statusWrapper.setCurrentStatusIf(-2, {
            memberAdapter.isEmpty()
        })

        requireView().findViewById<NewSideBar>(R.id.sideBar)
            .setSections(*indexer.sections)
        requireView().findViewById<NewSideBar>(R.id.sideBar).visibility = View.VISIBLE

        /*全部成员*/
        params?.let {
            // The all-members row is added after indexing, at index 0 of both the cache and the
            // adapter, so it is not part of the list handed to the indexer.
            if (it.showItemAll) {
                val item = MemberBean(ALL_MEMBER_ID, ALL_MEMBER_NAME)
                cachedMemberBean.add(0, item)
                memberAdapter.add(0,item)
            }
        }
    }

    /**
     * Holds the last loaded list plus any all-members row; it is the source for type 9 local
     * search.
     */
    private var cachedMemberBean = arrayListOf<MemberBean>()

    /**
     * The callback receives the confirmed members and the code 0.
     */
    fun setResultListener(block: (ArrayList<MemberBean>, Int) -> Unit) {
        this.block = block
    }

    override fun unsubscribePresenter() {
        presenter.unSubscribe()
    }

    override fun subscribePresenter() {
        presenter.subscribe()
    }

    override fun getLayoutId(): Int {
        return R.layout.coop_activity_select_member
    }

}
