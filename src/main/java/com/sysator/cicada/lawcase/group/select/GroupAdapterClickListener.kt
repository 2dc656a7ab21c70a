/*
 * Toggles a group's checkbox when its row is clicked and mirrors the change into the activity's
 * oldSelectedGroup. The holder's position counts wrapper rows, so it is first converted to an
 * index in the activity's inner adapter with getWrappedPosition. The check is then flipped in
 * multipleChoiceAdapter, and the bean is added to or removed from the set.
 */
package com.sysator.cicada.lawcase.group.select

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.getWrappedPosition
import com.sysator.cicada.R

/**
 * 点击分组名称使选择框生效/消失 的点击事件监听
 * @param holder [GroupAdapterCreator] 的 [ViewHolder]，用于获取点击所在的位置
 * @param parent [GroupActivity] 的适配器，用于获取条目数量及所在页面
 */
class GroupAdapterClickListener(
    private val holder: CacheViewHolder,
    private val parent: GroupAdapterCreator
) : View.OnClickListener {
    override fun onClick(view: View) {
        val itemPosition = holder.adapterPosition
        //通过wrapper提供的方法获取适配器真正对应的位置
        val position =
            parent.owner.activity.findViewById<RecyclerView>(R.id.recyclerView).adapter?.getWrappedPosition(
                parent.owner.activity.adapter,
                itemPosition
            )
        // A null from the safe call, or any index outside 0 until itemCount, leaves both the
        // checks and the set unchanged.
        val index = if (position in 0 until parent.itemCount) position else null
        if (index != null) {
            //由于刷新数据方法会将选择清空，故需要从适配器内取出对应数据并记录状态
            parent.owner.activity.multipleChoiceAdapter.setItemChecked(
                index,
                !parent.owner.activity.multipleChoiceAdapter.isItemChecked(index)
            )
            // The set follows the new check state, so refreshAdapter, which rebuilds the checks
            // from it, keeps this choice.
            if (parent.owner.activity.multipleChoiceAdapter.isItemChecked(index)) {
                parent.owner.activity.oldSelectedGroup.add(parent.owner.activity.adapter.get(index))
            } else {
                parent.owner.activity.oldSelectedGroup.remove(parent.owner.activity.adapter.get(index))
            }
        }
    }
}
