/*
 * Binds ProjectRecordBean rows of a RecyclerView list to the item_cooperate_project layout. Each
 * row shows the project name, a coloured status badge, an optional serial number, a type flag with
 * its icon, and follow, cooperation and priority flags. Tapping the name or the row content passes
 * the row's bean to the shared block callback. Every view is given a state on every bind, so a
 * recycled holder never keeps flags from the row it showed before.
 */
package com.sysator.cicada.cooperate.activity.projectlist

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.setClick
import com.sysator.cicada.singleClick
import com.sysator.cicada.cooperate.activity.create.ProjectPriority
import com.sysator.cicada.cooperate.net.ProjectRecordBean

import kotlinx.android.synthetic.main.item_cooperate_project.view.*

class ProjectListAdapter : AutoRefreshAdapter<CacheViewHolder, ProjectRecordBean>() {

    // Click callback, shared by all rows, that receives the bound row's bean; while it is null,
    // taps do nothing.
    var block: ((bean: ProjectRecordBean) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        // Inflates with attachToRoot false because the RecyclerView attaches the row view itself.
        return CacheViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_cooperate_project, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        // The bean is captured here, so both click lambdas report the bean for this bind even
        // after the holder is reused.
        val bean = this[position]
        val context = holder.itemView.context
        holder.containerView.tvProjectName.setCurrentText(bean.projectName)
        holder.containerView.tvProjectName.setClick {
            block?.invoke(bean)
        }

        setProjectState(context, bean.projectStatus, holder.containerView.mTvProjectState)
        // A null or empty serial hides both the number and its divider, so no separator is left in
        // front of an empty field.
        if (bean.projectSn.isNullOrEmpty()) {
            holder.containerView.divider.visibility = View.GONE
            holder.containerView.tvProjectSN.visibility = View.GONE

        } else {
            holder.containerView.divider.visibility = View.VISIBLE
            holder.containerView.tvProjectSN.visibility = View.VISIBLE
            holder.containerView.tvProjectSN.text = bean.projectSn

        }
        holder.containerView.tvProjectTypeFlag.text = bean.projectTypeName
        // The type icon comes from a resource id on the bean; getDrawable may return null, and the
        // null-safe calls then leave the flag with no icon.
        val dr = ResourcesCompat.getDrawable(context.resources, bean.projectIcon, context.theme)
        // setCompoundDrawables draws using the drawable's own bounds; without this call the icon
        // would have zero size and not be drawn.
        dr?.setBounds(0, 0, dr.intrinsicWidth, dr.intrinsicHeight)
        holder.containerView.tvProjectTypeFlag.setCompoundDrawables(dr, null, null, null)
        // Only a value of exactly 1 shows the flag; any other value hides it.
        holder.containerView.tvProjectCollectFlag.visibility =
            if (bean.follow == 1) View.VISIBLE else View.GONE
        holder.containerView.tvProjectCooperationFlag.visibility =
            if (bean.cooperate == 1) View.VISIBLE else View.GONE
        // Only levels strictly above NORMAL show the flag, so a NORMAL project has none.
        holder.containerView.tvProjectLevelFlag.visibility =
            if (bean.level > ProjectPriority.NORMAL.value) View.VISIBLE else View.GONE
        // Text and icon are set only for a visible flag; when the flag is hidden, stale text from
        // a recycled row does no harm because the view is GONE.
        if (bean.level > ProjectPriority.NORMAL.value) {
            val drawable =
                ResourcesCompat.getDrawable(context.resources, bean.priorityIcon, context.theme)
            drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            holder.containerView.tvProjectLevelFlag.setCompoundDrawables(
                drawable,
                null,
                null,
                null
            )
            holder.containerView.tvProjectLevelFlag.text = bean.priorityString
        }
        holder.containerView.content.singleClick { block?.invoke(bean) }
    }

    // Maps the numeric status to a label and a background tint on tv. Codes 1 and 3 each have
    // their own colour. Codes 2, 4, 6, 8 and 10 share the warning colour. Codes 5, 7 and 9 share
    // color75829b. The order of the branches does not matter because every branch matches a single
    // distinct value.
    private fun setProjectState(context: Context, state: Int?, tv: TextView) {
        // state is nullable; null and any code outside 1 to 10, such as 0 or 11, reach the else
        // branch.
        when (state) {
            1 -> {
                tv.text = "预立项"
                tv.backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(
                        context,
                        R.color.cooperate_color_fachan_blue
                    )
                )

            }
            2 -> {
                tv.text = "立项申请中"
                tv.backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(
                        context,
                        R.color.cooperate_color_warning
                    )
                )
            }
            3 -> {
                tv.text = "进行中"
                tv.backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(
                        context,
                        R.color.cooperate_color_safe
                    )
                )
            }
            4 -> {
                tv.text = "归档申请中"
                tv.backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(
                        context,
                        R.color.cooperate_color_warning
                    )
                )
            }
            6 -> {
                tv.text = "作废申请中"
                tv.backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(
                        context,
                        R.color.cooperate_color_warning
                    )
                )
            }
            8 -> {
                tv.text = "中止申请中"
                tv.backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(
                        context,
                        R.color.cooperate_color_warning
                    )
                )
            }
            10 -> {
                tv.text = "激活申请中"
                tv.backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(
                        context,
                        R.color.cooperate_color_warning
                    )
                )
            }
            9 -> {
                tv.text = "已中止"
                tv.backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(
                        context,
                        R.color.color75829b
                    )
                )
            }
            5 -> {
                tv.text = "已归档"
                tv.backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(
                        context,
                        R.color.color75829b
                    )
                )
            }
            7 -> {
                tv.text = "已作废"
                tv.backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(
                        context,
                        R.color.color75829b
                    )
                )
            }
            else -> {
                // Blank text with a white tint clears the badge left by a recycled row instead of
                // keeping its old label.
                tv.text = ""
                tv.backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(
                        context,
                        R.color.white
                    )
                )
            }

        }
    }
}
