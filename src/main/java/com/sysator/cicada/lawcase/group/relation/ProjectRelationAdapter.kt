/*
 * Provides the project list used to relate projects to a group, the toggle helper for id lists,
 * and a dialog listener that only dismisses. A row tap flips the bean's isSelected, redraws that
 * row and passes the bean to a callback. ProjectRelationAdapter's callback mirrors the new flag
 * into the activity's selectedProject ids with toggle, then calls setSelectedChanged.
 */
package com.sysator.cicada.lawcase.group.relation

import android.content.DialogInterface
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.getWrappedPosition
import com.sysator.cicada.R
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.iconfont.IconFontTextView

/** Project rows with a check box; a tap flips ProjectBean.isSelected and reports the row to [onToggle]. */
open class SelectableProjectAdapter(private val onToggle: (ProjectBean) -> Unit) : AutoRefreshAdapter<CacheViewHolder, ProjectBean>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        val holder = CacheViewHolder(android.view.LayoutInflater.from(parent.context).inflate(R.layout.item_coop_select_group, parent, false))
        holder.itemView.singleClick {
            // Converts the wrapped position to an index of this adapter. Taps on rows outside 0
            // until itemCount are ignored.
            val index = getWrappedPosition((parent as RecyclerView).adapter!!, this, holder.adapterPosition)
            if (index in 0 until itemCount) {
                // The flag is flipped before onToggle runs, so the callback sees the new state.
                this[index].isSelected = !this[index].isSelected
                notifyItemChanged(index)
                onToggle(this[index])
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        val bean = this[position]
        // An empty name falls back to the project number.
        holder.containerView.findViewById<TextView>(R.id.txtName).text = bean.name.takeIf { it.isNotEmpty() } ?: bean.number
        holder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox).apply {
            isActivated = bean.isSelected
            setIcon(0, 18, if (bean.isSelected) R.string.icon_checked_round else R.string.icon_unchecked_round)
        }
    }
}

internal fun MutableList<String>.toggle(bean: ProjectBean) {
    // Keeps the id list free of duplicates. A selected bean adds its id only if it is missing, so
    // ["a"] stays ["a"]; an unselected bean removes one occurrence.
    if (bean.isSelected) { if (bean.id !in this) add(bean.id) } else remove(bean.id)
}

class ProjectRelationAdapter(activity: GroupProjectRelationActivity) : SelectableProjectAdapter({
    activity.selectedProject.toggle(it)
    activity.setSelectedChanged()
})

/** Closes the "nothing selected" notice. */
class ConfirmClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // dialog may be null, and then nothing is dismissed.
        dialog?.dismiss()
    }
}
