/*
 * Binds each CaseInfo search hit to a result card showing a type badge, keyword-highlighted title
 * and content, a metadata line, tags, summary, chief judge and a related-document link. The
 * adapter's keyword list is state shared by binding and clicking: binding turns it into highlight
 * spans, and the card click passes it on to ContentActivity. Click handlers are attached once per
 * holder in onCreateViewHolder and resolve the current item at click time. setKeyword only
 * replaces the list, so new highlights appear only when rows are bound again.
 */
package com.sysator.cicada.tools.bigdata.cases.search

import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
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
import com.sysator.cicada.tools.bigdata.CaseInfo
import com.sysator.cicada.tools.bigdata.cases.content.ContentActivity
import com.sysator.cicada.tools.bigdata.cases.document.RelatedDocActivity
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.TagLayout.TagAdapter
import com.sysator.cicada.view.TagLayout.TagLayout
import kotlin.math.max
import kotlin.math.min

class SearchResultAdapter: AutoRefreshAdapter<CacheViewHolder, CaseInfo>() {

    /**
     * For each triple, the third element is a regex alternative to highlight, and a second element
     * of "d" leaves it out of content highlighting. The first element is not read here.
     */
    private val keyword = arrayListOf<Triple<String, String, String>>()

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        val search = get(position)
        // Only type codes "10", "9" and "7" get a bracketed label. Any other code sets empty text,
        // so the badge stays in the layout but shows nothing.
        holder.containerView.findViewById<TextView>(R.id.txtDocumentTypeName).text =
            when (search.type) {
                "10" -> "| 指导性案例 |"
                "9" -> "| 检查案例 |"
                "7" -> "| 公报案例 |"
                else -> ""
            }
        // Uses the same three codes as the label above, so the two `when` blocks must change
        // together. Any unknown code falls back to light gray.
        holder.containerView.findViewById<TextView>(R.id.txtDocumentTypeName).setTextColor(
            ContextCompat.getColor(
                holder.itemView.context,
                when (search.type) {
                    "10" -> R.color.colorAccent
                    "9" -> R.color.colorRight
                    "7" -> R.color.colorWarning
                    else -> R.color.colorLightGray
                }
            )
        )
        holder.containerView.findViewById<TextView>(R.id.txtLength).text = "${search.length}字"

