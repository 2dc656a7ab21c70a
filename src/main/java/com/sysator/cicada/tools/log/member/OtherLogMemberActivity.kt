/*
 * Shows the team's other members as a list grouped by each member's index string, with a floating
 * section header over the list and a side index bar for jumping between groups. The presenter
 * built in createPresenter reports back through showList or showError. showList sorts and groups
 * the members, then fills the shared sections list and the adapter. The scroll listeners and side
 * bar callbacks do nothing until then, because each first checks that sections is initialized. The
 * RecyclerView's adapter is a status wrapper around the member adapter, so the error and empty
 * views replace the rows in place.
 */
package com.sysator.cicada.tools.log.member

import android.content.Context
import android.content.Intent
import android.util.ArrayMap
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.DrawableItemDecoration
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.log.LogActivity
import com.sysator.cicada.view.NewSideBar
import com.sysator.cicada.view.iconfont.IconFontTextView

class OtherLogMemberActivity :
    PresenterActivity<OtherLogMemberContract.Presenter>(), OtherLogMemberContract.View {

    companion object {
        /**
         * Only builds the intent; the caller decides how to start it.
         */
        fun open(context: Context): Intent {
            return Intent(context, OtherLogMemberActivity::class.java)
        }
    }

    /**
     * Distinct index strings in ascending order, where entry i is the title of adapter group i. It
     * stays uninitialized until the first showList, which is why every listener guards with
     * isInitialized.
     */
    private lateinit var sections: ArrayList<String>
    /**
     * Group whose title the second scroll listener last wrote to txtHeader, so the text is
     * rewritten only when the group changes; -1 means none has been written yet.
     */
    private var currentFirstGroup = -1
    /**
     * Shared by the status wrapper, which uses it as its client, and by the scroll and side bar
     * code, which ask it for group positions.
     */
    val adapter: GroupMemberAdapter by lazy {
        GroupMemberAdapter(this)
    }

    override fun createPresenter(): OtherLogMemberContract.Presenter {
        return OtherLogMemberPresenter(this, OtherLogMemberModule())
    }

    // status -5: network error with retry action, status -2: no members
    private val statusWrapper: StatusWrapper<CacheViewHolder> by lazy {
        // Built on first use and looks up the RecyclerView itself, so it must not be touched
        // before the layout holding R.id.recyclerView is in place.
        StatusWrapper<CacheViewHolder>().also {
            it.setClient(adapter)
            val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
            it.addStatusView(-5, GlobeStatusViewHolder.globalSingleActionHolder2(recyclerView).apply {
                containerView.findViewById<IconFontTextView>(R.id.iftStatus)
                    .setIcon(0, 70, getString(R.string.icon_network_error))
                containerView.findViewById<TextView>(R.id.txtActionMessage).text = getString(R.string.network_error)
                val txtAction = containerView.findViewById<Button>(R.id.txtAction)
                txtAction.text = getString(R.string.retry_loading)
                txtAction.singleClick {
                    // Retrying just re-runs the presenter's subscribe, whose result comes back
                    // through showList or showError.
                    presenter.subscribe()
                }
            })
            it.addStatusView(-2, GlobeStatusViewHolder.globalEmptyHolder(recyclerView).apply {
                containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 70, R.string.icon_no_member)
                containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "团队暂无其他成员"
            })
        }
    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_member
    }

    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftActionLeft).run {
            text = "  我的"
            setIcon(0, 14, getString(R.string.icon_left_allow))
            singleClick {
                // Opens the user's own log with editing allowed, the same as onBackPressed.
                val intent = LogActivity.open(this@OtherLogMemberActivity, "我的日志", editable = true)
                this@OtherLogMemberActivity.startActivityWithTransition(intent)
            }
        }
        findViewById<IconFontTextView>(R.id.iftTitle).text = "查看他人日志"
        findViewById<IconFontTextView>(R.id.iftActionRight).visibility = View.GONE

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        val txtHeader = findViewById<TextView>(R.id.txtHeader)
        val sideBar = findViewById<NewSideBar>(R.id.sideBar)

        recyclerView.apply {
            layoutManager = LinearLayoutManager(this@OtherLogMemberActivity)
            val divierDrawable =
                ContextCompat.getDrawable(this@OtherLogMemberActivity, R.drawable.contact_item_divier)!!
            addItemDecoration(DrawableItemDecoration(divierDrawable))

            adapter = statusWrapper

            // Keeps the side bar selection and header text in step with the group of the first
            // visible row. A group outside 0 until groupCount, for example when no row is visible,
            // returns early.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    if (this@OtherLogMemberActivity::sections.isInitialized) {
                        val groupAdapter = this@OtherLogMemberActivity.adapter
                        val manager = recyclerView.layoutManager as LinearLayoutManager
                        val firstVisibleItemPosition = manager.findFirstVisibleItemPosition()
                        val groupStart = groupAdapter.getGroupPositionForPosition(firstVisibleItemPosition)
                            .takeIf { it in 0 until groupAdapter.groupCount }
                        groupStart ?: return
                        val currentSection = sections[groupStart]
                        sideBar.setSelectedIndex(currentSection)
                        txtHeader.text = currentSection
                    }
                }
            })

            // Controls whether the floating header is shown and pushes it up as the next section
            // arrives.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    if (!this@OtherLogMemberActivity::sections.isInitialized) {
                        return
                    }
                    val view = recyclerView.getChildAt(0) ?: return
                    val position = recyclerView.getChildAdapterPosition(view)
                    // The header hides only while row 0 sits fully at the top (top >= 0). Once
                    // that row scrolls up by even one pixel, or a later row is first, the header
                    // shows.
                    txtHeader.visibility = if (position == 0) {
                        if (view.top >= 0) View.GONE else View.VISIBLE
                    } else {
                        View.VISIBLE
                    }

                    val group = this@OtherLogMemberActivity.adapter.getGroupPositionForPosition(position)
                    // The indices check skips groups that have no matching title.
                    if (group != currentFirstGroup && group in sections.indices) {
                        txtHeader.text = sections[group]
                        currentFirstGroup = group
                    }

                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val childPosition = layoutManager.findFirstCompletelyVisibleItemPosition()
                    val adapter = this@apply.adapter
                    //如果adapter不为空，判断顶部显示的item是否为section，若是就不隐藏
                    if (adapter != null && adapter.getItemViewType(childPosition) == R.layout.abc_cascading_menu_item_layout) {
                        txtHeader.translationY = 0f
                    } else {
                        // Example: with a header 40px high and the first fully visible row's top
                        // at 25, dif is -15, so the header moves up 15px. At a top of 40 or more
                        // it stays put. When no holder is found, top is 0 and the header moves up
                        // by its full height.
                        val top = recyclerView.findViewHolderForAdapterPosition(childPosition)?.itemView?.top ?: 0
                        val dif = top - txtHeader.height
                        txtHeader.translationY = if (dif < 0) dif.toFloat() else 0f
                    }
                }
            })
        }

        // Stays hidden until showList knows whether any members exist.
        sideBar.visibility = View.GONE
        sideBar.setListener(object : NewSideBar.OnSelectIndexChangedListener {
            override fun onIndexHovered(index: String) {
                index.run {
                    if (!this@OtherLogMemberActivity::sections.isInitialized) {
                        return
                    }
                    // Matches the hovered text to a section and scrolls so that group's header is
                    // flush with the top of the list.
                    val section = sections.indexOfFirst(this::equals)
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    layoutManager.scrollToPositionWithOffset(adapter.getPositionForGroupHeader(section), 0)
                }
            }

            override fun onIndexSelected(index: String) {
                if (!this@OtherLogMemberActivity::sections.isInitialized) {
                    return
                }
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                // At the end of the list the hovered group may not be the one on top. In that case
                // the selection is reset to the group of the first visible row.
                if (lastVisibleItem == (recyclerView.adapter?.itemCount ?: 0) - 1) {
                    val i = layoutManager.findFirstVisibleItemPosition()
                    val groupStart = adapter.getGroupPositionForPosition(i)
                        .takeIf { it in 0 until adapter.groupCount }
                    if (groupStart != null) {
                        sideBar.setSelectedIndex(sections[groupStart])
                    }
                }
            }
        })
    }

    override fun showError(t: Throwable?) {
        // A network failure shows the retry view only when the adapter is empty, so rows that are
        // already loaded stay on screen.
        if (t != null && isNetWorkError(t)) {
            statusWrapper.setCurrentStatusIf(-5) {
                adapter.itemCount == 0
            }
        } else {
            super.showError(t)
            // Other errors get the base handling and request the empty view only if contacts is
            // empty.
            statusWrapper.setCurrentStatusIf(-2) {
                adapter.contacts.isEmpty()
            }
        }
    }

    override fun showList(memberList: List<LogMemberBean>) {
        val contactMap = ArrayMap<String, List<LogMemberBean>>()
        // Sorting by index and collecting into a sorted set removes duplicates and gives ascending
        // titles. For example, indexes B, A, B give sections [A, B].
        val sortedList = memberList.sortedBy { it.index }
        val tempSet = sortedList.map { it.index }.toSortedSet()

        // Once this assignment runs, the listeners start acting.
        sections = ArrayList(tempSet)

        val sideBar = findViewById<NewSideBar>(R.id.sideBar)
        sideBar.setSections(*sections.toTypedArray())

        val tempMap = sortedList.groupBy { it.index }
        contactMap.putAll(tempMap)
        adapter.contacts = contactMap
        // The side bar shows only when at least one member was delivered.
        sideBar.visibility = if (memberList.isEmpty()) View.GONE else View.VISIBLE
        adapter.notifyDataSetChanged()
        // The empty status is requested only when the delivered list has no members.
        statusWrapper.setCurrentStatusIf(-2) {
            memberList.isEmpty()
        }
    }

    /**
     * Opens the user's own log screen and does not call super, so the default back handling is
     * skipped.
     */
    override fun onBackPressed() {
        val intent = LogActivity.open(this, "我的日志", editable = true)
        startActivityWithTransition(intent)
    }
}
