/*
 * Displays ProjectBean rows as cards in a RecyclerView list. onCreateViewHolder styles each
 * inflated row once: bold title, a rounded shadow background, and the star icon's initial glyph
 * and visibility according to showStar. onBindViewHolder then fills each row with its title,
 * description, collaborative tag and priority dot, and, only when showStar is set, the star state.
 * Every view is looked up by id through containerView on each bind.
 */
package com.sysator.cicada.lawcase.list.search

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

/**
 * showStar is fixed at construction and decides both whether the star view starts visible and
 * whether onBindViewHolder touches it at all.
 */
open class ProjectListAdapter(private val showStar: Boolean) : AutoRefreshAdapter<CacheViewHolder, ProjectBean>() {
    private val groupLock by lazy { SwipeLayout.GroupLock() }

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        // data comes from AutoRefreshAdapter, and the cast assumes every entry at a bound position
        // is a ProjectBean.
        val item = data[position] as ProjectBean

        // Fall back to the project number when the name is empty
        holder.containerView.findViewById<TextView>(R.id.txtTitle).apply {
            text = item.name.takeIf { it.isNotEmpty() } ?: item.number
        }

        // An "unknown" category is shown as an empty string
        holder.containerView.findViewById<TextView>(R.id.txtDescription).apply {
            // The text is the scope name, a hyphen, then the category. For example, scope "Civil"
            // with a blanked category gives "Civil-", because the hyphen is always kept.
            text = "${item.projectScopeName}-${item.projectCategoryName.takeIf { it != "\u672a\u77e5" } ?: ""}"
        }

        holder.containerView.findViewById<TextView>(R.id.txtCollaborative).apply {
            visibility = if (item.isCollaborative) View.VISIBLE else View.GONE
        }

        holder.containerView.findViewById<ImageView>(R.id.imgPriority).apply {
            // Priority "0" hides the dot; "1" draws a warning-colored oval and "2" an
            // error-colored oval. Any other value leaves the view visible with no background.
            val isVisible = item.priority != "0"
            visibility = if (isVisible) View.VISIBLE else View.GONE
            // A fresh GradientDrawable is built on every bind, so no two rows share one drawable
            // instance.
            background = when (item.priority) {
                "1" -> {
                    GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        setColor(ContextCompat.getColor(holder.itemView.context, R.color.colorWarning))
                    }
                }
                "2" -> {
                    GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        setColor(ContextCompat.getColor(holder.itemView.context, R.color.colorError))
                    }
                }
                else -> null
            }
        }

        // When showStar is false, the star view keeps the GONE set in onCreateViewHolder, and bind
        // leaves it untouched.
        if (showStar) {
            holder.containerView.findViewById<IconFontTextView>(R.id.iftStarStatus).apply {
                // This replaces the glyph at index 0, the same index onCreateViewHolder set up
                // with icon_todo at size 16.
                replaceIcon(0, holder.itemView.context.getString(if (item.isFavorite) R.string.icon_star else R.string.icon_unstar))
            }

            holder.containerView.findViewById<IconFontTextView>(R.id.iftStarStatus).apply {
                // With showStar on, visibility follows isFavorite and overrides the VISIBLE set at
                // creation.
                visibility = if (item.isFavorite) View.VISIBLE else View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        return CacheViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_project_no_swipe_list_slide, parent, false)).apply {
            containerView.findViewById<TextView>(R.id.txtTitle).apply {
                // Fake bold is set on the paint once per inflated view; it persists across rebinds
                // because bind only changes the text.
                paint?.isFakeBoldText = true
            }
            containerView.findViewById<ConstraintLayout>(R.id.layoutContent).apply {
                // This wraps the layout's existing background with
                // ShadowDrawableHelper.allRadiusDrawable, once per inflated view rather than on
                // every bind.
                background = ShadowDrawableHelper.allRadiusDrawable(parent.context, containerView.findViewById<ConstraintLayout>(R.id.layoutContent).background)
            }

            containerView.findViewById<IconFontTextView>(R.id.iftStarStatus).apply {
                setIcon(0, 16, R.string.icon_todo)
            }

            containerView.findViewById<IconFontTextView>(R.id.iftStarStatus).apply {
                visibility = if (showStar) View.VISIBLE else View.GONE
            }
        }
    }
}