        // Highlight every keyword match in the title
        holder.containerView.findViewById<TextView>(R.id.txtTitle).apply {
            // The HTML is parsed first, so match ranges index the visible text rather than the
            // markup. For keywords with third elements "A" and "B", the regex is "A|B". A match
            // covering 3..4 gets a span from 3 to 5, because range.last is inclusive and setSpan's
            // end is exclusive.
            this.text = SpannableStringBuilder(Html.fromHtml(search.title)).also {
                keyword.joinToString("|") { it.third }.toRegex().findAll(it).forEach { f ->
                    it.setSpan(
                        ForegroundColorSpan(
                            ContextCompat.getColor(
                                holder.containerView.findViewById<TextView>(R.id.txtContent).context,
                                R.color.colorError
                            )
                        ),
                        max(f.range.first, 0),
                        min(f.range.last + 1, it.length),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
            // Takes the activated state from readState, which the card click sets to true before
            // opening the case.
            isActivated = search.readState
        }

        // Joins the label parts, address, number and date, separated by runs of spaces. In the
        // date, 年 and 月 become dots and 日 is dropped, so "Y年M月D日" shows as "Y.M.D".
        holder.containerView.findViewById<TextView>(R.id.txtCaseType).text =
            "${search.label.firstOrNull()}" +
                    "${search.label[1]}    ${search.label[2]}    ${search.address}" +
                    "    ${search.number}    ${search.date.replace("[年月]".toRegex(), ".")
                    .replace("日", "")}"

        // Highlight keyword matches in the content, skipping keywords of type "d"
        holder.containerView.findViewById<TextView>(R.id.txtContent).apply {
            this.text = SpannableStringBuilder(Html.fromHtml(search.content)).also {
                // Drops keywords whose second element is "d" before building the alternation, so
                // those terms are highlighted in the title but not in the content.
                keyword.filter { it.second != "d" }.joinToString("|") { it.third }.toRegex().findAll(it)
                    .forEach { f ->
                        it.setSpan(
                            ForegroundColorSpan(
                                ContextCompat.getColor(
                                    this.context, R.color.colorError
                                )
                            ),
                            max(f.range.first, 0),
                            min(f.range.last + 1, it.length),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
            }
            isActivated = search.readState
        }

        // Each bind installs a fresh TagAdapter that reads the item's tags once, when it is
        // created.
        holder.containerView.findViewById<TagLayout>(R.id.tagLayout).setAdapter(object : TagAdapter() {

            val tags = search.getTags()

            override fun getCount(): Int = tags.size

            // Builds every tag view in code, with its margins and padding given in dp and
            // converted to pixels through WindowUtils.
            override fun getView(position: Int, parent: ViewGroup): View {
                return TextView(parent.context).also {
                    it.layoutParams = ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        marginEnd = WindowUtils.dip2Px(10F)
                        bottomMargin = WindowUtils.dip2Px(9.3F)
                    }
                    it.text = tags[position]
                    it.textSize = 10.7F
                    it.setTextColor(
                        ContextCompat.getColor(parent.context, R.color.colorMiddleGray)
                    )
                    it.setPadding(
                        WindowUtils.dip2Px(14F),
                        WindowUtils.dip2Px(9F),
                        WindowUtils.dip2Px(14F),
                        WindowUtils.dip2Px(9F)
                    )
                    it.background = ContextCompat.getDrawable(parent.context, R.drawable.shape_tag_bg)
                }
            }
        })

        holder.containerView.findViewById<TextView>(R.id.txtSummary).text = search.summary

        holder.containerView.findViewById<TextView>(R.id.txtChiefJudge)
            .visibility = if (search.presname.isNotEmpty()) View.VISIBLE else View.GONE
        // The text is written only when the judge name is non-empty. A recycled holder keeps its
        // old text in that case, but the view is hidden.
        if (holder.containerView.findViewById<TextView>(R.id.txtChiefJudge).visibility == View.VISIBLE) {
            holder.containerView.findViewById<TextView>(R.id.txtChiefJudge)
                .text = "审判长：${search.presname}"
        }

        holder.containerView.findViewById<TextView>(R.id.txtRelativeDocument)
            .visibility = if (search.existRelatedDoc()) View.VISIBLE else View.GONE
    }

    /**
     * Listeners are attached here once per holder, not in onBindViewHolder. They look up the item
     * through holder.adapterPosition when clicked, so they never hold a stale item.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        val holder = CacheViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_case_search_result, parent, false)
        )
        holder.itemView.background =
            ShadowDrawableHelper.allRadiusDrawable(parent.context, holder.itemView.background)
        // Maps the holder position through the RecyclerView's current adapter with
        // getWrappedPosition. If that adapter is null or returns null, the click does nothing.
        holder.itemView.singleClick {
            (parent as RecyclerView).adapter?.getWrappedPosition((
                    this as AutoRefreshAdapter<CacheViewHolder, CaseInfo>
                    ), holder.adapterPosition)
                ?.let {
                    // Rejects any mapped index outside 0 until itemCount, so get is only called
                    // with a valid index.
                    if (it in 0 until itemCount) {
                        it
                    } else {
                        null
                    }
                }?.let { index ->
                    get(index).also {
                        // Marks the case as read and stores it back with set before starting
                        // ContentActivity, which receives this adapter's keyword list.
                        it.readState = true
                        set(index, it)
                        parent.context.startActivity(
                            ContentActivity.getIntent(
                                parent.context,
                                it.id,
                                it.uuid,
                                keyword
                            )
                        )
                    }
                }
        }
        // Fake bold is set once on the paint here, not at every bind.
        holder.containerView.findViewById<TextView>(R.id.txtTitle).paint?.isFakeBoldText = true

        // Resolves and checks the position the same way as the card click. It opens related
        // documents by uuid only and leaves readState unchanged.
        holder.containerView.findViewById<TextView>(R.id.txtRelativeDocument).singleClick {
            (parent as RecyclerView).adapter?.getWrappedPosition((
                    this as AutoRefreshAdapter<CacheViewHolder, CaseInfo>
                    ), holder.adapterPosition)
                ?.let {
                    if (it in 0 until itemCount) {
                        it
                    } else {
                        null
                    }
                }?.let {
                    get(it).also {
                        parent.context.startActivity(
                            RelatedDocActivity.getIntent(parent.context, it.uuid)
                        )
                    }
                }
        }
        return holder
    }

    /**
     * Replaces the whole keyword list. Nothing here rebinds visible rows, so callers must refresh
     * the list for the new highlights to show.
     */
    fun setKeyword(keyword: List<Triple<String, String, String>>) {
        this.keyword.clear()
        this.keyword.addAll(keyword)
    }
}
