/*
 * Builds the rows of a legal search result list. Each bind parses the item's HTML title and
 * content, tints keyword matches in the error color, colors a status label by its text, and fills
 * four label fields. setKeyword stores the keyword and search type in fields; until it is called,
 * both are empty strings. The bind code reads these fields for highlighting, and the click handler
 * reads them when it opens ContentActivity. A click marks the item read, writes it back through
 * set, and starts the detail screen.
 */
package com.sysator.cicada.tools.bigdata.legal.search

import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.getWrappedPosition
import com.sysator.cicada.R
import com.sysator.cicada.ShadowDrawableHelper
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.bigdata.LegalInfo
import com.sysator.cicada.tools.bigdata.legal.content.ContentActivity
import kotlin.math.max
import kotlin.math.min

class SearchResultAdapter : AutoRefreshAdapter<CacheViewHolder, LegalInfo>() {

    /**
     * Used as a regular expression while binding. A keyword that is not a valid pattern makes
     * toRegex throw, and the catch blocks swallow that, so the text shows without highlighting.
     */
    private var keyword: String = ""
    /**
     * Only the value "1" turns on highlighting of the content text. The value is also passed on to
     * ContentActivity.
     */
    private var searchType: String = ""

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        val item = get(position)
        holder.containerView.findViewById<TextView>(R.id.txtTitle).also {
            val text = Html.fromHtml(item.title)
            val sb = SpannableStringBuilder(text)
            try {
                // Space-separated words are highlighted as alternatives
                val key = keyword.replace(" ", "|")
                // range.last is inclusive, so one is added to get the exclusive end that setSpan
                // expects. For example, a match at indexes 3..5 is spanned from 3 to 6. The max
                // and min calls keep the span inside the builder.
                key.toRegex().findAll(sb).forEach { matchResult ->
                    val color = ContextCompat.getColor(
                        holder.containerView.findViewById<TextView>(R.id.txtContent).context,
                        R.color.colorError
                    )
                    sb.setSpan(
                        ForegroundColorSpan(color),
                        max(matchResult.range.first, 0),
                        min(matchResult.range.last + 1, sb.length),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            it.text = sb
        }
        // isActivated is set on every bind for the title, content and label views, so a recycled
        // row never keeps the previous item's read state.
        holder.containerView.findViewById<TextView>(R.id.txtTitle)
            .also { it.isActivated = item.readState }
        holder.containerView.findViewById<TextView>(R.id.txtContent).also {
            val textContent = Html.fromHtml(item.content)
            val textContentBuilder = SpannableStringBuilder(textContent)
            // Unlike the title, the keyword is used here unchanged. Spaces are matched literally
            // rather than split into alternatives.
            if (searchType == "1") {
                try {
                    keyword.toRegex().findAll(textContentBuilder).forEach { matchResult ->
                        val color = ContextCompat.getColor(
                            holder.containerView.findViewById<TextView>(R.id.txtContent).context,
                            R.color.colorError
                        )
                        textContentBuilder.setSpan(
                            ForegroundColorSpan(color),
                            max(matchResult.range.first, 0),
                            min(matchResult.range.last + 1, textContentBuilder.length),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            it.text = textContentBuilder
        }
        holder.containerView.findViewById<TextView>(R.id.txtContent)
            .also { it.isActivated = item.readState }
        holder.containerView.findViewById<TextView>(R.id.txtEffectLevel)
            .also { it.text = item.effect }
        holder.containerView.findViewById<TextView>(R.id.txtTimeliness).also {
            // Reads the status from position 4 of label, so label needs at least five elements.
            it.text = "|  ${item.label.get(4)}  |"
        }
        holder.containerView.findViewById<TextView>(R.id.txtTimeliness).also {
            // The color is chosen by the exact status text. Any text not listed falls back to
            // middle gray.
            val color = when (item.label.get(4)) {
                "现行有效" -> R.color.colorAccent
                "已被修订" -> R.color.colorRight
                "失效/废止" -> R.color.colorError
                else -> R.color.colorMiddleGray
            }
            it.setTextColor(ContextCompat.getColor(holder.itemView.context, color))
        }
        // Positions 1 to 3 fall back to an empty string when the list is shorter. Position 0 uses
        // firstOrNull, so an empty list passes null, which TextView shows as empty text.
        item.getLabels().also { labels ->
            holder.containerView.findViewById<TextView>(R.id.txtReleaseAuthority)
                .also { it.text = labels.firstOrNull() }
            holder.containerView.findViewById<TextView>(R.id.txtReleaseAuthority)
                .also { it.isActivated = item.readState }
            holder.containerView.findViewById<TextView>(R.id.txtLawNumber)
                .also { it.text = labels.getOrNull(1) ?: "" }
            holder.containerView.findViewById<TextView>(R.id.txtLawNumber)
                .also { it.isActivated = item.readState }
            holder.containerView.findViewById<TextView>(R.id.txtEffectTime)
                .also { it.text = labels.getOrNull(2) ?: "" }
            holder.containerView.findViewById<TextView>(R.id.txtEffectTime)
                .also { it.isActivated = item.readState }
            holder.containerView.findViewById<TextView>(R.id.txtReleaseTime)
                .also { it.text = labels.getOrNull(3) ?: "" }
            holder.containerView.findViewById<TextView>(R.id.txtReleaseTime)
                .also { it.isActivated = item.readState }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_legal_search_result, parent, false)
        val holder = CacheViewHolder(view)
        holder.itemView.background =
            ShadowDrawableHelper.allRadiusDrawable(parent.context, holder.itemView.background)
        // The holder position is mapped through the RecyclerView adapter's getWrappedPosition back
        // to this adapter's index. The click acts only if the result is non-null and inside 0
        // until itemCount, so positions that are stale or out of range are ignored.
        holder.itemView.singleClick {
            (parent as RecyclerView).adapter?.getWrappedPosition(
                this, holder.adapterPosition
            ).takeIf { it != null && it in (0 until itemCount) }?.let {
                get(it).also { info ->
                    info.readState = true
                    set(it, info)
                }.also {
                    // Uses the keyword and searchType current when the row is clicked, not when it
                    // was bound.
                    parent.context.startActivity(
                        ContentActivity.getIntent(
                            parent.context,
                            it.id,
                            searchType,
                            keyword
                        )
                    )
                }
            }
        }
        // Fake bold is set on the title's paint once, at creation. It stays on that paint when the
        // holder is reused.
        holder.containerView.findViewById<TextView>(R.id.txtTitle).also {
            it.paint?.let { paint ->
                paint.isFakeBoldText = true
            }
        }
        return holder
    }

    /**
     * Rows that are already bound keep their old highlighting, because nothing here refreshes
     * them. They only change when they are next rebound.
     */
    fun setKeyword(keyword: String, searchType: String) {
        this.keyword = keyword
        this.searchType = searchType
    }


}
