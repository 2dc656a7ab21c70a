/*
 * A dialog fragment for picking project groups. initView wires up the search box, the list, the
 * side index bar and the buttons, then asks the presenter for the custom groups. The presenter
 * answers through onCustomGroupLoaded, which caches the full list, sorts it into sections with the
 * shared indexer and hands it to groupAdapter. That adapter sits behind a StatusWrapper that can
 * swap in empty, error or blank views. Typing filters the cached list locally without a new
 * request, and confirm passes the adapter's selection to the listener stored by setResultListener,
 * so that listener must be set before the user confirms.
 */
package com.sysator.cicada.cooperate.activity.projecttab

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.Space
import android.widget.TextView

import androidx.core.view.isGone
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
import com.sysator.cicada.cooperate.entity.ProjectGroupInfo
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.NewSideBar
import com.sysator.cicada.view.iconfont.IconFontTextView

class SelectGroupDialog : PresenterDialogFragment(), ProjectTabContract.View {
    companion object {
        const val ALL_MEMBER_NAME = "全部成员"

        const val ALL_MEMBER_ID = "0"

        const val ALL_MEMBER_ID_LONG = 0L

        const val RESULT_MEMBER = "result_member"

        const val REQUEST_CODE = "result_code"

        const val PARAMS = "params"

        private const val SEARCH_HINT = "search_hint"

        private const val CUSTOM_SEARCH_HINT = "custom_hint"

        /**
         * Packs the arguments read later by params and initView: chooseGroup becomes the
         * preselected group on the first load, and searchHint is used only when customSearchHint
         * is true.
         */
        fun newInstance(
            requestCode: Int,
            chooseGroup: ProjectGroupInfo?,
            customSearchHint: Boolean = false,
            searchHint: String? = null,
        ): SelectGroupDialog {
            return SelectGroupDialog().apply {
                arguments = Bundle().apply {
                    putInt(REQUEST_CODE, requestCode)
                    putParcelable(PARAMS, chooseGroup)
                    putBoolean(CUSTOM_SEARCH_HINT, customSearchHint)
                    putString(SEARCH_HINT, searchHint)
                }
            }
        }
    }

    /**
     * Lets the preselection from params run only on the first onCustomGroupLoaded, so a retry or
     * reload does not add the same group to the selection again.
     */
    private var initFlag = true

    /**
     * Receives the confirmed groups; the confirm button always passes 0 as the Int argument.
     */
    private var block: ((ArrayList<ProjectGroupInfo>, Int) -> Unit)? = null

    internal val presenter by lazy {
        ProjectTabPresenter(this, ProjectTabModel())
    }

    internal val groupAdapter by lazy {
        GroupAdapter(params)
    }

    private val params by lazy { arguments?.getParcelable<ProjectGroupInfo>(PARAMS) }

    /**
     * Built lazily because it calls requireView; it is first touched in initView when it becomes
     * the RecyclerView adapter, after the view exists. Status -2 is the no-result view, -5 the
     * network-error view with a retry button, and -3 a bare Space, which is also the starting
     * status, so nothing shows until data arrives.
     */
    private val statusWrapper by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            setClient(groupAdapter)
            val statusView = GlobeStatusViewHolder.globalEmptyHolder(requireView().findViewById(R.id.rvMember))
            val emptyIcon = statusView.containerView.findViewById<IconFontTextView>(R.id.iftEmpty)
            emptyIcon.setIcon(0, 70, R.string.icon_no_search_result)
            statusView.containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "无搜索结果"
            addStatusView(-2, statusView)

