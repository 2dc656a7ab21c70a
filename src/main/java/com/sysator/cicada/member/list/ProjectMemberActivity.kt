/*
 * Shows a selectable member list that the user can search, jump through by pinyin section and
 * bulk-select up to limitNum rows, then returns the chosen members to the caller. The presenter
 * delivers members through showProjectMembers. The first delivery seeds allMembers and
 * tempSelectedMembers from params; every later call, from search or from adding a member, only
 * re-sorts and re-indexes a subset and refreshes the adapter. The RecyclerView shows adapter
 * through two wrappers: multipleChoiceWrapper holds checked flags by position, and statusWrapper
 * swaps in the loading, empty and network-error views. Checked flags are cleared on every refresh,
 * while tempSelectedMembers keeps the selection across filters, so judgeChooseBtnStatus rebuilds
 * the flags from that set after each refresh.
 */
package com.sysator.cicada.member.list

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Space
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.MultipleChoiceWrapper
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.member.Params
import com.sysator.cicada.member.search.SearchActivity
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.MessageWithActionDialog
import com.sysator.cicada.view.NewSideBar
import com.sysator.cicada.view.iconfont.IconFontTextView
import kotlinx.android.synthetic.main.activity_project_member.*

class ProjectMemberActivity : PresenterActivity<ProjectMemberContract.Presenter>(), ProjectMemberContract.View {

    /**全局可访问参数 allMembers 过滤搜索用户触发条件*/
    private var allMembers: ArrayList<MemberBean>? = null

    // Read lazily from the launching Intent, so the Activity expects an Intent built by open(),
    // which stores Params under EXTRA_PARAMS.
    private val params: Params by lazy { intent.getParcelableExtra<Params>(EXTRA_PARAMS) }

    /**限制添加成员人数*/
    private val limitNum = 100

    /**用于存储所有选择中成员*/
    private val tempSelectedMembers = hashSetOf<MemberBean>()

    /**拼音索引*/
    private val indexer: NewSideBar.PinyinSectionIndexer by lazy { NewSideBar.PinyinSectionIndexer() }

    // Used only in dispatchTouchEvent, where it decides whether a touch reaches the normal view
    // dispatch.
    private val gestureDetectorHolder: GestureDetectorHolder by lazy { GestureDetectorHolder(this) }

    // Resolved lazily once, then reused for search highlights, the confirm icon and the synthetic
    // "-1" row's avatar and name.
    private val accentColor: Int by lazy { ContextCompat.getColor(this, R.color.colorAccent) }

    override fun getContentViewLayoutId(): Int = R.layout.activity_project_member

    // The presenter gets the same params, and isSingleChoice() is later read from it to switch the
    // click rules.
    override fun createPresenter(): ProjectMemberContract.Presenter =
            ProjectMemberPresenter(this, ProjectMemberModule(), params)

