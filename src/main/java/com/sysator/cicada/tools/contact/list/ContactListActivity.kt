/*
 * Shows the user's contacts grouped by their index string, with a title popup that picks which
 * contact group to list, a sticky section header, a side index bar, and buttons for search and
 * adding a contact. The presenter pushes data back through showContactList, showTitles and
 * showError. showContactList sorts the contacts, fills the sections list and hands a grouped map
 * to the adapter. The adapter is shown through a StatusWrapper, which swaps in network-error,
 * blank or empty views. The scroll and side-bar listeners read the shared sections list and the
 * adapter's group positions to keep the header and index bar in step.
 */
package com.sysator.cicada.tools.contact.list

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.ArrayMap
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.DrawableItemDecoration
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.ContactBean
import com.sysator.cicada.bean.ContactGroup
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.contact.edit.EditContactActivity
import com.sysator.cicada.tools.contact.search.SearchActivity
import com.sysator.cicada.view.NewSideBar
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.TopSingleChoicePopupWindow

/**
 * 通讯录列表
 */

class ContactListActivity : PresenterActivity<ContactListContract.Presenter>(), ContactListContract.View {

    /**
     * Index into titleItems of the chosen filter. It is passed to presenter.onRefreshList,
     * restored as the popup's checked row, and used to index the list in showTitles, so that list
     * must have more entries than this value.
     */
    private var checkedTitlePosition = 0

    /**
     * Sorted distinct index strings, one per group. It stays null until the first showContactList,
     * and the scroll and side-bar listeners do nothing while it is null; they treat an adapter
     * group position as an index into this list.
     */
    private var sections: ArrayList<String>? = null
    /**
     * Default filter entries shown in the popup until showTitles replaces them with the
     * presenter's groups.
     */
    private var titleItems: ArrayList<ContactGroup> = arrayListOf(ContactGroup(0, "全部", 0), ContactGroup(0, "私有", 0), ContactGroup(0, "团队", 0), ContactGroup(0, "项目", 0))

    private val adapter by lazy { ContactAdapter(this) }

    /**
     * Built lazily so findViewById runs only after the content layout exists. Each status view is
     * keyed by an int: -5 is the network-error view whose retry button calls presenter.subscribe,
     * -3 is a blank Space, and -2 is the empty-list message.
     */
    private val statusWrapper: StatusWrapper<CacheViewHolder> by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            setClient(adapter)

