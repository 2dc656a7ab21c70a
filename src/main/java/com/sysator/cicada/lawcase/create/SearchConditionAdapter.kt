/*
 * Shows a list of SearchCondition items as rows with a numbered title, a type label and a keyword
 * field, and lets the user delete a row, pick its type from a bottom popup, or edit its keyword.
 * Each edit first turns the holder's position into an index for this adapter, keeps it only if it
 * lies in 0 until itemCount, then writes a copy of the item back or removes it. Listeners are set
 * once per holder in onCreateViewHolder and read the position when the event fires, so a recycled
 * row acts on the item it currently shows. Type picking works only when projectScope equals "1".
 */
package com.sysator.cicada.lawcase.create

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.getWrappedPosition
import com.sysator.cicada.R
import com.sysator.cicada.ShadowDrawableHelper
import com.sysator.cicada.singleClick
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.tools.approval.create.SearchCondition
import com.sysator.cicada.view.TitleAndMessageDialog
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow

class SearchConditionAdapter(private val projectScope: String) :
    AutoRefreshAdapter<CacheViewHolder, SearchCondition>() {

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        val item = this[position]

        // The title number comes from the position, so the first row reads 1; rows must be rebound
        // whenever an earlier row is removed.
        holder.containerView.findViewById<TextView>(R.id.txtConditionName).text =
            "检索条件${position + 1}"
        holder.containerView.findViewById<TextView>(R.id.txtConditionValue).text = item.type
        holder.containerView.findViewById<EditText>(R.id.editKeywordValue).setText(item.keyword)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        val context = parent.context
        val holder = CacheViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_create_other_project, parent, false)
        )
        holder.itemView.background =
            ShadowDrawableHelper.allRadiusDrawable(context, holder.itemView.background)

        // 删除
        holder.containerView.findViewById<IconFontTextView>(R.id.iftDelete).singleClick {
            TitleAndMessageDialog
                .newInstance("删除", "确认删除该检索条件？", "删除", "取消")
                .setOnClickListener { dialog, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // getWrappedPosition converts the holder's position within the
                        // RecyclerView's adapter into an index for this adapter, and takeIf drops
                        // any result outside 0 until itemCount, such as the -1 a holder reports
                        // when it is no longer bound.
                        val viewHolderPosition = (parent as RecyclerView)
                            .adapter
                            ?.getWrappedPosition(this, holder.adapterPosition)
                            ?.takeIf { it in 0 until itemCount }
                        if (viewHolderPosition != null) {
                            removeAt(viewHolderPosition)
                            // Rows from the removed index onward are rebound so their titles
                            // renumber: removing index 1 of 4 leaves itemCount 3, so 3 - 1 = 2
                            // rows starting at index 1 are refreshed.
                            notifyItemRangeChanged(viewHolderPosition, itemCount - viewHolderPosition)
                        }
                    }
                }
                .show((context as FragmentActivity).supportFragmentManager, null)
        }

        // 箭头图标
        holder.containerView.findViewById<IconFontTextView>(R.id.iftRightAllow).isVisible =
            projectScope == "1"

        // 设置检索条件
        holder.containerView.findViewById<LinearLayout>(R.id.layoutConditionValue).singleClick {
            // For any other projectScope the click does nothing, matching the hidden arrow.
            if (projectScope == "1") {
                // The popup opens only after the arrow finishes a 200 ms turn to 180 degrees, and
                // the dismiss listener turns it back to 0, so the arrow points down only while the
                // popup is showing.
                ViewCompat
                    .animate(holder.containerView.findViewById<IconFontTextView>(R.id.iftRightAllow))
                    .rotation(180f)
                    .setDuration(200)
                    .withEndAction {
                        val popupWindow =
                            BottomActionPopupWindow(context).apply {
                                items = arrayListOf<String>("原告", "被告", "第三人")

                                // The listener receives the index of the chosen entry in items,
                                // and the row's type becomes that string while its keyword is kept
                                // by copy.
                                itemCheckedListener = {
                                    val adapterPosition =
                                        (parent as RecyclerView).adapter?.getWrappedPosition(
                                            this@SearchConditionAdapter,
                                            holder.adapterPosition
                                        )
                                    val index = adapterPosition?.takeIf { j ->
                                        j in 0 until this@SearchConditionAdapter.itemCount
                                    }
                                    if (index != null) {
                                        val searchCondition = this@SearchConditionAdapter[index]
                                        this@SearchConditionAdapter[index] = searchCondition.copy(type = items[it])
                                    }
                                }
                            }

                        popupWindow.setOnDismissListener {
                            ViewCompat.animate(holder.containerView.findViewById<IconFontTextView>(R.id.iftRightAllow))
                                .rotation(0f)
                                .setDuration(200)
                                .start()
                        }
                        // The popup is shown against the RecyclerView itself rather than the row.
                        popupWindow.show(parent)
                    }.start()
            }
        }

        // 关键字
        holder.containerView.findViewById<EditText>(R.id.editKeywordValue).singleClick {
            // A single tap on the keyword field opens the input method.
            it.openInputMethod()
        }
        // The keyword is written back only when the field loses focus, trimmed, so "  abc " is
        // stored as "abc". Text typed while the field still has focus is not yet in the item, and
        // the next bind resets the field to the stored keyword.
        holder.containerView.findViewById<EditText>(R.id.editKeywordValue).setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                val adapterPosition = (parent as RecyclerView).adapter?.getWrappedPosition(
                    this@SearchConditionAdapter, holder.adapterPosition
                )
                val index = adapterPosition?.takeIf { it in 0 until itemCount }
                if (index != null) {
                    val searchCondition = this@SearchConditionAdapter[index]
                    this@SearchConditionAdapter[index] = searchCondition.copy(
                        keyword =
                        holder.containerView.findViewById<EditText>(R.id.editKeywordValue).text.toString().trim()
                    )
                }
            }
        }

        return holder
    }

}
