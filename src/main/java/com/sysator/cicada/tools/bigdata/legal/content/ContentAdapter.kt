/*
 * Lays out a regulation's detail screen as grouped rows: group 0 has only a header with the title,
 * group 1 lists the basic-info lines, an optional interpretation group follows, and the last group
 * holds the body text. The group count depends on contentResponse, which must be assigned before
 * the list is drawn; until then there are no groups. Child view types equal the group position, so
 * onViewHolderCreated can pick single- or multi-line mode per group. Keyword matches are coloured
 * with the error colour, always in the title and in body and interpretation text only when
 * searchType is "1".
 */
package com.sysator.cicada.tools.bigdata.legal.content

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.ArrowKeyMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.fromHtml
import com.sysator.cicada.utils.WindowUtils

class ContentAdapter(context: Context, private val searchType: String, private val keyword: String) : GroupedRecyclerViewAdapter(context) {

    // 法规详情
    lateinit var contentResponse: ContentResponse

    // 是否含有法规解读，是则应显示法规解读一栏
    override fun getGroupCount(): Int = when {
        ::contentResponse.isInitialized -> if (contentResponse.description.isEmpty()) 3 else 4
        else -> 0
    }

    /**
     * Branch order matters: with three groups, group 2 is both groupCount - 1 and 2, and the first
     * branch wins, so it becomes the body. With four groups, group 2 is the interpretation and
     * group 3 is the body. Group 0 has no children.
     */
    override fun getChildrenCount(groupPosition: Int): Int = when (groupPosition) {
        // 由于法规内容可能不分章节，所有Children数量为1，否则与Contents数量对应
        groupCount - 1 -> if (contentResponse.directory.isEmpty()) 1 else contentResponse.body.size
        // 基本信息的Children数量，与每项信息数量对应
        1 -> contentResponse.attribute.attributeArr.size
        2 -> contentResponse.description.size
        else -> 0
    }

    override fun hasHeader(groupPosition: Int): Boolean = true
    override fun hasFooter(groupPosition: Int): Boolean = true

    override fun getHeaderLayout(viewType: Int): Int = R.layout.header_legal_content
    override fun getFooterLayout(viewType: Int): Int = R.layout.footer_legal_content
    override fun getChildLayout(viewType: Int): Int = R.layout.item_legal_content

    override fun getChildViewType(groupPosition: Int, childPosition: Int): Int = groupPosition

    override fun onViewHolderCreated(holder: CacheViewHolder, viewType: Int) {
        if (holder.itemView is TextView) {
            (holder.itemView as TextView).isLongClickable = true
            (holder.itemView as TextView).setTextIsSelectable(true)
            (holder.itemView as TextView).movementMethod = ArrowKeyMovementMethod.getInstance()
        }
        // Same branch order as getChildrenCount: in the three-group case, viewType 2 hits the body
        // branch first. Body and interpretation rows get multi-line text, while basic-info rows
        // stay single-line.
        when (viewType) {
            groupCount - 1 -> (holder.itemView as TextView).isSingleLine = false
            1 -> (holder.itemView as TextView).setSingleLine()
            2 -> (holder.itemView as TextView).isSingleLine = false
            else -> {

            }
        }
    }

    override fun onBindHeaderViewHolder(holder: CacheViewHolder, groupPosition: Int) {
        // Group 0's header is the centred title; every other header is a bold, accent-coloured
        // section label.
        if (groupPosition != 0) {
            (holder.itemView as TextView).apply {
                setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent))
                textSize = 14f
                gravity = Gravity.CENTER_VERTICAL
                isSingleLine = true
                ellipsize = TextUtils.TruncateAt.END
                paint?.isFakeBoldText = true
                // Group 2 only reaches the else label when four groups exist, because with three
                // groups it equals groupCount - 1.
                text = "| ${when (groupPosition) {
                    1 -> "基本信息"
                    groupCount - 1 -> "法规正文"
                    else -> "法规详情"
                }}"
            }
        } else {
            (holder.itemView as TextView).apply {
                setTextColor(ContextCompat.getColor(mContext, R.color.colorDarkGray))
                textSize = 16f
                gravity = Gravity.CENTER
                isSingleLine = false
                paint?.isFakeBoldText = true
                val spanStr = SpannableString(contentResponse.attribute.title ?: "")
                // Regex.escape makes the keyword match literally. range.last + 1 turns the
                // inclusive match range into the exclusive end that setSpan expects; for example,
                // a two-character match at 3 has range 3..4 and gets a span from 3 to 5.
                val regex = Regex(Regex.escape(keyword))
                val matchResults = regex.findAll(spanStr)
                for (matchResult in matchResults) {
                    spanStr.setSpan(ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.colorError)),
                            Math.max(matchResult.range.first, 0),
                            Math.min(matchResult.range.last + 1, spanStr.length), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                text = spanStr
            }
        }
    }

    override fun onBindFooterViewHolder(holder: CacheViewHolder, groupPosition: Int) {
        // The title group gets a shorter spacer: 0.25 × 40 = 10, against 0.70 × 40 = 28 for the
        // others, passed to WindowUtils.dip2Px.
        holder.itemView.layoutParams.height = if (groupPosition == 0) {
            WindowUtils.dip2Px(.25f * 40)
        } else {
            WindowUtils.dip2Px(.70f * 40)
        }
    }

    override fun onBindChildViewHolder(holder: CacheViewHolder, groupPosition: Int, childPosition: Int) {
        (holder.itemView as TextView).apply {
            when (groupPosition) {
                1 -> text = SpannableString(contentResponse.attribute.attributeArr[childPosition])
                groupCount - 1 -> {
                    // Without a directory, the body is a single child showing segment.content in
                    // full; otherwise each child shows the HTML of the matching body entry.
                    val contentStr = if (contentResponse.directory.isEmpty()) {
                        SpannableString(fromHtml(contentResponse.segment.content))
                    } else {
                        SpannableString(fromHtml(contentResponse.body[childPosition].text))
                    }
                    // Body text is highlighted only for search type "1".
                    if (searchType == "1") {
                        val matchResultsContent = Regex(Regex.escape(keyword)).findAll(contentStr)
                        for (matchResult in matchResultsContent) {
                            contentStr.setSpan(ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.colorError)),
                                    Math.max(matchResult.range.first, 0),
                                    Math.min(matchResult.range.last + 1, contentStr.length), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    }
                    text = contentStr
                }
                2 -> {
                    // 关键词高亮
                    val resStr = SpannableString(fromHtml(contentResponse.description[childPosition].content))
                    if (searchType == "1") {
                        val matchResults = Regex(Regex.escape(keyword)).findAll(resStr)
                        for (matchResult in matchResults) {
                            resStr.setSpan(ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.colorError)),
                                    Math.max(matchResult.range.first, 0),
                                    Math.min(matchResult.range.last + 1, resStr.length), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    }
                    text = resStr
                }
                else -> {

                }
            }
        }
    }
}