            addStatusView(-5, GlobeStatusViewHolder.globalSingleActionHolder2(findViewById<RecyclerView>(R.id.recyclerView)).apply {
                containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0, 70, getString(R.string.icon_network_error))
                containerView.findViewById<TextView>(R.id.txtActionMessage).text = getString(R.string.network_error)
                containerView.findViewById<Button>(R.id.txtAction).text = getString(R.string.retry_loading)
                containerView.findViewById<Button>(R.id.txtAction).singleClick {
                    presenter.subscribe()
                }
            })

            addStatusView(-3, CacheViewHolder(Space(this@ContactListActivity)))

            addStatusView(-2, GlobeStatusViewHolder.globalEmptyHolder(findViewById<RecyclerView>(R.id.recyclerView)).apply {
                containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 70, R.string.icon_no_member)
                containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "暂无联系人"
            })
        }
    }

    /**
     * Group position whose section text the header shows now. Starting at -1 means the first valid
     * group found on scroll always sets the text.
     */
    private var currentFirstGroup = -1

    override fun initView() {

        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 14, R.string.icon_left_allow)
            singleClick { onBackPressed() }
        }

        findViewById<IconFontTextView>(R.id.iftTitle).text = "全部"

        findViewById<LinearLayout>(R.id.titleView).singleClick {
            TopSingleChoicePopupWindow().apply {
                setCheckedPosition(checkedTitlePosition)
                setItemCheckedListener {
                    checkedTitlePosition = it

                    // Switching to the blank status hides the old list while the presenter reloads
                    // it for the new filter.
                    statusWrapper.setCurrentStatus(-3)

                    presenter.onRefreshList(it)
                }
                setOnDismissListener {
                    ViewCompat.animate(this@ContactListActivity.findViewById<IconFontTextView>(R.id.iftDropDown)).rotation(0F).setDuration(200).start()
                }
            }.also {
                // Each popup row is the group's name followed by a space and its count, taken from
                // the current titleItems.
                it.create(this@ContactListActivity, titleItems.map { "${it.name} ${it.count}" } as ArrayList<String>)
                // The popup is shown from the arrow's start action as it rotates to 180 degrees;
                // the dismiss listener above turns it back to 0.
                ViewCompat.animate(findViewById<IconFontTextView>(R.id.iftDropDown)).withStartAction { it.show(findViewById<Toolbar>(R.id.titleBar)) }.rotation(180F).setDuration(200).start()
            }
        }

        findViewById<IconFontTextView>(R.id.iftActionRight).apply {
            setIcon(0, 14, R.string.icon_search)
            singleClick { startActivityWithTransition(Intent(this@ContactListActivity, SearchActivity::class.java), REQUEST_SEARCH) }
        }

        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@ContactListActivity)
            addItemDecoration(DrawableItemDecoration(ContextCompat.getDrawable(this@ContactListActivity, R.drawable.contact_item_divier)!!))
            adapter = statusWrapper
            addOnScrollListener(object : RecyclerView.OnScrollListener() {

                // Keeps the side bar highlight and the header text on the group of the first
                // visible row. Group positions below 0 or not below getGroupCount are dropped, so
                // sections is never indexed out of range.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    this@ContactListActivity.sections?.let {
                        val firstVisiblePosition = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

                        this@ContactListActivity.adapter.getGroupPositionForPosition(firstVisiblePosition).let {
                            this@ContactListActivity.adapter.getGroupCount().let { count -> if (it < 0 || count <= it) null else it }
                        }?.let { groupPosition ->
                            this@ContactListActivity.findViewById<NewSideBar>(R.id.sideBar).setSelectedIndex(it[groupPosition])
                            this@ContactListActivity.findViewById<TextView>(R.id.txtHeader).text = it[groupPosition]
                        }
                    }

                }
            })
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    recyclerView.getChildAt(0).let { firstVisibleView ->
                        recyclerView.getChildAdapterPosition(firstVisibleView).let {
                            // At adapter position 0 the header shows only once that row has
                            // scrolled partly above the top (for example top -10 gives VISIBLE,
                            // top 0 gives GONE); at any later position it is always visible.
                            this@ContactListActivity.findViewById<TextView>(R.id.txtHeader).visibility = if (it == 0) (if (firstVisibleView.top < 0) View.VISIBLE else View.GONE) else View.VISIBLE
                            val groupPosition = this@ContactListActivity.adapter.getGroupPositionForPosition(it)

                            // getOrNull yields null for a group position outside sections, which
                            // leaves the header text and currentFirstGroup unchanged.
                            val section = this@ContactListActivity.sections?.getOrNull(groupPosition)
                            if (groupPosition != currentFirstGroup && section != null) {
                                this@ContactListActivity.findViewById<TextView>(R.id.txtHeader).text = section
                                currentFirstGroup = groupPosition
                            }
                        }
                    }
                    (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition().let {
                        // Push-up effect: when the first fully visible row is of this view type,
                        // the header is reset to its place. Otherwise the header moves up by how
                        // far that row's top is inside the header's height. For example, top 30
                        // and height 48 give translationY -18, while top 60 gives 0. A missing
                        // holder counts as top 0, giving minus the full height.
                        if (recyclerView.adapter?.getItemViewType(it) == R.layout.abc_cascading_menu_item_layout) {
                            this@ContactListActivity.findViewById<TextView>(R.id.txtHeader).translationY = 0F
                        } else {
                            (recyclerView.findViewHolderForAdapterPosition(it)?.itemView?.top?.toFloat() ?: 0F)
                                    .minus(this@ContactListActivity.findViewById<TextView>(R.id.txtHeader).height)
                                    .let { dif -> this@ContactListActivity.findViewById<TextView>(R.id.txtHeader).translationY = if (dif < 0) dif else 0F }
                        }
                    }
                }
            })
        }

        findViewById<NewSideBar>(R.id.sideBar).apply {
            visibility = View.GONE
            setListener(object : NewSideBar.OnSelectIndexChangedListener {

                // While a letter is hovered, that group's header row is scrolled to the top with
                // zero offset. A letter not in sections makes indexOf return -1, and that value
                // goes to getPositionForGroupHeader as is.
                override fun onIndexHovered(index: String) {
                    this@ContactListActivity.sections?.let {
                        (this@ContactListActivity.findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(this@ContactListActivity.adapter.getPositionForGroupHeader(it.indexOf(index)), 0)
                    }
                }

                // When the last row is already visible, the list cannot bring the chosen group to
                // the top, so the highlight is reset to the group of the first visible row, using
                // the same range check as the scroll listener.
                override fun onIndexSelected(index: String) {
                    this@ContactListActivity.sections?.let {
                        (this@ContactListActivity.findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager).let {
                            if (it.findLastVisibleItemPosition() == (this@ContactListActivity.findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount ?: 0) - 1) {
                                this@ContactListActivity.adapter.getGroupPositionForPosition(it.findFirstVisibleItemPosition()).let { this@ContactListActivity.adapter.getGroupCount().let { count -> if (it < 0 || count <= it) null else it } }
                                    ?.let { this@ContactListActivity.findViewById<NewSideBar>(R.id.sideBar).setSelectedIndex(this@ContactListActivity.sections!![it]) }
                            }
                        }
                    }

                }
            })
        }

        findViewById<IconFontTextView>(R.id.iftFloatingAction).apply {
            setIcon(0, 16, R.string.icon_add)
            singleClick {
                startActivityWithTransition(EditContactActivity.open(this@ContactListActivity), REQUEST_ADD)
            }
        }
    }

    override fun createPresenter() = ContactListPresenter(this, ContactListModule())

    override fun getContentViewLayoutId() = R.layout.fragment_contact_list

    /**
     * Sorting by index before grouping makes sections ascending and sets the side bar letters to
     * the same sorted, de-duplicated values before the map reaches the adapter.
     */
    override fun showContactList(list: List<ContactBean>) {
        adapter.contacts = ArrayMap<String, List<ContactBean>>().apply {
            putAll(list.sortedBy { it.index }.apply {
                sections = ArrayList(map { it.index }.toSortedSet())

                findViewById<NewSideBar>(R.id.sideBar).setSections(*sections!!.toTypedArray())

            }.groupBy { it.index })
        }

        findViewById<NewSideBar>(R.id.sideBar).visibility = if (list.isEmpty()) View.GONE else View.VISIBLE

        adapter.notifyDataSetChanged()

        // The empty view is requested with the condition that the list has no contacts.
        statusWrapper.setCurrentStatusIf(-2) { list.isEmpty() }
    }

    /**
     * Updates the title to the currently chosen filter's name and keeps the groups for the next
     * popup, so data must cover checkedTitlePosition.
     */
    override fun showTitles(data: List<ContactGroup>) {
        findViewById<IconFontTextView>(R.id.iftTitle).text = data[checkedTitlePosition].name
        titleItems = ArrayList(data)
    }

    override fun showError(t: Throwable?) {
        if (t != null && t.isNetWorkError()) {
            // On a network error the retry view is used only when the adapter has no items, so
            // contacts already on screen stay visible.
            statusWrapper.setCurrentStatusIf(-5) { adapter.itemCount == 0 }
        } else {
            super.showError(t)

            // Other errors go to the base handler first, then the empty view is requested when no
            // contacts are loaded.
            statusWrapper.setCurrentStatusIf(-2) { adapter.contacts.isEmpty() }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any child screen that returns RESULT_OK with data reloads the current filter, whatever
        // the request code was.
        if (resultCode == Activity.RESULT_OK && data != null) {
            presenter.onRefreshList(checkedTitlePosition)
        }
    }

    companion object {

        /**
         * Request codes passed to startActivityWithTransition when launching child screens.
         */
        const val REQUEST_SEARCH = 1

        const val REQUEST_ADD = 2

        const val REQUEST_DETAIL = 3

        /**
         * Builds the intent that launches this screen.
         */
        fun open(context: Context) = Intent(context, ContactListActivity::class.java)
    }

}
