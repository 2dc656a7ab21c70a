/*
 * Renders approval detail rows from a list of (title, value) pairs, where the value is either a
 * plain value shown as text or a nested Pair holding a view type and a payload. getItemViewType
 * reads that nested Pair to pick the row type, onCreateViewHolder maps the type to a layout, and
 * onBindViewHolder fills that layout from the payload. Clicks on project and customer rows open
 * detail screens through a BaseActivity context. Clicks on file rows build an OptionFile and hand
 * it to the callback set through setFileOpenCallback, so file clicks have no effect until that
 * callback is set.
 */
package com.sysator.cicada.cooperate.activity.approval2.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.cooperate.activity.approval2.customerinfo.ApprovalSimpleCustomerInfoActivity
import com.sysator.cicada.cooperate.activity.projectdetail.ProjectDetailActivity
import com.sysator.cicada.cooperate.entity.ContentProjectInfo
import com.sysator.cicada.cooperate.entity.CustomerDetail
import com.sysator.cicada.cooperate.entity.ExpenditureDetail
import com.sysator.cicada.cooperate.entity.OptionFile
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.FileIconUtils

class ApprovalBaseInfoAdapter : AutoRefreshAdapter<CacheViewHolder, Pair<String, Any?>>() {
    /**
     * Stays null until setFileOpenCallback is called; the safe call on invoke then turns file
     * clicks into no-ops.
     */
    private var callBack: ((OptionFile) -> Unit)? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        // TYPE_PROJECT shares the base info layout with TYPE_NORMAL, so both bind the same
        // tvBaseInfoTitle and tvBaseInfoValue views.
        val layoutResId = when (viewType) {
            TYPE_NORMAL -> R.layout.item_coop_approval_base_info
            TYPE_CUSTOMER -> R.layout.item_coop_approval_customer_info
            TYPE_PAY -> R.layout.item_coop_approval_pay_info
            TYPE_FILE -> R.layout.item_coop_approval_file_info
            TYPE_PROJECT -> R.layout.item_coop_approval_base_info
            else -> -1
        }
        val inflater = LayoutInflater.from(parent.context)
        return CacheViewHolder(inflater.inflate(layoutResId, parent, false))
    }

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        // The type is recomputed from the item itself, so it always matches the layout chosen in
        // onCreateViewHolder for this position.
        val viewType = getItemViewType(position)
        val data = get(position)
        when (viewType) {
            TYPE_PROJECT -> {
                holder.containerView.findViewById<TextView>(R.id.tvBaseInfoTitle).text =
                    data.first
                val pair = data.second
                // Only a ContentProjectInfo payload counts; anything else gives null, which blanks
                // the value text and makes the click pass an empty project id.
                val projectInfo = if (pair is Pair<*, *>) {
                    pair.second as? ContentProjectInfo
                } else {
                    null
                }
                holder.containerView.findViewById<TextView>(R.id.tvBaseInfoValue)
                    .text = projectInfo?.projectName
                holder.containerView.findViewById<TextView>(R.id.tvBaseInfoValue)
                    .setTextColor(
                        ResourcesCompat.getColor(
                            holder.itemView.resources,
                            R.color.cooperate_color_fachan_blue,
                            holder.itemView.context.theme
                        )
                    )
                // The listener casts the context to BaseActivity, so a row hosted in any other
                // context throws ClassCastException when clicked.
                holder.containerView.findViewById<TextView>(R.id.tvBaseInfoValue)
                    .singleClick {
                        (holder.itemView.context as BaseActivity).startActivityWithTransition(
                            ProjectDetailActivity.buildIntent(
                                holder.itemView.context,
                                projectInfo?.projectId.orEmpty(),
                                projectInfo?.projectName
                            )
                        )
                    }
            }

            TYPE_NORMAL -> {
                holder.containerView.findViewById<TextView>(R.id.tvBaseInfoTitle).text =
                    data.first
                // A null value shows as empty text; any other value goes through toString, e.g.
                // ("金额", 100) shows "100".
                holder.containerView.findViewById<TextView>(R.id.tvBaseInfoValue).text =
                    data.second?.toString()
                // The colour is set explicitly here, whereas project rows of the same layout are
                // painted blue.
                holder.containerView.findViewById<TextView>(R.id.tvBaseInfoValue).setTextColor(
                    ResourcesCompat.getColor(
                        holder.itemView.resources,
                        R.color.cooperate_color_text_main,
                        holder.itemView.context.theme
                    )
                )
            }

            TYPE_CUSTOMER -> {
                // The title is fixed text, so data.first is ignored for customer rows.
                holder.containerView.findViewById<TextView>(R.id.tvCustomerInfoTitle).text =
                    "客户名称"
                val pair = data.second
                val detail = if (pair is Pair<*, *>) {
                    pair.second
                } else {
                    null
                }
                val customerDetail = detail as? CustomerDetail
                holder.containerView.findViewById<TextView>(R.id.tvCustomerInfoValue).text =
                    customerDetail?.name
                // A new listener replaces the old one on each bind; a missing CustomerDetail
                // leaves a listener that does nothing.
                holder.itemView.singleClick {
                    val context = holder.itemView.context
                    // The bare cast smart-casts context for startActivityWithTransition and throws
                    // if the host is not a BaseActivity.
                    context as BaseActivity
                    val fromContext = holder.itemView.context
                    if (customerDetail != null) {
                        context.startActivityWithTransition(
                            ApprovalSimpleCustomerInfoActivity.buildIntent(
                                fromContext,
                                customerDetail
                            )
                        )
                    }
                }
            }

            TYPE_PAY -> {
                holder.containerView.findViewById<TextView>(R.id.tvPayInfoTitle).text = "支出明细"
                val pair = data.second
                if (pair is Pair<*, *>) {
                    val raw = pair.second
                    // A payload of any other type leaves the detail fields unchanged, so they keep
                    // whatever was bound before.
                    if (raw is ExpenditureDetail) {
                        // INVISIBLE rather than GONE keeps the title's space, so rows with a
                        // hidden title stay aligned with rows that show it.
                        if (raw.showTitle) {
                            holder.containerView.findViewById<TextView>(R.id.tvPayInfoTitle).visibility =
                                View.VISIBLE
                        } else {
                            holder.containerView.findViewById<TextView>(R.id.tvPayInfoTitle).visibility =
                                View.INVISIBLE
                        }
                        holder.containerView.findViewById<TextView>(R.id.tvExpenditureTypeValue).text =
                            raw.expenditureType
                        holder.containerView.findViewById<TextView>(R.id.tvExpenditureAmountValue).text =
                            raw.amount
                        holder.containerView.findViewById<TextView>(R.id.tvExpenditureDescValue).text =
                            raw.remark
                    }
                }

            }

            TYPE_FILE -> {
                holder.containerView.findViewById<TextView>(R.id.tvFileKey).text = "附件"
                val pair = data.second
                if (pair is Pair<*, *>) {
                    val raw = pair.second
                    if (raw is FileBean) {
                        // The same visible or invisible rule as pay rows, keeping file names
                        // aligned under one visible title.
                        holder.containerView.findViewById<TextView>(R.id.tvFileKey).visibility =
                            if (raw.showTitle) View.VISIBLE else View.INVISIBLE
                        holder.containerView.findViewById<ImageView>(R.id.ivFileIcon)
                            .setImageResource(FileIconUtils.getFileIcon(raw))
                        // Name and suffix are joined with nothing between them, so any separator
                        // must already be part of suffix.
                        holder.containerView.findViewById<TextView>(R.id.tvFileName).text =
                            "${raw.name}${raw.suffix}"
                    }
                }
                holder.itemView.singleClick {
                    // The item is read again at click time by adapterPosition rather than captured
                    // at bind, so the click uses the row's current data.
                    val fileBean = get(holder.adapterPosition)
                    val pair = fileBean.second
                    if (pair is Pair<*, *>) {
                        val raw = pair.second
                        if (raw is FileBean) {
                            // The callback fires only for AppCompatActivity hosts; other contexts
                            // swallow the click.
                            if (holder.itemView.context is AppCompatActivity) {
                                callBack?.invoke(
                                    OptionFile(
                                        suffix = raw.suffix,
                                        id = raw.id,
                                        path = raw.path,
                                        name = raw.name
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // A nested Pair carries the view type as its first value; plain values are TYPE_NORMAL
    override fun getItemViewType(position: Int): Int {
        // For ("附件", Pair(TYPE_FILE, fileBean)) this returns 4; for ("备注", "text") it returns
        // TYPE_NORMAL.
        val item = get(position)
        val value = item.second
        return if (value is Pair<*, *>) {
            // The first element must be an Int, or this cast throws ClassCastException.
            value.first as Int
        } else {
            TYPE_NORMAL
        }
    }

    /**
     * Each call replaces the previous callback; only one listener is kept.
     */
    fun setFileOpenCallback(call: (file: OptionFile) -> Unit) {
        callBack = call
    }

    companion object {
        /**
         * These values are the first element of the nested Pairs in the data, and each maps to one
         * layout in onCreateViewHolder.
         */
        const val TYPE_NORMAL = 1
        const val TYPE_CUSTOMER = 2
        const val TYPE_PAY = 3
        const val TYPE_FILE = 4
        const val TYPE_PROJECT = 5
    }

}
