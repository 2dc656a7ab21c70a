/*
 * These parts make up the customer tag list: a multiple-choice layer over activity.adapter, a
 * select-all header holder, an outer status layer over activity.headerAndFooterWrapper, and two
 * decorations. The status layer starts in loading (-3). Its retry button goes back to loading and
 * calls presenter.subscribe again. The header click rebuilds both the activity's newSelectedGroup
 * and the multipleChoiceAdapter's checked positions from scratch, and each row's check icon is
 * bound from those checked positions.
 */
package com.sysator.cicada.tools.customer.tag

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Button
import android.widget.Space
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.MultipleChoiceWrapper
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.iconfont.IconFontTextView

/** Keeps which tags are checked and shows each row's check icon. */
internal class CustomerTagMultipleChoiceAdapterInit(private val activity: CustomerTagActivity) :
        () -> MultipleChoiceWrapper<CacheViewHolder> {
    /**
     * client is set to activity.adapter when invoke runs, so that adapter must already be usable
     * at this point.
     */
    override fun invoke(): MultipleChoiceWrapper<CacheViewHolder> = object : MultipleChoiceWrapper<CacheViewHolder>() {
        override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            // setChecked is called inside with(activity), so it is resolved in the activity's
            // scope. Each rebind resets the icon from isItemChecked for the position.
            with(activity) { holder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox).setChecked(isItemChecked(position)) }
        }
    }.apply { client = activity.adapter }
}

/** The "全选" header row: checks every loaded tag, or clears them all when all are checked. */
internal class CustomerTagCacheViewHolderInit(private val activity: CustomerTagActivity) : () -> CacheViewHolder {
    override fun invoke(): CacheViewHolder = CacheViewHolder(activity.layoutInflater.inflate(R.layout.item_contact_label,
            activity.findViewById(R.id.recyclerView), false)).apply {
        containerView.findViewById<TextView>(R.id.txtName).text = "全选"
        val checkBox = containerView.findViewById<IconFontTextView>(R.id.iftCheckBox)
        with(activity) { checkBox.setChecked(false) }
        itemView.singleClick {
            val adapter = activity.adapter
            // checkAll is true when nothing is loaded or when not every row is selected. For
            // example, with 5 rows and 3 selected all 5 become checked, and with 5 of 5 selected
            // all are cleared.
            val checkAll = adapter.itemCount == 0 || activity.newSelectedGroup.size != adapter.itemCount
            // Both selections are emptied first, so the loop starts clean and no tag is added
            // twice.
            activity.newSelectedGroup.clear()
            activity.multipleChoiceAdapter.clearChoices()
            if (checkAll) for (i in 0 until adapter.itemCount) {
                activity.multipleChoiceAdapter.setItemChecked(i, true)
                activity.newSelectedGroup.add(adapter[i])
            }
            // With no rows the header stays unchecked, even though checkAll is true.
            with(activity) { checkBox.setChecked(checkAll && adapter.itemCount > 0) }
        }
    }
}

/** Wraps the header and tag rows with the empty (-2), network error (-5) and loading (-3) views. */
internal class CustomerTagStatusWrapperInit(private val activity: CustomerTagActivity) : () -> StatusWrapper<CacheViewHolder> {
    override fun invoke(): StatusWrapper<CacheViewHolder> = StatusWrapper<CacheViewHolder>().apply {
        val recyclerView = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // This wrapper sits around the header-and-footer wrapper, making it the outermost adapter
        // of the chain.
        client = activity.headerAndFooterWrapper
        addStatusView(-2, GlobeStatusViewHolder.globalEmptyHolder(recyclerView).apply {
            containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 70, R.string.icon_no_data)
            containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "暂无标签"
        })
        addStatusView(-5, GlobeStatusViewHolder.globalSingleActionHolder2(recyclerView).apply {
            containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0, 70, R.string.icon_network_error)
            containerView.findViewById<TextView>(R.id.txtActionMessage).text = activity.getString(R.string.network_error)
            containerView.findViewById<Button>(R.id.txtAction).apply {
                text = activity.getString(R.string.retry_loading)
                singleClick {
                    // The loading view is shown before the presenter is asked to load again.
                    setCurrentStatus(-3)
                    activity.presenter.subscribe()
                }
            }
        })
        // The loading status shows only an empty Space.
        addStatusView(-3, CacheViewHolder(Space(activity)))
        setCurrentStatus(-3)
    }
}

/** A 10 dp gap above the list. */
internal class CustomerTagItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Only the child at adapter position 0 gets the gap; dip2Px turns 10 dp into pixels.
        if (parent.getChildAdapterPosition(view) == 0) outRect.top = WindowUtils.dip2Px(10f)
    }
}

/** Draws [divider], [heightPx] high, under every row but the last, indented like the tag names. */
internal class CustomerTagDividerDecoration(private val divider: Drawable, private val heightPx: Int, context: Context) :
        RecyclerView.ItemDecoration() {
    /**
     * 14 dp in pixels; for example, 42 at density 3.
     */
    private val start = (14 * context.resources.displayMetrics.density).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Every row reserves heightPx below itself, including the last row, which onDraw leaves
        // blank.
        outRect.bottom = heightPx
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // childCount - 1 skips the last visible child.
        for (i in 0 until parent.childCount - 1) {
            val child = parent.getChildAt(i)
            // The divider fills exactly the gap reserved in getItemOffsets, from child.bottom down
            // heightPx pixels.
            divider.setBounds(parent.paddingLeft + start, child.bottom, parent.width - parent.paddingRight, child.bottom + heightPx)
            divider.draw(c)
        }
    }
}
