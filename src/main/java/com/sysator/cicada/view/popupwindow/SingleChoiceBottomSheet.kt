/*
 * Shows a bottom sheet dialog with a title, a close icon and a vertical list of string labels,
 * where the row at selectedPosition is drawn activated. The dialog's views are built in
 * onCreateDialog, which reads title and adapterWrapper at that point, so both must be set before
 * the sheet is shown. A tap on a row is turned into an item index by adding the wrapper's offset,
 * then passed to onItemClickListener. Dismissing the sheet calls onDismissListener.
 */
package com.sysator.cicada.view.popupwindow

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.DrawableItemDecoration
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.RecycleViewTouchImp
import com.sysator.cicada.view.iconfont.IconFontTextView

class SingleChoiceBottomSheet : CommonBottomSheet() {
    /**
     * Copied into the header view once, when the dialog is created, so later changes do not update
     * the shown text.
     */
    var title: String = ""

    var onItemClickListener: ((Int) -> Unit)? = null

    var onDismissListener: (() -> Unit)? = null

    var recyclerViewImp: RecycleViewTouchImp? = null

    /**
     * Only compared during binding, so a change after the list is shown appears once the adapter
     * rebinds its rows.
     */
    var selectedPosition = 0

    /**
     * Only the second element of each pair is displayed; the first is not read in this class.
     */
    val adapter: AutoRefreshAdapter<CacheViewHolder, Pair<Any, String>> =
        object : AutoRefreshAdapter<CacheViewHolder, Pair<Any, String>>() {
            override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                // The cast requires the root view of item_bs_single_choice to be a TextView.
                val textView = holder.itemView as TextView
                textView.text = get(position).second
                textView.isActivated = position == selectedPosition
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
                val inflate =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_bs_single_choice, parent, false)
                val cacheViewHolder = CacheViewHolder(inflate)
                // The position is looked up at click time, so a recycled holder reports the row it
                // currently shows.
                cacheViewHolder.itemView.singleClick {
                    // For example, if adapterPosition is 2 and positionOffset is -1, the listener
                    // gets 1.
                    val position = cacheViewHolder.adapterPosition + adapterWrapper.positionOffset()
                    // A position outside 0 until itemCount, including NO_POSITION (-1) while a
                    // layout is pending, is ignored instead of reaching the listener.
                    if (position < 0 || position >= itemCount) {
                        return@singleClick
                    }
                    onItemClickListener?.invoke(position)
                }
                return cacheViewHolder
            }
        }

    /**
     * Its wrap is called once in onCreateDialog, but positionOffset is read on every click.
     */
    var adapterWrapper: AdapterWrapper = DefaultAdapterWrapper()

    /**
     * The property setters already take the JVM names setTitle and the like, so these functions
     * need different JVM names to avoid a signature clash.
     */
    @JvmName("setTitleOf") fun setTitle(title: String) { this.title = title }
    @JvmName("setSelectedPositionOf") fun setSelectedPosition(position: Int) { selectedPosition = position }
    @JvmName("setOnItemClickListenerOf") fun setOnItemClickListener(listener: (Int) -> Unit) { onItemClickListener = listener }
    @JvmName("setOnDismissListenerOf") fun setOnDismissListener(listener: () -> Unit) { onDismissListener = listener }
    @JvmName("setAdapterWrapperOf") fun setAdapterWrapper(wrapper: AdapterWrapper) { adapterWrapper = wrapper }

    /**
     * The listener runs before the base class handles the dismissal.
     */
    override fun onDismiss(dialog: DialogInterface) {
        onDismissListener?.invoke()
        super.onDismiss(dialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws if the fragment is not attached to an activity.
        val bottomSheetDialog = BottomSheetDialog(activity!!, theme)
        val layoutInflater = activity!!.layoutInflater

        // Inflated without a parent, so setContentView below supplies the MATCH_PARENT layout
        // params.
        val view = layoutInflater.inflate(R.layout.layout_bottom_sheet_one, null)
        view.findViewById<TextView>(R.id.txtCaseType).text = title

        recyclerViewImp = view.findViewById(R.id.recyclerViewBS)
        // Limits the list height to at most 218dp
        recyclerViewImp?.layoutManager = object : LinearLayoutManager(activity!!) {
            // Any incoming height spec is replaced. Ten 48dp rows (480dp) are measured at 218dp
            // and scroll, while three rows keep their own 144dp.
            override fun setMeasuredDimension(childrenBounds: Rect, wSpec: Int, hSpec: Int) {
                super.setMeasuredDimension(
                    childrenBounds,
                    wSpec,
                    View.MeasureSpec.makeMeasureSpec(WindowUtils.dip2Px(218f), View.MeasureSpec.AT_MOST)
                )
            }
            // RecyclerView calls the Rect overload of setMeasuredDimension only in auto-measure
            // mode.
            override fun isAutoMeasureEnabled() = true
        }

        // The RecyclerView sees the wrapped adapter, which is why click positions need the
        // wrapper's offset.
        recyclerViewImp?.adapter = adapterWrapper.wrap(adapter)

        recyclerViewImp?.addItemDecoration(
            DrawableItemDecoration(
                ContextCompat.getDrawable(
                    activity!!,
                    R.drawable.shape_divider_file_explorer
                )!!,
                RecyclerView.VERTICAL
            )
        )

        view.findViewById<IconFontTextView>(R.id.iftClose).singleClick {
            dismiss()
        }
        bottomSheetDialog.setContentView(
            view,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        return bottomSheetDialog
    }

    /**
     * positionOffset must convert a position in the adapter returned by wrap into an index of the
     * inner adapter.
     */
    interface AdapterWrapper {
        fun wrap(adapter: RecyclerView.Adapter<CacheViewHolder>): RecyclerView.Adapter<CacheViewHolder>

        fun positionOffset(): Int
    }

    inner class DefaultAdapterWrapper : AdapterWrapper {
        override fun wrap(adapter: RecyclerView.Adapter<CacheViewHolder>) = adapter

        override fun positionOffset() = 0
    }

    /**
     * Always returns this style, so the inherited withoutBehavior flag has no effect on this
     * sheet.
     */
    override fun getTheme() =
        R.style.Theme_Design_Light_BottomSheetDialog_WithoutBehavior
}