            val errorStatusHolder = GlobeStatusViewHolder.globalSingleActionHolder2(requireView().findViewById(R.id.rvMember))
            errorStatusHolder.containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0, 70, getString(R.string.icon_network_error))
            errorStatusHolder.containerView.findViewById<TextView>(R.id.txtActionMessage).text = getString(R.string.network_error)
            errorStatusHolder.containerView.findViewById<Button>(R.id.txtAction).also {
                it.text = getString(R.string.retry_loading)
                it.singleClick {
                    // Retry switches back to the blank status, then refetches with whatever is
                    // currently typed in the search box.
                    showStatus(-3)
                    presenter.fetchCustomGroup(
                        fromRefresh = false,
                        searchVal = requireView().findViewById<EditText>(R.id.etSearch).text?.toString()
                    )
                }
            }
            addStatusView(-5, errorStatusHolder)
            addStatusView(-3, CacheViewHolder(Space(activityOrThrowable)))
            setCurrentStatus(-3)
        }
    }

    internal val indexer by lazy { NewSideBar.PinyinSectionIndexer() }

    /**
     * Unfiltered copy of the last loaded groups; each search filters this list rather than the
     * previous result, so deleting characters widens the result again.
     */
    private var cachedMemberBean = arrayListOf<ProjectGroupInfo>()

    override fun getLayoutId(): Int {
        return R.layout.coop_activity_select_group
    }

    override fun getWindowToken(): EditText {
        return requireView().findViewById(R.id.etSearch)
    }

    override fun initView() {
        // The custom hint is applied only when CUSTOM_SEARCH_HINT is true and a hint string was
        // passed; the etSearch block below sets the default hint in every other case, so the two
        // conditions must stay in step.
        arguments?.getBoolean(CUSTOM_SEARCH_HINT)?.let {
            if (!it) {
                return@let
            }
            arguments?.getString(SEARCH_HINT)?.also { hint ->
                requireView().findViewById<EditText>(R.id.etSearch).hint = hint
            }
        }

        requireView().findViewById<TextView>(R.id.tvTitle).text = "选择我的分组"

        requireView().findViewById<IconFontTextView>(R.id.iftClose).singleClick {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<Button>(R.id.btnCancel).singleClick {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<Button>(R.id.btnConfirm).singleClick {
            val resultMember = groupAdapter.selectedMember
            block?.invoke(resultMember, 0)
            dismissAllowingStateLoss()
        }

        requireView().findViewById<RecyclerView>(R.id.rvMember).apply {
            layoutManager = LinearLayoutManager(activityOrThrowable)
            adapter = statusWrapper
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Keeps the side bar highlight in step with the first visible row; the early
                    // return skips getSectionForPosition when there is no adapter or no rows.
                    val first = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    if (adapter.takeIf { it?.itemCount != 0 } == null) {
                        return
                    }
                    val count = adapter?.itemCount ?: 0
                    if (first >= 0 && count > first) {
                        requireView().findViewById<NewSideBar>(R.id.sideBar).selectedIndex = indexer.getSectionForPosition(first)
                    }
                }
            })
        }
        requireView().findViewById<NewSideBar>(R.id.sideBar).apply {
            // Hidden until the first load has set the sections and shows it again.
            this.isGone = true
            setListener(object : NewSideBar.OnSelectIndexChangedListener {
                override fun onIndexHovered(index: String) {
                    // Hovering a letter scrolls so that the section's first row sits at the top of
                    // the list.
                    val position = indexer.getPositionForSection(index)
                    (requireView().findViewById<RecyclerView>(R.id.rvMember).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                        position,
                        0
                    )
                }

                override fun onIndexSelected(index: String) {
                    with(requireView().findViewById<RecyclerView>(R.id.rvMember)) {
                        // When the list is already at its last row, the tapped section may not
                        // reach the top, so the highlight falls back to the section of the first
                        // visible row.
                        val mLast = (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                        if (mLast == (adapter?.itemCount ?: 0) - 1) {
                            val mFirst = (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                            requireView().findViewById<NewSideBar>(R.id.sideBar).selectedIndex = indexer.getSectionForPosition(mFirst)
                        }
                    }
                }
            })
        }
        requireView().findViewById<EditText>(R.id.etSearch).apply {
            if (arguments?.getBoolean(CUSTOM_SEARCH_HINT) != true || arguments?.getString(SEARCH_HINT) == null) {
                this.hint = "输入关键字，搜索我的分组"
            }
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(chars: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(chars: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(editable: Editable?) {
                    // Case-sensitive substring match on groupName, and empty text keeps every
                    // group. For example, with groups "Design" and "Dev", typing "De" keeps both
                    // while "Des" keeps only "Design".
                    val filterResult = ArrayList(cachedMemberBean.filter {
                        it.groupName.contains("$editable")
                    })
                    // The filtered groups are re-indexed before refresh, so that sections and
                    // positions match the shorter list.
                    groupAdapter.refresh(indexer.handleIndexableList(filterResult, 0), null)
                    // Requests the no-result view, conditioned on the filtered adapter being
                    // empty.
                    statusWrapper.setCurrentStatusIf(-2) { groupAdapter.isEmpty() }
                    // The side bar gets the sections rebuilt by the handleIndexableList call
                    // above, so it must run after it.
                    requireView().findViewById<NewSideBar>(R.id.sideBar).setSections(*indexer.sections)
                }

            })
        }
        // The first fetch is made here, once the views and listeners above are ready to receive
        // the result.
        presenter.fetchCustomGroup(fromRefresh = false, searchVal = requireView().findViewById<EditText>(R.id.etSearch).text?.toString())
    }

    /**
     * forceClear empties the adapter first, so the emptiness condition holds and the requested
     * status is applied.
     */
    private fun showStatus(status: Int, forceClear: Boolean = false) {
        if (forceClear) {
            groupAdapter.clear()
        }
        statusWrapper.setCurrentStatusIf(status) { groupAdapter.isEmpty() }
    }

    fun setResultListener(block: (ArrayList<ProjectGroupInfo>, Int) -> Unit) {
        this.block = block
    }

    /**
     * Required by ProjectTabContract.View; this dialog only reacts to onCustomGroupLoaded, so this
     * and the other empty callbacks do nothing.
     */
    override fun onFilterLoaded(filterItem: ArrayList<ArrayList<SelectedNormalFilter>>) {

    }

    override fun unsubscribePresenter() {
        presenter.unSubscribe()
    }

    override fun subscribePresenter() {
        presenter.subscribe()
    }

    override fun onCustomGroupLoaded(t: Triple<ArrayList<ProjectGroupInfo>, Boolean, ArrayList<ProjectBean>>, fromRefresh: Boolean) {
        var result = t.first ?: arrayListOf()

        if (initFlag) {
            params?.also {
                // The preselected group is stored both as an id and as an object in the adapter,
                // which the selection checks and the confirm result draw on.
                groupAdapter.selectedIds.add(it.groupId.toLong())
                groupAdapter.selectedMembers.add(it)
            }
            initFlag = false
        }

        // The cache is replaced rather than appended, so a reload never mixes old and new groups.
        cachedMemberBean.clear()
        cachedMemberBean.addAll(result)
        with(groupAdapter) {
            setupKey("")
            val data = indexer.handleIndexableList(result, 0)
            refresh(data, null)
        }

        // As with the search path, the no-result view is requested only if the loaded list is
        // empty.
        statusWrapper.setCurrentStatusIf(-2) { groupAdapter.isEmpty() }
        requireView().findViewById<NewSideBar>(R.id.sideBar).apply {
            setSections(*indexer.sections)
            // The side bar becomes visible only now, after it has sections to show.
            isGone = false
        }
    }

    override fun onGroupAddSuccess(groupId: String?, name: String) {
    }

    override fun onProjectScopeLoaded(scopeList: ArrayList<ProjectCreateBean>?) {
    }
}
