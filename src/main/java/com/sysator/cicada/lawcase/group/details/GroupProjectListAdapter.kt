/*
 * Binds each ProjectBean to a project row: title, scope-category line, collaborative badge, a
 * colored priority dot and, when the adapter is built with showStar, a star icon.
 * onCreateViewHolder does the setup that is the same for every row once per holder: bold title,
 * shadowed background, first star icon and its visibility. onBindViewHolder fills the parts that
 * depend on the data on every bind.
 */
package com.sysator.cicada.lawcase.group.details

import android.graphics.drawable.Drawable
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
import com.sysator.cicada.view.iconfont.IconFontTextView

class GroupProjectListAdapter(private val showStar: Boolean) : AutoRefreshAdapter<CacheViewHolder, ProjectBean>() {

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        val bean = data[position]
        with(bean) {
            val drawable: Drawable?
            holder.containerView.findViewById<TextView>(R.id.txtTitle).text =
                if (name.isNullOrEmpty()) number else name
            // Joins scope and category with a hyphen. A null category, or one equal to the literal
            // checked here, leaves the part after the hyphen empty, so scope "A" with no category
            // gives "A-".
            holder.containerView.findViewById<TextView>(R.id.txtDescription).text =
                "${projectScopeName}-${if (projectCategoryName == "未知") "" else projectCategoryName ?: ""}"
            holder.containerView.findViewById<TextView>(R.id.txtCollaborative).visibility =
                if (isCollaborative) View.VISIBLE else View.GONE
            holder.containerView.findViewById<ImageView>(R.id.imgPriority).run {
                // Only "0" hides the dot. "1" and "2" get ovals in the warning and error colors,
                // and any other value, null included, stays visible with no background.
                visibility = if (priority != "0") View.VISIBLE else View.GONE
                drawable = when (priority) {
                    "1" -> {
                        GradientDrawable().apply {
                            shape = GradientDrawable.OVAL
                            setColor(
                                ContextCompat.getColor(
                                    holder.itemView.context,
                                    R.color.colorWarning
                                )
                            )
                        }
                    }
                    "2" -> {
                        GradientDrawable().apply {
                            shape = GradientDrawable.OVAL
                            setColor(
                                ContextCompat.getColor(
                                    holder.itemView.context,
                                    R.color.colorError
                                )
                            )
                        }
                    }
                    else -> {
                        null
                    }
                }
                background = drawable
            }
            // The star is updated only for star-enabled adapters. The icon follows isFavorite, but
            // the view is then hidden for non-favorites, so the unstar icon never shows.
            if (showStar) {
                holder.containerView.findViewById<IconFontTextView>(R.id.iftStarStatus).apply {
                    replaceIcon(
                        0, holder.itemView.context.getString(
                            if (isFavorite) {
                                R.string.icon_star
                            } else {
                                R.string.icon_unstar
                            }
                        )
                    )
                }
                holder.containerView.findViewById<IconFontTextView>(R.id.iftStarStatus).apply {
                    visibility = if (isFavorite) View.VISIBLE else View.GONE
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder = CacheViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.item_project_list, parent, false)
    ).apply {
        // The title paint is made bold once per holder rather than on each bind.
        this.containerView.findViewById<TextView>(R.id.txtTitle).paint?.run {
            isFakeBoldText = true
        }
        // Replaces the content layout's background with what
        // ShadowDrawableHelper.allRadiusDrawable builds from the inflated one.
        containerView.findViewById<ConstraintLayout>(R.id.layoutContent).background =
            ShadowDrawableHelper.allRadiusDrawable(
                parent.context,
                containerView.findViewById<ConstraintLayout>(R.id.layoutContent).background
            )
        containerView.findViewById<IconFontTextView>(R.id.iftStarStatus).apply {
            // A placeholder icon until onBindViewHolder replaces it; with showStar false it is
            // hidden and never replaced.
            setIcon(0, 16, R.string.icon_todo)
        }
        containerView.findViewById<IconFontTextView>(R.id.iftStarStatus).apply {
            visibility = if (showStar) View.VISIBLE else View.GONE
        }
    }
}
