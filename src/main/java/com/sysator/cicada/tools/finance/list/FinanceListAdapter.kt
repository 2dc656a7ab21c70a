/*
 * Binds finance items of five kinds into cards and opens the matching detail screen when a card is
 * tapped. onCreateViewHolder styles each card and installs its click handler once. The handler
 * looks up the bean from the tapped position when the click happens rather than capturing it at
 * creation. onBindViewHolder sets the title from fname() and builds the body in getSourceString,
 * then colours its trailing status label with the colour from getSpanColor. lawFirmId is only
 * forwarded to the stamp and contract detail screens.
 */
package com.sysator.cicada.tools.finance.list

import android.app.Activity
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.getWrappedPosition
import com.sysator.cicada.singleClick
import com.sysator.cicada.R
import com.sysator.cicada.ShadowDrawableHelper
import com.sysator.cicada.tools.finance.contract.detail.ContractDetailActivity
import com.sysator.cicada.tools.finance.invoice.detail.InvoiceDetailActivity
import com.sysator.cicada.tools.finance.pay.detail.PayDetailActivity
import com.sysator.cicada.tools.finance.receipt.detail.ReceiptDetailActivity
import com.sysator.cicada.tools.finance.stamp.detail.StampDetailActivity
import com.sysator.cicada.utils.FormatNumber

class FinanceListAdapter(val lawFirmId: String) : AutoRefreshAdapter<CacheViewHolder, FinanceBean>() {

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        get(position).let { item ->
            holder.containerView.findViewById<TextView>(R.id.txtTitle).text = item.fname()
            // The colour span in the body relies on statusName being the last text in the string
            // built by getSourceString.
            holder.containerView.findViewById<TextView>(R.id.txtBody).text = getSpannedString(holder.itemView.context, item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        return CacheViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_finance_list, parent, false))
                .also { holder ->
                    holder.itemView.background = ShadowDrawableHelper.allRadiusDrawable(parent.context, holder.itemView.background)
                    // Fake bold thickens the title through its Paint without needing a bold
                    // typeface.
                    holder.containerView.findViewById<TextView>(R.id.txtTitle).paint?.isFakeBoldText = true

                    // The position is read at click time, mapped through getWrappedPosition on the
                    // RecyclerView's current adapter, and dropped if outside 0 until itemCount, so
                    // an invalid position opens nothing. The casts assume the parent is a
                    // RecyclerView and its context is an Activity. A bean of any type other than
                    // the five listed is ignored.
                    holder.itemView.singleClick {
                        ((parent as RecyclerView).adapter?.getWrappedPosition(this, holder.adapterPosition))
                                ?.takeIf { it in 0 until itemCount }?.let { get(it) }?.let { bean ->
                                    val context = parent.context as Activity
                                    // request code 1 for every detail screen
                                    when (bean) {
                                        is StampInfo -> context.startActivityForResult(
                                                StampDetailActivity.getIntent(context, bean.id, lawFirmId),
                                                1)
                                        is ContractInfo -> context.startActivityForResult(
                                                ContractDetailActivity.getIntent(context, bean.id, lawFirmId),
                                                1)
                                        is ReceiptInfo -> context.startActivityForResult(
                                                ReceiptDetailActivity.getIntent(context, bean.id),
                                                1)
                                        is InvoiceInfo -> context.startActivityForResult(
                                                InvoiceDetailActivity.getIntent(context, bean.id),
                                                1)
                                        is PayInfo -> context.startActivityForResult(
                                                PayDetailActivity.getIntent(context, bean.id),
                                                1)
                                    }
                                }
                    }
                }
    }

    /**
     * Colours the last statusName.length characters. Example: a 20-character string with a
     * 3-character status gets the span from 17 until 20. For the empty string from an unknown bean
     * type, both ends clamp to 0 and the span is empty.
     */
    private fun getSpannedString(context: Context, financeBean: FinanceBean): CharSequence {
        return SpannableString.valueOf(getSourceString(financeBean)).apply {
            setSpan(ForegroundColorSpan(getSpanColor(context, financeBean)),
                    Math.max(0, length - financeBean.statusName.length),
                    Math.max(0, length),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Each known type gives a label and value, two full-width spaces, then the status label, so
     * the status always ends the string. Any other bean yields an empty string.
     */
    private fun getSourceString(financeBean: FinanceBean): String {
        return when (financeBean) {
            is StampInfo -> {
                // An empty stamp number becomes null, so the Elvis operator below shows 无 in its
                // place.
                val number: String? = financeBean.number.let {
                    if (it.isNotEmpty()) {
                        financeBean.number
                    } else null
                }
                "用章编号：${number ?: "无"}" +
                        "　　" +
                        "状态：${financeBean.statusName}"
            }
            is ContractInfo -> {
                "合同金额：${FormatNumber.addThousandMoneySeparator(financeBean.amount)}" +
                        "　　" +
                        "状态：${financeBean.statusName}"
            }
            is ReceiptInfo -> {
                "收款金额：${FormatNumber.addThousandMoneySeparator(financeBean.amount)}" +
                        "　　" +
                        "状态：${financeBean.statusName}"
            }
            is InvoiceInfo -> {
                "发票金额：${FormatNumber.addThousandMoneySeparator(financeBean.amount)}" +
                        "　　" +
                        "状态：${financeBean.statusName}"
            }
            is PayInfo -> {
                "支付金额：${FormatNumber.addThousandMoneySeparator(financeBean.amount)}" +
                        "　　" +
                        "状态：${financeBean.statusName}"
            }
            else -> ""
        }
    }

    /**
     * statusColor is a colour resource id, so it is resolved against the context into an actual
     * colour int.
     */
    private fun getSpanColor(context: Context, stamp: FinanceBean): Int {
        return ContextCompat.getColor(context, stamp.statusColor)
    }
}
