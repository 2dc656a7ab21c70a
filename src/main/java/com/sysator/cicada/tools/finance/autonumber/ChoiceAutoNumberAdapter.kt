/*
 * Shows CaseNumberInfo entries as rows with a round check icon and lets the user pick at most one.
 * The picked entry lives in newSelectAutoNumber. Each click replaces or clears it, reports it to
 * lisenter and redraws every row so the icons follow the new value.
 */
package com.sysator.cicada.tools.finance.autonumber

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.approval.create.CaseNumberInfo
import com.sysator.cicada.view.iconfont.IconFontTextView

class ChoiceAutoNumberAdapter(val context: Context, val isCreate: Boolean = false, val lisenter: CallBackItemSelected) : AutoRefreshAdapter<CacheViewHolder, CaseNumberInfo>() {
    /**
     * An empty CaseNumberInfo stands for no selection, and binding compares each row's id against
     * it.
     */
    var newSelectAutoNumber = CaseNumberInfo()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_auto_number, parent, false)
        val holder = CacheViewHolder(view)
        // Set once per holder, so the spacer colour depends only on isCreate and not on position.
        if(isCreate){
            holder.containerView.findViewById<View>(R.id.spaceBottom).background = context.getDrawable(R.color.colorWindowBackground)
        }
        else {
            holder.containerView.findViewById<View>(R.id.spaceBottom).background = context.getDrawable(R.color.white)
        }
        return holder
    }

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        val itemInfo = get(position)
        holder.containerView.findViewById<TextView>(R.id.txtAutoNumber).text = itemInfo.content
        val iftAutoCheckBox = holder.containerView.findViewById<IconFontTextView>(R.id.iftAutoCheckBox)
        iftAutoCheckBox.text = ""
        //如果是此条选中的 调用
        if (newSelectAutoNumber.id == itemInfo.id) {
            iftAutoCheckBox.isActivated = true
            iftAutoCheckBox.setIcon(0, 14, R.string.icon_checked_round)
        } else {
            iftAutoCheckBox.isActivated = false
            iftAutoCheckBox.setIcon(0, 14, R.string.icon_unchecked_round)
        }

        // Hides the spacer after the last row. With 3 items, position 2 equals itemCount - 1 and
        // gets GONE.
        holder.containerView.findViewById<View>(R.id.spaceBottom).visibility = if(position == itemCount - 1) View.GONE else View.VISIBLE

        holder.itemView.singleClick {
            // Clicking the entry that is already selected clears it. Any other entry is copied
            // into a new CaseNumberInfo.
            newSelectAutoNumber = if(newSelectAutoNumber.id == itemInfo.id && newSelectAutoNumber.content == itemInfo.content) {
                //取消选中
                CaseNumberInfo()
            } else {
                //选中
                CaseNumberInfo(itemInfo.id, itemInfo.content)
            }
            lisenter.onItemSelected(newSelectAutoNumber)
            // A full refresh is needed because the row that was checked before must also lose its
            // icon.
            notifyDataSetChanged()
        }
    }


}