    override fun initView() {
        iftActionLeft.setIcon(0, 14, getString(R.string.icon_close))
        iftActionLeft.setOnClickListener { onBackPressed() }
        // The button state is flipped first, so the new isSelected value decides whether each
        // processed row is checked or unchecked.
        btnChoiceAll.singleClick {
            setChooseAllStatus(!btnChoiceAll.isSelected)
            // The index comes from indexOf on the current adapter list. With 150 rows, rows 0 to
            // 99 are processed and the loop meets index 100.
            adapter.toList().forEach { memberBean ->
                val index = adapter.toList().indexOf(memberBean)
                // 超出限制人数时停止选择
                if (index > limitNum - 1) {
                    // The over-limit toast appears only when selecting; deselecting past the limit
                    // ends silently.
                    if (btnChoiceAll.isSelected) {
                        ToastUtils.showToastL(
                                "${
                                when (params.title) {
                                    "设置成员" -> "项目成员"
                                    "设置主办" -> "项目主办"
                                    "设置案源律师" -> "案源律师"
                                    else -> params.title
                                }}添加不能超过${limitNum}人，系统自动选择前${limitNum}人")

                    }
                    // This returns from the whole click lambda, not just this iteration, so rows
                    // at or beyond limitNum are never touched.
                    return@singleClick
                }
                // Unless params.userCanDelete is set, the signed-in user's own row is skipped, so
                // select-all cannot toggle it.
                if (params.userCanDelete || memberBean.id != SessionProvider.get().userId) {
                    // 遵循选择前逻辑
                    val multipleChoiceWrapper = multipleChoiceWrapper
                    // In single-choice mode a row that is already checked is left as it is.
                    if (presenter.isSingleChoice() && multipleChoiceWrapper.isItemChecked(index)) {
                        return@forEach
                    }
                    // Single-choice mode clears everything before each row. After a select-all
                    // pass, only the last processed row stays checked.
                    if (presenter.isSingleChoice()) {
                        tempSelectedMembers.clear()
                        multipleChoiceWrapper.clearChoices()
                    }
                    // The adapter index is used as the wrapper position, and getWrappedPosition
                    // maps it back to fetch the MemberBean.
                    multipleChoiceWrapper.setItemChecked(index, btnChoiceAll.isSelected)
                    // 更新全局临时选择成员列表
                    if (multipleChoiceWrapper.isItemChecked(index)) {
                        // tempSelectedMembers is a hash set, so re-adding a member that is already
                        // selected keeps a single entry.
                        tempSelectedMembers.add(adapter[multipleChoiceWrapper.getWrappedPosition(index)])
                    } else {
                        tempSelectedMembers.remove(adapter[multipleChoiceWrapper.getWrappedPosition(index)])
                    }
                }
            }
        }
        iftTitle.text = params.title
        editSearch.hint = "搜索联系人姓名/手机号"
        iftActionRight.setIcon(0, 18, getString(R.string.icon_ensure))
        iftActionRight.setTextColor(accentColor)
        // Confirm: builds the result from tempSelectedMembers, which also holds selections hidden
        // by the current search filter.
        iftActionRight.singleClick {
            // With false, confirming is blocked only when the selection is strictly above
            // limitNum; for example 101 blocks, 100 passes.
            if (judgeChooseNumberOverLimit(false))
                return@singleClick
            // The set is copied into a list, so the order of "users" follows hash-set iteration,
            // not screen order.
            val list = ArrayList(tempSelectedMembers)
            // This is true only when every member that was preselected on entry is still selected.
            val containsAll = list.containsAll(params.selectedMember)
            // The dialog reports how many preselected members were dropped. With 5 preselected and
            // 3 of them kept, it shows 2.
            if (params.showDeleteDialog && !containsAll) {
                MessageWithActionDialog.newInstance(
                        "您移除了${params.selectedMember.filterNot {
                            list.contains(it)
                        }.size}个项目成员，被移除的成员将不能访问项目，但相关信息不会删除。",
                        "确定", Gravity.START
                ).apply {
                    // The dialog cannot be cancelled, so the result is set and the screen closed
                    // only through its action button.
                    isCancelable = false
                    // On confirmation "changed" is always true, because at least one preselected
                    // member was removed.
                    setOnClickListener(DialogInterface.OnClickListener { _, _ ->
                        setResult(Activity.RESULT_OK,
                                Intent()
                                        .putParcelableArrayListExtra("users", list)
                                        .putExtra("changed", true)
                        )
                        onBackPressed()
                    })
                }.show(supportFragmentManager, "删除")
            } else {
                // Here "changed" is true if any preselected member is missing or the count
                // differs. Preselected {A,B} with result {A,B,C} passes containsAll, but 2 != 3,
                // so it is true.
                setResult(Activity.RESULT_OK, Intent()
                        .putParcelableArrayListExtra("users", list)
                        .putExtra("changed", !containsAll || list.size != params.selectedMember.size)
                )
                onBackPressed()
            }
        }

        with(recyclerView) {
            // Predictive item animations are turned off for this list.
            layoutManager = object : LinearLayoutManager(this@ProjectMemberActivity) {
                override fun supportsPredictiveItemAnimations(): Boolean {
                    return false
                }
            }
            val decoration = DividerItemDecoration(this@ProjectMemberActivity, DividerItemDecoration.VERTICAL)
            decoration.setDrawable(ContextCompat.getDrawable(this@ProjectMemberActivity, R.drawable.member_list_diviver)!!)
            addItemDecoration(decoration)
            // Assigning statusWrapper here forces the lazy chain to build statusWrapper, then
            // multipleChoiceWrapper, then adapter.
            adapter = statusWrapper
            // Keeps the side bar's highlighted section in step with the first visible row while
            // scrolling.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val position = layoutManager.findFirstVisibleItemPosition()
                    if ((this@with.adapter?.itemCount ?: 0) == 0)
                        return
                    val count = this@with.adapter?.itemCount ?: 0
                    // findFirstVisibleItemPosition returns -1 when nothing is laid out, and the
                    // count check guards against stale positions after a refresh.
                    if (position < 0 || count <= position)
                        return
                    sideBar.selectedIndex = indexer.getSectionForPosition(position)
                }
            })
        }

        // Hidden until showProjectMembers has given it sections.
        sideBar.visibility = View.GONE
        sideBar.setListener(object : NewSideBar.OnSelectIndexChangedListener {
            // When the list is already scrolled to its end, a chosen section may not reach the
            // top, so the highlight goes back to the first visible row's section.
            override fun onIndexSelected(index: String) {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                val count = (recyclerView.adapter?.itemCount ?: 0) - 1
                if (lastVisibleItemPosition == count) {
                    val firstPostion = layoutManager.findFirstVisibleItemPosition()
                    sideBar.selectedIndex = indexer.getSectionForPosition(firstPostion)
                }
            }

            override fun onIndexHovered(index: String) {
                // While hovering, the first row of the hovered section is scrolled to the top with
                // no offset.
                val position = indexer.getPositionForSection(index)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                layoutManager.scrollToPositionWithOffset(position, 0)
            }
        })

        editSearch.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                // The clear icon shows only while the field has focus and holds text.
                iftClear.visibility = if (editSearch.isFocused && s.isNotEmpty()) View.VISIBLE else View.GONE
                // Filtering starts only after the first showProjectMembers call. It is a
                // case-sensitive substring match of the trimmed text against name or phone, so
                // blank text matches every member.
                allMembers?.apply {
                    val list: MutableList<MemberBean> = mutableListOf()
                    forEach {
                        val name = it.username ?: ""
                        val phone = it.phone ?: ""
                        if (name.contains(s.toString().trim()) || phone.contains(s.toString().trim())) {
                            list.add(it)
                        }
                    }
                    // Because allMembers is already set, this call only re-indexes and shows the
                    // subset; it does not re-seed the selection.
                    showProjectMembers(list)
                    // -2：无搜索结果
                    statusWrapper.setCurrentStatusIf(-2) { adapter.isEmpty() }
                }
            }
        })
        editSearch.setOnFocusChangeListener { _, hasFocus ->
            iftClear.visibility = if (hasFocus && editSearch.text!!.isNotEmpty()) View.VISIBLE else View.GONE
        }
        editSearch.setOnClickListener {
            editSearch.openInputMethod()
        }
        iftClear.setOnClickListener {
            // Clearing the text fires the watcher, which restores the full list.
            editSearch.text = null
        }

        iftFloatingAction.setIcon(0, 16, getString(R.string.icon_add))
        // The search is cleared first so the full list is showing. The full member list is then
        // passed to SearchActivity, and the result comes back in onActivityResult under
        // REQUEST_ADD.
        iftFloatingAction.setOnClickListener {
            editSearch.text = null
            startActivityWithTransition(SearchActivity.open(
                    this,
                    allMembers ?: arrayListOf(),
                    params.type), REQUEST_ADD)
        }
    }

    /**判断成员选择是否全部选择*/
    private fun judgeChooseBtnStatus(isUpdataAdapter: Boolean, adapter: AutoRefreshAdapter<CacheViewHolder, MemberBean>) {
        // Counts selected members present in the shown list (num) and those among its first
        // limitNum rows (numInLimit), matching by id. With true it also re-checks them after a
        // refresh has cleared the flags. For 150 shown rows, select-all reads as active only when
        // all of the first 100 rows are selected.
        var numInLimit = 0
        var num = 0  //输出成员列表中已选个数
        tempSelectedMembers.forEach { f ->
            val index = adapter.indexOfFirst { n -> n.id == f.id }
            if (index >= 0) {
                num++
                if (index < limitNum)
                    numInLimit++
                if (isUpdataAdapter)
                    multipleChoiceWrapper.setItemChecked(index, true)
            }
        }
        when {
            // With limitNum or fewer rows and no surplus selection, "all" means every shown row
            // is selected.
            adapter.itemCount <= limitNum && adapter.itemCount >= tempSelectedMembers.size -> {
                //判断当前成员列表和已选成员相同
                setChooseAllStatus(num == adapter.itemCount)
            }
            adapter.itemCount <= limitNum && adapter.itemCount < tempSelectedMembers.size -> {
                //判断当前成员列表小于已选成员
                setChooseAllStatus(num == adapter.itemCount)
            }
            else -> {
                //当前成员列表超过限制人数
                setChooseAllStatus(limitNum == numInLimit)
            }
        }
    }

    /**判断整个成员是否超过限制*/
    private fun judgeChooseNumberOverLimit(isEqual: Boolean): Boolean {
        // isEqual=true blocks once the selection reaches limitNum, and false blocks only above it.
        // With 100 selected, true returns true and false returns false.
        if (isEqual && tempSelectedMembers.size >= limitNum || !isEqual && tempSelectedMembers.size > limitNum) {
            // The toast names the list by mapping a few known titles to a label and otherwise uses
            // params.title as it is.
            ToastUtils.showToast("选择${
            when (params.title) {
                "设置成员" -> "项目成员"
                "设置主办" -> "项目主办"
                "设置案源律师" -> "案源律师"
                else -> params.title
            }}超出限制")
            return true
        }
        return false
    }

    // On network errors the confirm action is hidden and the -5 status is requested; any other
    // error goes to the base handling.
    override fun showError(t: Throwable?) {
        if (t != null && isNetWorkError(t)) {
            iftActionRight.visibility = View.GONE
            // -5：网络错误
            showStatus(-5, adapter.isEmpty())
        } else {
            super.showError(t)
        }
    }

    // resetData empties the adapter first. The status change is applied only under the condition
    // that the adapter is empty.
    private fun showStatus(status: Int, resetData: Boolean = false) {
        if (resetData) {
            adapter.clear()
        }
        statusWrapper.setCurrentStatusIf(status) { adapter.isEmpty() }
    }

    // Checked flags live here by position. Both bind overloads redraw the round checkbox icon from
    // isItemChecked, so notifying a row is enough to update its box.
    private val multipleChoiceWrapper: MultipleChoiceWrapper<CacheViewHolder> by lazy {
        object : MultipleChoiceWrapper<CacheViewHolder>() {

            override fun onBindViewHolder(holder: CacheViewHolder, position: Int, payloads: MutableList<Any>) {
                val iftSelect: IconFontTextView = holder.containerView.findViewById(R.id.iftCheckBox)
                iftSelect.isActivated = isItemChecked(position)
                val icon = getString(if (iftSelect.isActivated) R.string.icon_checked_round else R.string.icon_unchecked_round)
                iftSelect.replaceIcon(0, icon)
                super.onBindViewHolder(holder, position, payloads)
            }

            override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                super.onBindViewHolder(holder, position)
                val iftSelect: IconFontTextView = holder.containerView.findViewById(R.id.iftCheckBox)
                iftSelect.isActivated = isItemChecked(position)
                val icon = getString(if (iftSelect.isActivated) R.string.icon_checked_round else R.string.icon_unchecked_round)
                iftSelect.replaceIcon(0, icon)
            }
        }.apply {
            client = adapter
            // Stable ids come from adapter.getItemId, which derives them from the member ids.
            setHasStableIds(true)
        }
    }

    // Registers the no-result (-2), network-error (-5) and loading (-3) views, then starts in
    // loading until the first data arrives.
    private val statusWrapper: StatusWrapper<CacheViewHolder> by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            client = multipleChoiceWrapper
            GlobeStatusViewHolder.globalEmptyHolder(recyclerView).apply {
                containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "无搜索结果"
                containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 70, R.string.icon_no_search_result)
            }.let {
                // -2：无搜索结果
                addStatusView(-2, it)
            }
            GlobeStatusViewHolder.globalSingleActionHolder2(recyclerView).apply {
                containerView.apply {
                    findViewById<TextView>(R.id.txtActionMessage).text = getString(R.string.network_error)
                    findViewById<Button>(R.id.txtAction).apply {
                        text = getString(R.string.retry_loading)
                        // Retry switches to the blank loading view and asks the presenter to load
                        // again.
                        singleClick {
                            showStatus(-3)
                            presenter.subscribe()
                        }
                    }
                    findViewById<IconFontTextView>(R.id.iftStatus).apply {
                        setIcon(0, 70, getString(R.string.icon_network_error))
                    }
                }
            }.let {
                // -5：网络错误
                addStatusView(-5, it)
            }
            // -3：加载中
            addStatusView(-3, CacheViewHolder(Space(this@ProjectMemberActivity)))

            setCurrentStatus(-3)
        }
    }

    private val adapter: AutoRefreshAdapter<CacheViewHolder, MemberBean> by lazy {
        object : AutoRefreshAdapter<CacheViewHolder, MemberBean>() {
            /**
             * Member ids must be numeric strings for toLong; the synthetic row's "-1" becomes -1.
             */
            override fun getItemId(position: Int): Long {
                return get(position).id.toLong()
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
                val holder = CacheViewHolder(
                        layoutInflater.inflate(R.layout.item_project_member, parent, false))
                holder.containerView.findViewById<TextView>(R.id.txtName).paint?.isFakeBoldText = true
                // Row click uses the same rules as select-all, but toggles the row's current state
                // instead of forcing one value.
                holder.itemView.singleClick {
                    // 遵循选择前逻辑
                    val multipleChoiceWrapper = multipleChoiceWrapper
                    // Without userCanDelete, the signed-in user's own row ignores clicks.
                    if (!params.userCanDelete) {
                        // 判断是否为当前账户
                        holder.adapterPosition.let {
                            if (get(it).id == SessionProvider.get().userId) {
                                return@singleClick
                            }
                        }
                    }
                    if (presenter.isSingleChoice() && multipleChoiceWrapper.isItemChecked(
                                    holder.adapterPosition)) {
                        return@singleClick
                    }
                    if (presenter.isSingleChoice()) {
                        tempSelectedMembers.clear()
                        multipleChoiceWrapper.clearChoices()
                    }
                    // Flips the checked flag, and the lines below mirror the new state into
                    // tempSelectedMembers.
                    multipleChoiceWrapper.setItemChecked(holder.adapterPosition, !multipleChoiceWrapper.isItemChecked(holder.adapterPosition))
                    // 更新全局临时选择成员列表
                    if (multipleChoiceWrapper.isItemChecked(holder.adapterPosition)) {
                        tempSelectedMembers.add(adapter[multipleChoiceWrapper.getWrappedPosition(holder.adapterPosition)])
                    } else {
                        tempSelectedMembers.remove(adapter[multipleChoiceWrapper.getWrappedPosition(holder.adapterPosition)])
                    }
                    //手动点击
                    if (holder.adapterPosition < limitNum)
                        // The select-all button state is recomputed only for clicks on rows within
                        // the first limitNum positions.
                        judgeChooseBtnStatus(false, this)

                }
                return holder
            }

            override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                val memberBean = get(position)
                // "-1" marks the synthetic all-members row inserted in showProjectMembers; it gets
                // an icon on an accent-coloured oval instead of a loaded avatar.
                if (memberBean.id == "-1") {
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar).apply {
                        text = ""
                        setIcon(0, 20, R.string.icon_project_activated)
                        setTextColor(Color.WHITE)
                        gravity = Gravity.CENTER
                        background = GradientDrawable().apply {
                            shape = GradientDrawable.OVAL
                            setColor(accentColor)
                        }
                    }
                } else {
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar).loadAvatar(memberBean)
                }
                // The raw, untrimmed search text drives the highlighting in both name and phone.
                val s = editSearch.text.toString()
                holder.containerView.findViewById<TextView>(R.id.txtName).let { txtName ->
                    val nameSpannableString = SpannableString(memberBean.username)
                    // Only the first occurrence is coloured. For name "abcab" and text "ab", the
                    // span covers 0 to 2.
                    if (s.isNotEmpty() && nameSpannableString.contains(s)) {
                        val index = nameSpannableString.indexOf(s)
                        nameSpannableString.setSpan(
                                ForegroundColorSpan(accentColor),
                                index,
                                index + s.length,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    }
                    txtName.text = nameSpannableString
                    txtName.setTextColor(ContextCompat.getColor(
                            this@ProjectMemberActivity,
                            if (memberBean.id == "-1") R.color.colorAccent else R.color.colorDarkGray))
                }
                holder.containerView.findViewById<TextView>(R.id.txtPhone).let { txtPhone ->
                    val phone = memberBean.phone
                    // A null or empty phone leaves the text null, and the check below then hides
                    // the view.
                    val phoneSpannableString = if(phone.isNullOrEmpty()){
                        null
                    }else{
                        val p = SpannableString(phone)
                        if (s.isNotEmpty() && p.contains(s)) {
                            val index = p.indexOf(s)
                            p.setSpan(
                                    ForegroundColorSpan(accentColor),
                                    index,
                                    index + s.length,
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                        }
                        p
                    }
                    txtPhone.text = phoneSpannableString
                    txtPhone.visibility = if (txtPhone.text.isEmpty()) View.GONE else View.VISIBLE
                }
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // iftClear is excluded from the gesture handling. The event reaches the normal dispatch
        // only when the holder returns true for it.
        gestureDetectorHolder.excludeViews = hashSetOf<View?>(iftClear)
        return gestureDetectorHolder.dispatchMotionEvent(ev, iftActionLeft, iftActionRight, iftFloatingAction)
                && super.dispatchTouchEvent(ev)
    }

    override fun showProjectMembers(list: List<MemberBean>) {
        // Works on a copy of the incoming list.
        val allMembers = ArrayList<MemberBean>(list)
        // On the first call the field points at the same list object as the local variable, so the
        // insert and append below change both.
        if (this@ProjectMemberActivity.allMembers == null) {
            this@ProjectMemberActivity.allMembers = allMembers
            if (params.showItemAll) {
                // When showItemAll is set, the synthetic all-members row is put first.
                this@ProjectMemberActivity.allMembers!!.add(0, MemberBean(
                        "-1",
                        "项目成员",
                        description = "该项目下的所有项目成员"))
            }
            // The preselected members become the initial selection.
            tempSelectedMembers.addAll(params.selectedMember)
            // Preselected members missing from the loaded list are appended so they can still be
            // seen and deselected.
            allMembers.addAll(params.selectedMember.filterNot { it1 ->
                this@ProjectMemberActivity.allMembers!!.contains(it1)
            })
        }
        // The indexer gets a copy and produces the ordered list. It is passed 1 when the list
        // starts with the synthetic row, otherwise 0.
        val mutableList = indexer.handleIndexableList(ArrayList(allMembers), if (params.showItemAll && allMembers.firstOrNull()?.id == "-1") 1 else 0)
        sideBar.setSections(*indexer.sections)
        sideBar.visibility = View.VISIBLE
        // Positions change on refresh, so old checked flags are dropped; the posted call below
        // re-applies them from tempSelectedMembers.
        multipleChoiceWrapper.clearChoices()
        adapter.refresh(mutableList, null)
        // Confirm is hidden while there is nothing to show.
        if (mutableList.isEmpty()) {
            iftActionRight.visibility = View.GONE
        } else {
            iftActionRight.visibility = View.VISIBLE
        }
        // -2：无搜索结果
        statusWrapper.setCurrentStatusIf(-2) {
            adapter.isEmpty()
        }
        // Posted so the re-check runs after the refresh has been handed to the RecyclerView.
        recyclerView.post(object : Runnable {
            override fun run() {
                judgeChooseBtnStatus(true, adapter)
            }
        })
    }

    /**统一全选样式*/
    private fun setChooseAllStatus(isChooseAll: Boolean) {
        // Keeps the selected state and the button label in step, so isSelected can be read back as
        // the select-all state.
        btnChoiceAll.isSelected = isChooseAll
        btnChoiceAll.text = getString(if (isChooseAll) R.string.cancel else R.string.choose_all)
    }

    override fun showFloatingActionBar(show: Boolean) {
        iftFloatingAction.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A member returned from SearchActivity is added to allMembers if absent and always
        // selected. The list is then re-filtered by name only against the current search text.
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == REQUEST_ADD) {
            data.getParcelableExtra<MemberBean>("member").let { member ->
                allMembers?.apply {
                    if (!this.contains(member))
                        this.add(member)
                    tempSelectedMembers.add(member)
                    showProjectMembers(
                            filter {
                                val name = it.username ?: ""
                                name.contains(editSearch.text.toString().trim())
                            }.toMutableList())
                }
            }
        }
    }

    companion object {
        /**
         * Key used by open() to store Params and by the params property to read them.
         */
        private const val EXTRA_PARAMS = "params"

        /**
         * Request code that routes the SearchActivity result to onActivityResult.
         */
        private const val REQUEST_ADD = 1

        /**
         * Builds the launch Intent. The result comes back with "users" and "changed" extras when
         * the user confirms.
         */
        fun open(context: Context, params: Params) = Intent(context, ProjectMemberActivity::class.java)
                .putExtra(EXTRA_PARAMS, params)
    }


}
