/*
 * When an amount field loses focus, parses its text into the matching pay detail's amount, writes
 * the value back through FormatNumber.addThousandSeparator, then redraws header 0.
 */
package com.sysator.cicada.tools.finance.pay.create

import android.view.View
import android.widget.EditText
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.tools.finance.pay.FormatPayDetail
import com.sysator.cicada.utils.FormatNumber
import java.text.DecimalFormat

class AmountFocusChangeListener(private val adapter: PayEditAdapter, private val position: Int, private val groupPosition: Int, private val holder: CacheViewHolder, private val decimalFormat: DecimalFormat) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (!hasFocus) {
            val textView = view as EditText
            val item = adapter.payBean.payDetailList[position] as FormatPayDetail
            // Commas are stripped before parsing, so '1,234.5' parses to 1234.5 and is stored as
            // decimalFormat's output. Empty or non-numeric text makes toBigDecimalOrNull return
            // null, which stores a null amount.
            item.amount = textView.text.toString().replace(",".toRegex(), "").toBigDecimalOrNull()?.let {
                decimalFormat.format(it)
            }
            textView.setText(FormatNumber.addThousandSeparator((adapter.payBean.payDetailList[position] as FormatPayDetail).amount))
            try {
                adapter.changeHeader(0)
            } catch (e: Exception) {
            }
        }
    }
}
