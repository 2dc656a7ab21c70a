/*
 * Grouped RecyclerView adapter that renders a case's content: each ContentResult in content
 * becomes one group, with its name as the header and each of its values pairs (key, text) as a
 * child row. Before binding, the caller fills content and laws and calls setKeyword; the third
 * element of every keyword is joined into one regex whose matches are painted in the error colour,
 * both in the first header and in body text. The group named "引用法规" pairs each child with the law
 * at the same index and turns its text into a link that opens a dialog showing the law. The group
 * named "基本信息" shows its raw text. A footer follows every group except the last.
 */
package com.sysator.cicada.tools.bigdata.cases.content

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.ArrowKeyMovementMethod
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.fromHtml

import kotlin.math.max
import kotlin.math.min

class ContentAdapter(context: Context) : GroupedRecyclerViewAdapter(context) {
    val content: ArrayList<ContentResult> = arrayListOf()
    val laws: ArrayList<Law> = arrayListOf()
    /**
     * The third element of each triple is used as regex source, so its special characters act as
     * regex syntax. Entries whose second element is "d" highlight only the first header, not body
     * rows.
     */
    var keyword = arrayListOf<Triple<String, String, String>>()

    override fun getGroupCount() = content.size
    override fun getChildrenCount(groupPosition: Int) = content[groupPosition].values.size
    override fun hasHeader(position: Int) = true
    /**
     * With three groups, groups 0 and 1 get a footer and group 2 does not.
     */
    override fun hasFooter(position: Int) = position != groupCount - 1
    override fun getHeaderLayout(position: Int) = R.layout.header_case_content
    override fun getChildLayout(position: Int) = R.layout.item_case_content
    override fun getFooterLayout(position: Int) = R.layout.footer_legal_content

    override fun onViewHolderCreated(viewHolder: CacheViewHolder, viewType: Int) {
        // Nothing to do here.
    }

