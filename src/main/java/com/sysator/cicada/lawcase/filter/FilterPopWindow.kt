/*
 * Shows a right-edge popup listing grouped filter options in a three-column grid, keeps one choice
 * per group, dims the host activity while open and reports the choices when confirmed. Callers get
 * an instance from newInstance, load groups with setFilter, may preselect with setSelector, then
 * call show. FilterAdapter owns the groups, their headers and a group-to-child index map; the
 * reset and ensure buttons act on that map. Dismissal by any route restores the window alpha and
 * status-bar flag saved by show. setFilter must run before headers are bound or setSelector
 * compares them, because headers is lateinit.
 */
package com.sysator.cicada.lawcase.filter

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.SparseIntArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.bean.FilterItem
import com.sysator.cicada.bean.GroupFilter
import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.singleClick

/**
 * Wraps a PopupWindow rather than extending it; parent provides the inflation context and the
 * anchor for showAtLocation, and its context is cast to Activity to reach the window that is
 * dimmed.
 */
class FilterPopWindow private constructor(private val parent: ViewGroup) : View.OnClickListener {

    companion object {
        const val IS_PROJECT_FILTER = "is_project_filter"

        /**
         * The flag goes into the arguments Bundle here and is read lazily by isProjectFilter, so
         * it must be stored before any selection change reads it.
         */
        fun newInstance(parent: ViewGroup, isProjectFilter: Boolean = false): FilterPopWindow {
            return FilterPopWindow(parent).apply {
                arguments = Bundle()
                arguments?.putBoolean(IS_PROJECT_FILTER, isProjectFilter)
            }
        }
    }

    /**
     * Evaluated once on first access; later edits to arguments are not seen.
     */
    private val isProjectFilter: Boolean by lazy { arguments?.getBoolean(IS_PROJECT_FILTER, false) ?: false }

    /**
     * Read only by reset: when true, group 1 resets to child index 2 instead of 0.
     */
    var isGroupFilter = false
    private var arguments: Bundle? = null
    private val popupWindow: PopupWindow
    private val recyclerView: RecyclerView
    private val adapter: FilterAdapter
    private var filterSelectedListener: OnFilterSelectedListener? = null
    internal var onFilterClickListener: OnFilterClickListener? = null
    private var onDismissListener: PopupWindow.OnDismissListener? = null
    /**
     * Captured in show before dimming, so dismissal clears FLAG_TRANSLUCENT_STATUS only when the
     * activity did not already have it.
     */
    private var hadTranslucentStatus = false

    fun setOnDismissListener(listener: PopupWindow.OnDismissListener?) {
        onDismissListener = listener
    }

