/*
 * Binds project entries to a list of rounded, shadowed cards, each showing a title, a
 * scope-and-category line, a collaboration tag and a priority dot. Rows are taken from the
 * adapter's data list by position. Child views are looked up by id on every bind rather than kept
 * in fields.
 */
package com.sysator.cicada.lawcase.search

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.ShadowDrawableHelper
import com.sysator.cicada.bean.ProjectBean

open class ProjectAdapter : AutoRefreshAdapter<CacheViewHolder, ProjectBean>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_project_list, parent, false)
        val cacheViewHolder = CacheViewHolder(view)

        // The title is made bold once when the holder is created, so binding only has to set its
        // text.
        cacheViewHolder.itemView.findViewById<TextView>(R.id.txtTitle)?.paint?.isFakeBoldText = true

        val itemView = cacheViewHolder.itemView
        // Wraps the inflated layout's existing background with the rounded shadow helper.
        itemView.background = ShadowDrawableHelper.allRadiusDrawable(parent.context, itemView.background)
        return cacheViewHolder
    }

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        val bean = data[position]

        // Falls back to the project number when the name is empty.
        holder.containerView.findViewById<TextView>(R.id.txtTitle).text = bean.name.takeIf { it.isNotEmpty() }
            ?: bean.number

        val sb = StringBuilder()
        sb.append(bean.projectScopeName)
        // Example: scope "A" with category "B" gives "A-B", category "未知" gives "A-", and a null
        // or empty category gives just "A".
        val type = bean.projectCategoryName
        if (type?.isNotEmpty() == true) {
            sb.append("-").append(type.takeIf { it != "未知" } ?: "")
        }
        holder.containerView.findViewById<TextView>(R.id.txtDescription).text = sb.toString()

        holder.containerView.findViewById<TextView>(R.id.txtCollaborative).visibility =
            if (bean.isCollaborative) View.VISIBLE else View.GONE

        val priorityImg = holder.containerView.findViewById<ImageView>(R.id.imgPriority).also {
            // The dot is hidden only for priority "0"; any other value, null included, shows it.
            it.visibility = if (bean.priority != "0") View.VISIBLE else View.GONE
        }

        // Only "1" and "2" get a coloured oval; another visible value such as "3" leaves the image
        // shown with no background.
        priorityImg.background = when (bean.priority) {
            "1" -> GradientDrawable().apply {
                this.shape = GradientDrawable.OVAL
                setColor(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        R.color.colorWarning
                    )
                )
            }
            "2" -> GradientDrawable().apply {
                this.shape = GradientDrawable.OVAL
                setColor(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        R.color.colorError
                    )
                )
            }
            else -> null
        }
    }
}
