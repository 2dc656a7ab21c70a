package com.sysator.cicada.cooperate.activity.todo

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.bean.TodoBean
import com.sysator.cicada.singleClick
import kotlinx.android.synthetic.main.item_coop_main_todo.*

class TODOAdapter : AutoRefreshAdapter<CacheViewHolder, TodoBean>() {
    // Null until setCompleteClickBlock is called, so taps on the completion icon before then do
    // nothing.
    private var completeClickBlock: ((TodoBean) -> Unit)? = null
    // Null until setOpenClickBlock is called, so row taps before then do nothing.
    private var openClickBlock: ((TodoBean) -> Unit)? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder =
            CacheViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_coop_main_todo, parent, false)
            )

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        val context = holder.itemView.context
        val todoBean = get(position)
        // Only a completeStatus of 1 is drawn as completed; any other value, including 0, takes
        // the open-item branch.
        if (todoBean.completeStatus == 1) {
            holder.iftComplete.replaceIcon(0, context.getString(R.string.icon_checked))
            holder.iftComplete.setTextColor(ResourcesCompat.getColor(context.resources, R.color.cooperate_color_fachan_blue, context.theme))

            // OR adds the strike-through bit and keeps any other paint flags already on the view.
            holder.tvTODOName.paintFlags = holder.tvTODOName.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            holder.tvTODOName.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.cooperate_color_text_assist))

            holder.tvRelateName.paintFlags = holder.tvRelateName.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

            holder.tvTime.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.cooperate_color_text_assist_trans))

            holder.mTvState.text = "完成"
            holder.mTvState.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.cooperate_color_fachan_blue))
        } else {
            holder.iftComplete.replaceIcon(0, context.getString(R.string.icon_unchecked))
            holder.iftComplete.setTextColor(ResourcesCompat.getColor(context.resources, R.color.cooperate_color_text_assist_trans_66, context.theme))

            // AND with the inverted bit removes only the strike-through, which a previous binding
            // of this recycled holder may have set.
            holder.tvTODOName.paintFlags = holder.tvTODOName.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            holder.tvTODOName.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.cooperate_color_text_main))

            holder.tvRelateName.paintFlags = holder.tvRelateName.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()

            if (todoBean.isExpired) {
                holder.tvTime.setTextColor(ResourcesCompat.getColor(context.resources, R.color.cooperate_color_serious, context.theme))
                // The label is the overdue prefix followed by whatever overdueDay() returns.
                holder.mTvState.text = "逾期${todoBean.overdueDay()}"
                holder.mTvState.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.cooperate_color_serious))
            } else {
                holder.tvTime.setTextColor(ResourcesCompat.getColor(context.resources, R.color.cooperate_color_text_assist, context.theme))
                // Only the text is cleared; the label color from an earlier binding stays, but
                // there is nothing to draw.
                holder.mTvState.text = ""
            }
        }

        // The project number is the scope plus "/" and the trimmed serial when the serial is
        // non-null, e.g. scope "A" with serial " 12 " gives "A/12", and a null serial gives just
        // "A".
        holder.mTvNumber.text = "${todoBean.projectScope}${todoBean.projectSn?.trim()?.let { "/$it" } ?: ""}"
        if (todoBean.isFromTask) {
            holder.tvEmergencyFlag.visibility = VISIBLE
            holder.mTvNumber.visibility = VISIBLE
            // A taskLevel of 2 uses the warning color and 3 the serious color; any other level
            // falls back to blue.
            when (todoBean.taskLevel) {
                2 -> holder.tvEmergencyFlag.setColor(ContextCompat.getColor(holder.itemView.context, R.color.cooperate_color_warning))
                3 -> holder.tvEmergencyFlag.setColor(ContextCompat.getColor(holder.itemView.context, R.color.cooperate_color_serious))
                else -> holder.tvEmergencyFlag.setColor(ContextCompat.getColor(holder.itemView.context, R.color.cooperate_color_fachan_blue))
            }
        } else {
            holder.tvEmergencyFlag.visibility = GONE
            holder.mTvNumber.visibility = GONE
        }
        holder.tvTODOName.text = todoBean.title
        holder.tvTime.text = todoBean.todoTime
        holder.tvRelateName.text = todoBean.name
        // The bean is looked up by adapterPosition at tap time, not by the bound position, so a
        // row that has moved since binding reports its current item.
        singleClick(holder.iftComplete) {
            completeClickBlock?.invoke(get(holder.adapterPosition))
        }
        singleClick(holder.itemView) { openClickBlock?.invoke(get(holder.adapterPosition)) }
    }

    // Replaces any earlier completion callback; only one is kept.
    fun setCompleteClickBlock(block: (TodoBean) -> Unit) {
        completeClickBlock = block
    }

    // Replaces any earlier row-open callback; only one is kept.
    fun setOpenClickBlock(block: (TodoBean) -> Unit) {
        openClickBlock = block
    }
}