    override fun onBindHeaderViewHolder(holder: CacheViewHolder, position: Int) {
        val txtPart = holder.itemView as TextView
        val first = position == 0
        // Only the first header is treated as the title; later headers get a "|  " prefix as a
        // section marker.
        val string = SpannableString(if (first) content[position].name else "|  ${content[position].name}")

        if (first) {
            // With keyword thirds "合同" and "借款", the pattern becomes "合同|借款" and every occurrence
            // of either is highlighted.
            val result = keyword.joinToString(separator = "|") { it.third }.toRegex().findAll(string)

            result.forEach { ret ->
                val start = max(ret.range.first, 0)
                // range.last is inclusive, so adding 1 gives the exclusive span end; a match at
                // 3..4 is coloured from 3 to 5.
                val end = min(ret.range.last + 1, string.length)
                string.setSpan(ForegroundColorSpan(ContextCompat.getColor(txtPart.context, R.color.colorError)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        txtPart.text = string
        // Title styling is centred, bold, 16sp and dark grey; section headers are 14sp, vertically
        // centred and in the accent colour.
        txtPart.textSize = if (first) 16F else 14F
        txtPart.gravity = if (first) Gravity.CENTER else Gravity.CENTER_VERTICAL
        txtPart.paint?.isFakeBoldText = first
        txtPart.setTextColor(ContextCompat.getColor(txtPart.context, if (first) R.color.colorDarkGray else R.color.colorAccent))
        txtPart.setTextIsSelectable(true)
    }

    override fun onBindFooterViewHolder(holder: CacheViewHolder, position: Int) {}

    override fun onBindChildViewHolder(holder: CacheViewHolder, groupPosition: Int, childPosition: Int) {
        // Set the header and content.
        val values = content[groupPosition].values[childPosition]

        // An empty key hides the key label, so the row shows only its value.
        if (values.first.isNotEmpty()) {
            holder.containerView.findViewById<TextView>(R.id.txtKey).text = values.first
            holder.containerView.findViewById<TextView>(R.id.txtKey).visibility = View.VISIBLE
        } else {
            holder.containerView.findViewById<TextView>(R.id.txtKey).visibility = View.GONE
        }
        holder.containerView.findViewById<TextView>(R.id.txtKey).setTextIsSelectable(true)
        holder.containerView.findViewById<TextView>(R.id.txtKey).movementMethod = ArrowKeyMovementMethod.getInstance()

        // laws is indexed by childPosition, so it must hold one entry per child of this group, in
        // the same order.
        if (content[groupPosition].name == "引用法规") {
            val text = fromHtml(values.second)
            val string = SpannableString(text)
            // matches checks the whole string, so only a law text that is nothing but an article
            // heading such as "第一百条" is greyed out instead of being linked.
            val pattern = """(第[\u4e00-\u9fa5\u767e\u5343零]{1,10}条)""".toRegex()
            val middle = laws[childPosition].text

            // Null or empty law text has nothing to show in a dialog, so the row is greyed out as
            // well.
            if (middle != null && middle.isNotEmpty()) {
                // Filter #1, filter the item which is the format like: '第一百条'.
                if (pattern.matches(middle)) {
                    string.setSpan(ForegroundColorSpan(ContextCompat.getColor(holder.itemView.context, R.color.colorLightGray)), 0, string.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                } else {
                    // If there are <br/> in the text, change it to line break.
                    var content = middle.replace("<br/>", "\n")
                    // Only one trailing line break is dropped, so the dialog text does not end in
                    // a blank line.
                    if (content.endsWith("\n")) {
                        content = content.substring(0, content.length - 1)
                    }

                    // The whole value becomes one clickable span, and it captures this row's law
                    // text at bind time.
                    string.setSpan(object : ClickableSpan() {
                        override fun onClick(p0: View) {
                            val dialogView = LayoutInflater.from(p0.context).inflate(R.layout.dialog_case_content_law, null, false)
                            with(dialogView.findViewById<TextView>(R.id.txtMessage)) {
                                this.text = content
                                this.movementMethod = ScrollingMovementMethod.getInstance()
                            }
                            val dialog = AlertDialog.Builder(holder.itemView.context, R.style.Dialog_Global).setView(dialogView).create()
                            // The dialog's accept button is its only close action set here; it
                            // dismisses the dialog.
                            dialogView.findViewById<View>(R.id.btnAccept).setOnClickListener { dialog.dismiss() }
                            dialog.show()
                        }

                        // Setting only the colour without calling super skips ClickableSpan's
                        // default underline and link colour.
                        override fun updateDrawState(ds: TextPaint) {
                            ds.color = ContextCompat.getColor(holder.itemView.context, R.color.colorAccent)
                        }
                    }, 0, string.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                    // A ClickableSpan receives taps only when the TextView uses
                    // LinkMovementMethod.
                    holder.containerView.findViewById<TextView>(R.id.txtValue).movementMethod = LinkMovementMethod.getInstance()
                }
            } else {
                string.setSpan(ForegroundColorSpan(ContextCompat.getColor(holder.itemView.context, R.color.colorLightGray)), 0, string.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            holder.containerView.findViewById<TextView>(R.id.txtValue).text = string
        } else if (content[groupPosition].name != "基本信息") {
            val txtValue = holder.containerView.findViewById<TextView>(R.id.txtValue)
            val text = fromHtml(values.second)
            val string = SpannableString(text)
            // Keywords with type "d" are left out of body highlighting, so they colour only the
            // title.
            val newKeyword = keyword.filter { it.second != "d" }
            val result = newKeyword.joinToString(separator = "|") { it.third }.toRegex().findAll(string)

            result.forEach { ret ->
                val start = max(ret.range.first, 0)
                val end = min(ret.range.last + 1, string.length)
                string.setSpan(ForegroundColorSpan(ContextCompat.getColor(holder.containerView.findViewById<TextView>(R.id.txtValue).context, R.color.colorError)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            txtValue.text = string
            holder.containerView.findViewById<TextView>(R.id.txtValue).setTextIsSelectable(true)
        } else {
            // Basic-info values are shown as plain text, without HTML parsing or keyword
            // highlighting.
            holder.containerView.findViewById<TextView>(R.id.txtValue).text = values.second
            holder.containerView.findViewById<TextView>(R.id.txtValue).setTextIsSelectable(true)
        }
    }

    /**
     * Set the keyword for the search result highlight.
     */
    fun setKeyword(keyword: List<Triple<String, String, String>>) {
        // The same list is refilled in place, and nothing is notified here, so new highlights
        // appear only when rows are bound again.
        this.keyword.clear()
        this.keyword.addAll(keyword)
    }
}
