/*
 * Binds ProjectBean rows into swipeable list items showing a title, a scope and category line, a
 * collaboration tag, a priority dot and star controls. onCreateViewHolder does one-time styling
 * and gives every row the same lazily created GroupLock. onBindViewHolder then fills in
 * per-project state and closes the swipe drawer, because holders are recycled. The showStar
 * constructor flag decides whether the star status icon is shown and updated at all.
 */
package com.sysator.cicada.lawcase.list

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.ShadowDrawableHelper
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.view.SwipeLayout
import com.sysator.cicada.view.iconfont.IconFontTextView

open class ProjectListAdapter(private val showStar: Boolean) : AutoRefreshAdapter<CacheViewHolder, ProjectBean>() {

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        val bean = data[position] as ProjectBean
        // Falls back to the project number when the name is empty.
        holder.containerView.findViewById<TextView>(R.id.txtTitle).text = bean.name.takeIf { it.isNotEmpty() } ?: bean.number
        // A category equal to the fixed placeholder literal becomes an empty string, so the line
        // then ends in the hyphen, for example "Scope-".
        holder.containerView.findViewById<TextView>(R.id.txtDescription).text = "${bean.projectScopeName}-${bean.projectCategoryName.takeIf { it != "未知" } ?: ""}"
        holder.containerView.findViewById<TextView>(R.id.txtCollaborative).visibility = if (bean.isCollaborative) View.VISIBLE else View.GONE
        holder.containerView.findViewById<ImageView>(R.id.imgPriority).run {
            // Priority "0" hides the dot, "1" paints a warning-coloured oval and "2" an
            // error-coloured one. Any other value keeps the dot visible with no background.
            visibility = if (bean.priority != "0") View.VISIBLE else View.GONE
            background = when (bean.priority) {
                "1" -> GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(ContextCompat.getColor(holder.itemView.context, R.color.colorWarning)) }
                "2" -> GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(ContextCompat.getColor(holder.itemView.context, R.color.colorError)) }
                else -> null
            }
        }
        if (showStar) {
            holder.containerView.findViewById<IconFontTextView>(R.id.iftStarStatus).replaceIcon(0,
                    holder.itemView.context.getString(if (bean.isFavorite) R.string.icon_star else R.string.icon_unstar))
            holder.containerView.findViewById<IconFontTextView>(R.id.iftStarStatus).visibility = if (bean.isFavorite) View.VISIBLE else View.GONE
        }
        // The swipe action offers the opposite operation: a favourite project gets the unstar
        // icon, and isActivated mirrors the favourite flag.
        holder.containerView.findViewById<IconFontTextView>(R.id.iftStar).text = if (bean.isFavorite) "\n取消" else "\n关注"
        holder.containerView.findViewById<IconFontTextView>(R.id.iftStar).setIcon(0, 14,
                if (bean.isFavorite) R.string.icon_unstar else R.string.icon_star)
        holder.containerView.findViewById<IconFontTextView>(R.id.iftStar).isActivated = bean.isFavorite
        (holder.itemView as SwipeLayout).closeDrawer()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CacheViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_project_list_slide, parent, false)).apply {
        containerView.findViewById<TextView>(R.id.txtTitle).paint?.isFakeBoldText = true
        containerView.findViewById<ConstraintLayout>(R.id.layoutContent).background = ShadowDrawableHelper
                .allRadiusDrawable(parent.context, containerView.findViewById<ConstraintLayout>(R.id.layoutContent).background)
        // These placeholder icons are replaced during binding; iftStarStatus is only replaced
        // there when showStar is true.
        containerView.findViewById<IconFontTextView>(R.id.iftStar).setIcon(0, 16, R.string.icon_todo)
        containerView.findViewById<IconFontTextView>(R.id.iftStarStatus).setIcon(0, 16, R.string.icon_todo)
        (itemView as SwipeLayout).groupLock = groupLock
        containerView.findViewById<IconFontTextView>(R.id.iftStarStatus).visibility = if (showStar) View.VISIBLE else View.GONE
    }

    /**
     * Created on first access, which is the first onCreateViewHolder, so there is one lock per
     * adapter instance.
     */
    private val groupLock: SwipeLayout.GroupLock by lazy { SwipeLayout.GroupLock() }
}
