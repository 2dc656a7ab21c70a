/*
 * Shows groups as cards with a bold name and a project count, in one of two layouts chosen by
 * isSearch: a plain card for search results, or a swipe row with edit and delete icons. Every
 * swipe row this adapter creates is given the same SwipeLayout.GroupLock. Styling is done once
 * when a holder is created, while binding fills the text and resets state that reused rows could
 * carry over.
 */
package com.sysator.cicada.lawcase.group.list

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.ShadowDrawableHelper
import com.sysator.cicada.bean.StoredUserSources
import com.sysator.cicada.lawcase.group.select.GroupBean
import com.sysator.cicada.view.SwipeLayout
import com.sysator.cicada.view.iconfont.IconFontTextView

/**
 * <p>
 * 分组列表 <br/>
 */
open class GroupListAdapter(val isSearch: Boolean) : AutoRefreshAdapter<CacheViewHolder, GroupBean>() {
    /**
     * One lock per adapter instance, shared by all of its swipe rows.
     */
    private val groupLock by lazy {
        SwipeLayout.GroupLock()
    }
    /**
     * When false, binding leaves the drawer as it is and skips rechecking the delete icon.
     */
    var isNotDeleat : Boolean = true

    /**
     * For non-search rows, binding also closes the swipe drawer, so a reused row opened for one
     * group is not shown open for another.
     */
    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        val bean = this[position]
        holder.containerView.findViewById<TextView>(R.id.txtTitle).text = bean.name
        // Three ids show as "   3个项目"; a null projectIds list counts as 0.
        holder.containerView.findViewById<IconFontTextView>(R.id.txtDescription).text = "   ${bean.projectIds?.size ?: 0}个项目"
        holder.containerView.findViewById<IconFontTextView>(R.id.txtDescription).setIcon(0, 14, R.string.icon_project)
        // 给首个字符加颜色
        val spannableString = SpannableString.valueOf(holder.containerView.findViewById<IconFontTextView>(R.id.txtDescription).text)
        // Only index 0 is coloured, that is, the first character of the text as it stands after
        // setIcon.
        spannableString.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(holder.itemView.context, R.color.colorAccent)),
                0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        holder.containerView.findViewById<IconFontTextView>(R.id.txtDescription).text = spannableString

        // 如果不是搜索列表显示删除按钮
        if (!isSearch && isNotDeleat) {
            (holder.itemView as SwipeLayout).closeDrawer()
            // The delete permission is checked here as well as at creation, so reused rows follow
            // the current stored user sources.
            holder.containerView.findViewById<IconFontTextView>(R.id.iftDelete).visibility = if(StoredUserSources.hasUserSources("DELETE_LABEL")) View.VISIBLE else View.GONE
        }
    }

    /**
     * The layout follows isSearch, not viewType, so each adapter instance creates only one row
     * style.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        // 如果是搜索列表返回搜索样式
        val holder = if (isSearch) {
            val holder = CacheViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_group_no_swipe_list, parent, false))
            // The card's existing background is replaced with the drawable that
            // ShadowDrawableHelper builds from it.
            holder.containerView.findViewById<CardView>(R.id.layoutContent).background = ShadowDrawableHelper.allRadiusByNoEdgesDrawable(parent.context, holder.containerView.findViewById<CardView>(R.id.layoutContent).background)
            holder.containerView.findViewById<TextView>(R.id.txtTitle).paint?.isFakeBoldText = true  // 设置加粗
            holder
        } else {
            val holder = CacheViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_group_list, parent, false))
            holder.containerView.findViewById<CardView>(R.id.layoutContent).background = ShadowDrawableHelper.allRadiusByNoEdgesDrawable(parent.context, holder.containerView.findViewById<CardView>(R.id.layoutContent).background)
            // The search layout has no delete or edit icons, so only this branch sets them up.
            holder.containerView.findViewById<IconFontTextView>(R.id.iftDelete).visibility = if(StoredUserSources.hasUserSources("DELETE_LABEL")) View.VISIBLE else View.GONE
            holder.containerView.findViewById<IconFontTextView>(R.id.iftDelete).setIcon(0, 16, R.string.icon_delete)
            holder.containerView.findViewById<IconFontTextView>(R.id.iftEdit).setIcon(0, 16, R.string.icon_feedback)
            holder.containerView.findViewById<TextView>(R.id.txtTitle).paint?.isFakeBoldText = true  // 设置加粗
            (holder.itemView as SwipeLayout).setGroupLock(groupLock)
            holder
        }
        return holder
    }

}
