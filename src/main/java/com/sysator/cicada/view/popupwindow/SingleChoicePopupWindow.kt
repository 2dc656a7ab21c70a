/*
 * Builds a single-choice list inside a PopupWindow and shows it below an anchor view. create()
 * must run before show(), because it assigns the lateinit popupWindow that the layout manager, tap
 * handlers and show() all use. Items go into an AutoRefreshAdapter wrapped by
 * MultipleChoiceWrapper. show() finds that wrapper again through the adapter chain and re-checks
 * checkedPosition. Tapping an item dismisses the popup first and then passes the item's position
 * to itemCheckedListener; every dismissal calls onDismissListener.
 */
package com.sysator.cicada.view.popupwindow

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RadioButton

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.MultipleChoiceWrapper
import com.branezo.recyclerviewhelper.touchevent.addOnItemClickListener
import com.sysator.cicada.R
import com.sysator.cicada.ShadowDrawableHelper
import com.sysator.cicada.utils.WindowUtils

/**
 * offsetX and offsetY are dp values that show() converts to pixels. The sign of offsetX also picks
 * the animation style.
 */
class SingleChoicePopupWindow(val offsetX: Float = 0f, val offsetY: Float = 0f) {
    private lateinit var popupWindow: PopupWindow

    var itemCheckedListener: ((position: Int) -> Unit)? = null
    var onDismissListener: (() -> Unit)? = null
    /**
     * Only show() reads this, so changing it while the popup is open takes effect at the next
     * show().
     */
    var checkedPosition = 0

    /**
     * The JvmName stops this method clashing with the JVM setter the property already generates
     * with the same signature. The same applies to the two setters below.
     */
    @JvmName("setCheckedIndex")
    fun setCheckedPosition(position: Int) {
        checkedPosition = position
    }

    @JvmName("setCheckedListener")
    fun setItemCheckedListener(listener: ((position: Int) -> Unit)?) {
        itemCheckedListener = listener
    }

    @JvmName("setDismissListener")
    fun setOnDismissListener(listener: (() -> Unit)?) {
        onDismissListener = listener
    }


    fun create(context: Context, items: ArrayList<String>): SingleChoicePopupWindow {
        val inflater = LayoutInflater.from(context)
        val contentView = inflater.inflate(R.layout.layout_common_warp_popup, null)
        contentView.setOnClickListener { popupWindow.dismiss() }
        val recyclerView = contentView.findViewById<RecyclerView>(R.id.commonRecyclerView)
        recyclerView.background = ShadowDrawableHelper.allRadiusDrawable(context, recyclerView.background)
        recyclerView.layoutManager = object : LinearLayoutManager(context) {
            // Limits the list height to the popup height (the screen height when it wraps) minus 40dp
            override fun setMeasuredDimension(childrenBounds: Rect, wSpec: Int, hSpec: Int) {
                // AT_MOST lets a short list keep its natural height while a long one is capped.
                // Measuring happens only after popupWindow has been assigned below.
                super.setMeasuredDimension(
                    childrenBounds,
                    wSpec,
                    View.MeasureSpec.makeMeasureSpec(
                        (if (popupWindow.height >= 0) popupWindow.height else context.resources.displayMetrics.heightPixels) - WindowUtils.dip2Px(40f),
                        View.MeasureSpec.AT_MOST
                    )
                )
            }
        }
        val multipleChoiceWrapper = MultipleChoiceWrapper<CacheViewHolder>()
        val wrappedAdapter = object : AutoRefreshAdapter<CacheViewHolder, String>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
                return CacheViewHolder(
                    inflater.inflate(
                        R.layout.popup_list_left_item_single_choice,
                        parent,
                        false
                    )
                )
            }

            override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                (holder.itemView as? RadioButton)?.text = this[position]
            }
        }
        wrappedAdapter.refresh(items, null)
        multipleChoiceWrapper.setClient(wrappedAdapter)
        // The client is set before any item is checked. Item 0 starts checked, but show() replaces
        // that choice with checkedPosition.
        multipleChoiceWrapper.setItemChecked(0, true)
        recyclerView.adapter = multipleChoiceWrapper
        recyclerView.addItemDecoration(PopupItemDecoration())
        // An exception thrown by the listener is caught and printed, so it does not escape the
        // touch handling.
        recyclerView.addOnItemClickListener { holder ->
            popupWindow.dismiss()
            try {
                itemCheckedListener?.invoke(holder.adapterPosition)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // -2 is WRAP_CONTENT for both width and height, which is why the list measurement falls
        // back to the screen height.
        popupWindow = PopupWindow(contentView, -2, -2, true)
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) popupWindow.isClippingEnabled = false
        // An offsetX of 0 or more, including the default, uses the left animation; a negative
        // value uses the right one.
        popupWindow.animationStyle = if (offsetX >= 0) R.style.popuwin_anim_left else R.style.popuwin_anim_right
        popupWindow.setOnDismissListener {
            onDismissListener?.invoke()
        }
        return this
    }

    fun show(anchor: View) {
        popupWindow.showAsDropDown(
            anchor,
            WindowUtils.dip2Px(offsetX),
            WindowUtils.dip2Px(offsetY),
            Gravity.BOTTOM
        )
        val contentView = popupWindow.contentView
        val recyclerView = contentView.findViewById<RecyclerView>(R.id.commonRecyclerView)
        var adapter = recyclerView.adapter ?: return
        // Unwraps nested adapter wrappers until it reaches a MultipleChoiceWrapper or a plain
        // adapter. A plain adapter ends in the exception below.
        while (adapter is AbsAdapterWrapper<*> && adapter !is MultipleChoiceWrapper<*>)
            adapter = adapter.wrappedAdapter
        (adapter as? MultipleChoiceWrapper<*>)?.apply {
            // Choices are cleared first so that an earlier check is not kept next to
            // checkedPosition.
            clearChoices()
            setItemChecked(checkedPosition, true)
        } ?: throw IllegalStateException("there are less than 1 ${MultipleChoiceWrapper::class} instance")
    }
}
