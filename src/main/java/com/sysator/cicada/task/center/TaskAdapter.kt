/*
 * Binds each TaskVO in the list to an inflated item_task row, styling it by completion status,
 * overdue days and task level, and routes taps to two callbacks supplied by the host. Rows are
 * recycled, so every bind sets or clears each status-dependent property instead of relying on
 * layout defaults. The host registers the complete and open callbacks through the two setters, and
 * until it does, the matching taps do nothing. Each tap looks up the task by the holder's adapter
 * position at click time, not the entity seen at bind time.
 */
package com.sysator.cicada.task.center

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.bean.TaskVO
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.iconfont.DrawIconFontTextView
import com.sysator.cicada.view.iconfont.IconFontTextView

class TaskAdapter : AutoRefreshAdapter<CacheViewHolder, TaskVO>() {

    /**
     * Called with the tapped task when the completion icon is clicked. It stays null until
     * setCompleteClickBlock runs, so earlier taps are ignored.
     */
    private var completeClickBlock: ((TaskVO) -> Unit)? = null
    /**
     * Called with the tapped task when the rest of the row is clicked. It stays null until
     * setOpenClickBlock runs.
     */
    private var openClickBlock: ((TaskVO) -> Unit)? = null

    override fun contains(element: TaskVO): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: TaskVO): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: TaskVO): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: TaskVO): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): TaskVO {
        return super.removeAt(index)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so the root layout params from item_task apply.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_task, parent, false)

        return CacheViewHolder(view)
    }

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        with(holder.itemView.context) {
            val entity = get(position)

            // Status 1 is the completed styling. Any other value, including unknown ones, gets the
            // open-task styling.
            when (entity.taskStatus) {
                1 -> {
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftComplete).replaceIcon(0, getString(R.string.icon_checked))
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftComplete).setTextColor(ResourcesCompat.getColor(resources, R.color.cooperate_color_fachan_blue, theme))

                    // OR-ing the flag adds strikethrough and keeps the other paint flags. The else
                    // branch clears it with AND NOT, which a recycled row needs.
                    holder.containerView.findViewById<TextView>(R.id.tvTODOName).paintFlags = holder.containerView.findViewById<TextView>(R.id.tvTODOName).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    holder.containerView.findViewById<TextView>(R.id.tvTODOName).setTextColor(ContextCompat.getColor(this, R.color.cooperate_color_text_assist))
                    holder.containerView.findViewById<TextView>(R.id.tvRelateName).paintFlags = holder.containerView.findViewById<TextView>(R.id.tvRelateName).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    holder.containerView.findViewById<TextView>(R.id.tvTime).setTextColor(ContextCompat.getColor(this, R.color.cooperate_color_text_assist_trans))

                    // Each dash in finishTime becomes a slash before the completion suffix, so
                    // a-b-c shows as a/b/c.
                    holder.containerView.findViewById<TextView>(R.id.mTvState).text = "${entity.finishTime?.replace("-", "/")}完成"
                    holder.containerView.findViewById<TextView>(R.id.mTvState).setTextColor(ContextCompat.getColor(this, R.color.cooperate_color_fachan_blue))
                }
                else -> {
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftComplete).replaceIcon(0, getString(R.string.icon_unchecked))
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftComplete).setTextColor(ResourcesCompat.getColor(resources, R.color.cooperate_color_text_assist_trans_66, theme))

                    holder.containerView.findViewById<TextView>(R.id.tvTODOName).paintFlags = holder.containerView.findViewById<TextView>(R.id.tvTODOName).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                    holder.containerView.findViewById<TextView>(R.id.tvTODOName).setTextColor(ContextCompat.getColor(this, R.color.cooperate_color_text_main))
                    holder.containerView.findViewById<TextView>(R.id.tvRelateName).paintFlags = holder.containerView.findViewById<TextView>(R.id.tvRelateName).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()

                    val overdueDay = entity.overdueDay()
                    // A null or negative overdue value means not overdue. Zero and above mark the
                    // task overdue.
                    if (overdueDay != null && (entity.overdueDay() ?: 0L) >= 0L) {
                        holder.containerView.findViewById<TextView>(R.id.tvTime).setTextColor(ResourcesCompat.getColor(resources, R.color.cooperate_color_text_assist, theme))
                        // The day count is added only from one day on. overdueDay 3 gives the
                        // overdue label plus 3 and the day unit, while 0 gives the bare label.
                        holder.containerView.findViewById<TextView>(R.id.mTvState).text = "逾期${if ((entity.overdueDay() ?: 0L) >= 1L) "${entity.overdueDay()}天" else ""}"
                        holder.containerView.findViewById<TextView>(R.id.mTvState).setTextColor(ContextCompat.getColor(this, R.color.cooperate_color_serious))
                    } else {
                        holder.containerView.findViewById<TextView>(R.id.tvTime).setTextColor(ResourcesCompat.getColor(resources, R.color.cooperate_color_text_assist, theme))
                        // Clearing the text keeps a recycled row from showing its last overdue or
                        // completed label.
                        holder.containerView.findViewById<TextView>(R.id.mTvState).text = ""
                    }
                }
            }

            holder.containerView.findViewById<DrawIconFontTextView>(R.id.tvEmergencyFlag).visibility = View.VISIBLE
            holder.containerView.findViewById<TextView>(R.id.mTvNumber).text = "${entity.projectTypeName}/${entity.projectSn}"
            holder.containerView.findViewById<TextView>(R.id.mTvNumber).visibility = View.VISIBLE
            // Level 2 uses the warning color, level 3 the serious color, and any other level the
            // blue default.
            when (entity.taskLevel) {
                2 -> {
                    holder.containerView.findViewById<DrawIconFontTextView>(R.id.tvEmergencyFlag).setColor(ContextCompat.getColor(this, R.color.cooperate_color_warning))
                }
                3 -> {
                    holder.containerView.findViewById<DrawIconFontTextView>(R.id.tvEmergencyFlag).setColor(ContextCompat.getColor(this, R.color.cooperate_color_serious))
                }
                else -> {
                    holder.containerView.findViewById<DrawIconFontTextView>(R.id.tvEmergencyFlag).setColor(ContextCompat.getColor(this, R.color.cooperate_color_fachan_blue))
                }
            }

            holder.containerView.findViewById<TextView>(R.id.tvTODOName).text = entity.taskName
            holder.containerView.findViewById<TextView>(R.id.tvRelateName).text = entity.projectName
            holder.containerView.findViewById<TextView>(R.id.tvTime).text = entity.getTodoTime()

            holder.containerView.findViewById<IconFontTextView>(R.id.iftComplete).singleClick {
                // adapterPosition is -1 when a removed row's click still fires, so the check stops
                // an out-of-range get. Reading the position at click time also finds the right
                // task after items shift.
                if (holder.adapterPosition >= 0) completeClickBlock?.invoke(this@TaskAdapter.get(holder.adapterPosition))
            }
            holder.itemView.singleClick {
                if (holder.adapterPosition >= 0) openClickBlock?.invoke(this@TaskAdapter.get(holder.adapterPosition))
            }
        }
    }

    /**
     * Replaces any earlier block, so only one completion callback is kept.
     */
    fun setCompleteClickBlock(block: (TaskVO) -> Unit) {
        completeClickBlock = block
    }


    fun setOpenClickBlock(block: (TaskVO) -> Unit) {
        openClickBlock = block
    }
}
