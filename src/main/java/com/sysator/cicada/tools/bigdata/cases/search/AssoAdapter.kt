/*
 * Shows search suggestions as a grouped list: each AssoResponse is a group whose name becomes a
 * header and whose words become child rows. The owner sets assoResponses and keyword, then
 * refreshes the list, because binding reads both fields. Child text colours any characters that
 * also appear in keyword.
 */
package com.sysator.cicada.tools.bigdata.cases.search

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.singleClick

class AssoAdapter(context: Context) : GroupedRecyclerViewAdapter(context) {

    /**
     * Every count and binding reads this list, and it is a plain property, so assigning it does
     * not notify the list by itself.
     */
    var assoResponses: ArrayList<AssoResponse> = arrayListOf()

    /**
     * An empty keyword turns highlighting off.
     */
    var keyword: String = ""

    /**
     * Receives the text built on click: the group name, a full-width colon, then the word.
     */
    var callback: ((String) -> Unit)? = null

    override fun getGroupCount(): Int {
        return assoResponses.size
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // A group with null data counts as having zero children.
        return assoResponses[groupPosition].data?.size ?: 0
    }

    override fun hasHeader(groupPosition: Int): Boolean {
        // Footers are off, so a group with null or empty data shows neither a header nor rows.
        return getChildrenCount(groupPosition) != 0
    }

    override fun getHeaderLayout(layoutId: Int): Int {
        return R.layout.header_case_search_asso
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        return false
    }

    override fun getFooterLayout(layoutId: Int): Int {
        return 0
    }

    override fun getChildLayout(layoutId: Int): Int {
        return R.layout.item_case_search_asso
    }

    override fun onViewHolderCreated(viewHolder: CacheViewHolder, viewType: Int) {
        when (viewType) {
            R.layout.abc_cascading_menu_item_layout -> {
                viewHolder.itemView.singleClick {
                    // Group and child are resolved at click time from adapterPosition, so the
                    // listener stays correct after items shift.
                    val group = getGroupPositionForPosition(viewHolder.adapterPosition)
                    val child = getChildPositionForPosition(group, viewHolder.adapterPosition)
                    val assoResponse = assoResponses[group]
                    callback?.invoke(assoResponse.name + "：" + assoResponse.data?.get(child)?.word)
                }
            }
        }
    }

    override fun onBindHeaderViewHolder(viewHolder: CacheViewHolder, groupPosition: Int) {
        val view = viewHolder.itemView as TextView
        view.text = assoResponses[groupPosition].name
    }

    override fun onBindFooterViewHolder(viewHolder: CacheViewHolder, groupPosition: Int) {
    }

    override fun onBindChildViewHolder(viewHolder: CacheViewHolder, groupPosition: Int, childPosition: Int) {
        // A missing word binds as empty text.
        val child = assoResponses[groupPosition].data?.get(childPosition)?.word ?: "";
        val spannableString = SpannableString(child)
        if (keyword.isNotEmpty()) {
            try {
                // Highlight every character of the keyword wherever it occurs
                val regex = keyword.toCharArray().map { it.toString() }.joinToString("|")
                // Each alternative is one character, so keyword "ab" gives "a|b", and on "abc" it
                // matches ranges 0..0 and 1..1. A keyword character with regex meaning can make
                // this throw, and the catch then leaves the text without colour.
                Regex(regex).findAll(spannableString).forEach {
                    // range.last is inclusive, so one is added for setSpan's exclusive end, and
                    // the clamps keep the span inside the string.
                    spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(viewHolder.itemView.context, R.color.colorError)),
                                            Math.max(it.range.first, 0),
                                            Math.min(it.range.last + 1, spannableString.length),
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            } catch (e: Exception) {
            }
        }
        val view = viewHolder.itemView as TextView
        view.text = spannableString;
    }


}