    init {
        val layout = LayoutInflater.from(parent.context).inflate(R.layout.layout_pop_window_filter,
                parent, false)
        val txtEnsure = layout.findViewById<TextView>(R.id.txtEnsure)
        txtEnsure.setOnClickListener(this)
        val txtReset = layout.findViewById<TextView>(R.id.txtReset)
        txtReset.setOnClickListener(this)
        // Wraps content width, fills the parent's height and is focusable, so it takes key focus
        // and the back key can dismiss it.
        popupWindow = PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true).apply {
            animationStyle = R.style.AppTheme_RightPopupWindowAnimation
            isOutsideTouchable = true
            val decorView = contentView
            // Lets the panel's content lay out behind the status bar.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            setOnDismissListener {
                this@FilterPopWindow.onDismissListener?.onDismiss()
                // Restores full opacity however the popup was dismissed, and clears the translucent
                // status flag unless the activity already had it. The parent's context must be an
                // Activity.
                backgroundAlpha((this@FilterPopWindow.parent.context as Activity).window, 1f)
                if (!hadTranslucentStatus) {
                    (this@FilterPopWindow.parent.context as Activity).window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                }
            }
        }

        // Three spans per row; the per-item span sizes come from the lookup the adapter installs
        // in onAttachedToRecyclerView.
        recyclerView = popupWindow.contentView.findViewById<RecyclerView>(R.id.recyclerViewFilter).apply {
            layoutManager = GridLayoutManager(context, 3)
            adapter = FilterAdapter(context)
        }
        // The same adapter instance the RecyclerView uses, kept typed so its own methods can be
        // called.
        adapter = recyclerView.adapter as FilterAdapter
    }

    fun interface OnFilterSelectedListener {

        fun onFilterSelected(filter: Array<FilterItem>)
    }

    fun interface OnFilterClickListener {

        fun onClickIsResponse(childName: String, groupPosition: Int): Boolean
    }

    fun setFilterSelectedListener(filterSelectedListener: OnFilterSelectedListener) {
        this.filterSelectedListener = filterSelectedListener
    }

    fun setFilterClickListener(onFilterClickListener: OnFilterClickListener) {
        this.onFilterClickListener = onFilterClickListener
    }

    /**
     * Replaces every group and clears all selections; data and header must have equal sizes or the
     * adapter throws IllegalArgumentException.
     */
    fun setFilter(data: List<List<FilterItem>>, header: Array<String>): FilterPopWindow {
        adapter.set(data, header)
        return this
    }

    /**
     * A groupPosition outside the current groups is ignored.
     */
    fun replaceGroupData(groupPosition: Int, data: List<FilterItem>): FilterPopWindow {
        adapter.replaceGroupData(groupPosition, data)
        return this
    }

    fun setSelector(selector: Array<FilterItem>): FilterPopWindow {
        adapter.setSelector(selector)
        return this
    }

    /**
     * Does nothing while already showing; otherwise scrolls to the top, records the translucent
     * flag, fades the window to 0.5 alpha and shows the panel at the parent's end edge with no
     * offset.
     */
    fun show() {
        if (popupWindow.isShowing) {
            return
        }

        recyclerView.scrollToPosition(0)
        hadTranslucentStatus = ((parent.context as Activity).window.attributes.flags and
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0
        backgroundAlpha((parent.context as Activity).window, 0.5f)
        popupWindow.showAtLocation(parent, Gravity.END, 0, 0)
    }

    /**
     * Reset only changes selections and leaves the popup open. Ensure reads the selections before
     * dismissing, so the caller's dismiss listener runs before filterSelectedListener receives
     * them.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.txtReset -> {
                adapter.reset()
            }
            R.id.txtEnsure -> {
                val selector = adapter.getSelector()
                if (popupWindow.isShowing) {
                    popupWindow.dismiss()
                }
                filterSelectedListener?.onFilterSelected(selector)
            }
        }
    }

    /**
     * Animates from the window's current alpha to bgAlpha over 250 ms, e.g. from 1.0 down to 0.5
     * on show and back up to 1.0 on dismiss; starting from the current value means a dismiss
     * during the fade-in continues from the partly dimmed level.
     */
    private fun backgroundAlpha(window: Window, bgAlpha: Float) {
        val lp = window.attributes
        val valueAnimator = ValueAnimator.ofFloat(lp.alpha, bgAlpha).setDuration(250)
        valueAnimator.addUpdateListener(BackgroundAlphaUpdateListener(lp, window))
        valueAnimator.start()
    }

    /**
     * Each frame writes into the shared LayoutParams and reassigns window.attributes, because
     * changing lp.alpha alone is not applied to the window.
     */
    class BackgroundAlphaUpdateListener(private val lp: WindowManager.LayoutParams,
                                        private val window: Window) : ValueAnimator.AnimatorUpdateListener {

        override fun onAnimationUpdate(animation: ValueAnimator) {
            lp.alpha = animation.animatedValue as Float
            window.attributes = lp
        }
    }

    /**
     * Inner class so it can read isGroupFilter and isProjectFilter of the enclosing popup.
     */
    inner class FilterAdapter(context: Context) : GroupedRecyclerViewAdapter(context) {

        private lateinit var headers: Array<String>
        internal val popWindow get() = this@FilterPopWindow
        private val data = ArrayList<List<FilterItem>>()
        /**
         * Maps group index to selected child index. SparseIntArray returns 0 for absent keys, so
         * right after set clears it every group reads as having child 0 selected.
         */
        private val selected: SparseIntArray = SparseIntArray(10)
        // Person filter chosen outside the listed children; a selected index of -1 refers to it
        private var choiceMorePersonNormal = NormalFilter("", "")

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)

            val layoutManager = recyclerView.layoutManager
            if (layoutManager is GridLayoutManager) {
                layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // Items of this view type take one of the three columns; every other item
                        // spans the whole row.
                        return if (getItemViewType(position) == R.layout.abc_cascading_menu_item_layout) 1 else 3
                    }

                }
            }
            recyclerView.addItemDecoration(FilterItemDecoration())
        }

        override fun getGroupCount(): Int {
            return data.size
        }

        override fun getChildrenCount(groupPosition: Int): Int {
            return data[groupPosition].size
        }

        /**
         * Empty groups get no header.
         */
        override fun hasHeader(groupPosition: Int): Boolean {
            return getChildrenCount(groupPosition) > 0
        }

        /**
         * Only the last group gets a footer, and its bind method sets nothing.
         */
        override fun hasFooter(groupPosition: Int): Boolean {
            return groupPosition == groupCount - 1
        }

        override fun onViewHolderCreated(holder: CacheViewHolder, viewType: Int) {
            if (viewType == R.layout.abc_cascading_menu_item_layout) {
                val child = holder.itemView
                // Only holders of this view type get a click handler, which receives the holder
                // and this adapter.
                singleClick(child, FilterItemClickListener(holder, this))
            }
        }

        override fun getHeaderLayout(groupPosition: Int): Int {
            return R.layout.header_case_filter
        }

        override fun getFooterLayout(groupPosition: Int): Int {
            return R.layout.footer_case_filter
        }

        override fun getChildLayout(groupPosition: Int): Int {
            return R.layout.item_case_filter
        }

        override fun onBindHeaderViewHolder(holder: CacheViewHolder, position: Int) {
            val txtHeader = holder.itemView as TextView
            // Header index equals group index; set keeps headers and data the same length.
            txtHeader.text = headers[position]
        }

        override fun onBindChildViewHolder(holder: CacheViewHolder, groupPosition: Int,
                                           childPosition: Int) {
            val txtChild = holder.itemView as TextView
            val filterItem = data[groupPosition][childPosition]
            txtChild.text = when (filterItem) {
                is GroupFilter -> {
                    filterItem.name
                }
                is NormalFilter -> {
                    filterItem.name
                }
                else -> {
                    ""
                }
            }
            // Highlights the child whose index matches the group's selection; -1 matches none, so
            // an outside person choice leaves the group unhighlighted.
            txtChild.isActivated = (selected[groupPosition] == childPosition)
        }

        override fun onBindFooterViewHolder(holder: CacheViewHolder, position: Int) {

        }

        /**
         * Rejects mismatched sizes before touching state, so a failed call leaves the previous
         * data intact.
         */
        internal operator fun set(items: List<List<FilterItem>>, headers: Array<String>) {
            if (items.size != headers.size) {
                throw IllegalArgumentException("数据不符")
            }
            data.clear()
            data.addAll(items)
            this.headers = headers
            selected.clear()
            changeDataSet()
        }

        /**
         * Produces exactly one item per group: the selected child if its index is in range,
         * choiceMorePersonNormal for -1, otherwise an empty NormalFilter. For example, an empty
         * group reads index 0, which is not in 0 until 0, so it yields the empty placeholder;
         * every slot is filled, so requireNoNulls does not throw.
         */
        fun getSelector(): Array<FilterItem> {
            val groupCount = groupCount

            val filterItems = arrayOfNulls<FilterItem>(groupCount)
            for (group in 0 until groupCount) {
                val selectedChild = selected[group]

                val children = data[group]
                val childrenCount = children.size
                val filterItem: FilterItem = when {
                    selectedChild in 0 until childrenCount -> {
                        children[selectedChild]
                    }
                    selectedChild == -1 -> {
                        choiceMorePersonNormal
                    }
                    else -> {
                        NormalFilter("", "")
                    }
                }
                filterItems[group] = filterItem
            }
            return filterItems.requireNoNulls()
        }

        /**
         * Groups are reset in ascending order, so with a project filter the group 0 cascade
         * replaces group 1's children first and group 1's own reset then decides its selection. If
         * group 1 has fewer than three children, the index 2 chosen for a group filter makes
         * getSelector return the placeholder for it.
         */
        internal fun reset() {
            val groupCount = groupCount
            if (isGroupFilter) {
                for (i in 0 until groupCount) {
                    if (i == 1) {
                        setSelected(i, 2)
                    } else {
                        setSelected(i, 0)
                    }
                }
            } else {
                for (i in 0 until groupCount) {
                    setSelected(i, 0)
                }
            }
        }

        /**
         * Matches each selector item by equality against its group's children. An unmatched
         * NormalFilter in the group headed "人员" whose name is not "全部" becomes the outside person
         * choice at index -1; any other unmatched item falls back to child 0. Group 0 is handled
         * first, so with a project filter group 1 is searched in the category list just swapped
         * in.
         */
        internal fun setSelector(selector: Array<FilterItem>) {
            if (this.data.size != selector.size) {
                throw IllegalArgumentException("数据不符")
            }
            val groupCount = groupCount


            for (group in 0 until groupCount) {
                val data = this.data[group]
                val selectedChild = data.indexOfFirst {
                    selector[group] == it
                }
                if (selectedChild == -1 && selector[group] is NormalFilter) {
                    if (headers[group] == "人员") {
                        if ((selector[group] as NormalFilter).name != "全部") {
                            choiceMorePersonNormal = selector[group] as NormalFilter
                            setNotSelected(group, -1)
                            continue
                        }

                    }
                }


                if (selectedChild == -1) {
                    setSelected(group, 0)
                } else {
                    setSelected(group, selectedChild)
                }

            }
        }

        /**
         * Both the old and new indices are passed to changeChild, so the previous highlight can be
         * cleared as well as the new one drawn.
         */
        internal fun setSelected(group: Int, child: Int) {
            val previously = selected[group]
            selected.put(group, child)

            changeChild(group, previously)
            changeChild(group, child)


            // For a project filter, picking in group 0 swaps group 1's children for the chosen
            // item's projectCategory and resets group 1 to its first child. Group 0 items must be
            // NormalFilter. The nested call uses group 1, so it goes no further. An empty group 0
            // has nothing to swap in.
            if (isProjectFilter && this.data.size > 1 && group == 0 && child in this.data[0].indices) {
                this.data[1] = (this.data[0][child] as NormalFilter).projectCategory
                // A full refresh is used because group 1's child count may change with the swap.
                notifyDataSetChanged()
                setSelected(1, 0)
            }
        }

        /**
         * Unlike setSelected, this neither passes the previous index to changeChild nor triggers
         * the project-filter cascade; setSelector uses it with -1 for the outside person choice.
         */
        internal fun setNotSelected(group: Int, child: Int) {
            selected.put(group, child)
            changeChild(group, child)
        }


        /**
         * Swaps one group's list in place. Selection indices are kept as they are, so an index
         * from the old list may point past the new list's end, in which case getSelector returns
         * the placeholder.
         */
        fun replaceGroupData(groupPosition: Int, groupData: List<FilterItem>) {
            if (groupPosition < 0 || this.data.size <= groupPosition) {
                return
            }
            this.data.removeAt(groupPosition)
            this.data.add(groupPosition, groupData)
            // If the group held the outside person choice and the new list contains an equal item,
            // the selection moves to that item's index so it shows as highlighted; otherwise it
            // stays -1.
            if (selected[groupPosition] == -1) {
                val find = this.data[groupPosition].indexOfFirst {
                    it == choiceMorePersonNormal
                }
                if (find != -1) {
                    selected.put(groupPosition, find)
                }
            }
            changeChildren(groupPosition)
        }

    }
}
