package com.sysator.cicada.tools.finance.pay.create

import android.view.View
import android.widget.TextView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.getKeyString
import com.sysator.cicada.openInputMethod
import java.text.DecimalFormat

class ResetAmountAction(private val viewHolder: CacheViewHolder,private val adapter: PayEditAdapter, private val position: Int, private val groupPosition: Int, private val holder: CacheViewHolder, private val decimalFormat: DecimalFormat) : (View) -> Unit {

    override fun invoke(it: View) {
        // Clearing the stored flag at this position keeps it in step with the label and divider,
        // which are reset below, and then openInputMethod is called on the clicked view.
        adapter.isAmountError[position] = false
        viewHolder.containerView.findViewById<TextView>(R.id.txtPayAmountKey).text = getKeyString("金额*", false)
        viewHolder.containerView.findViewById<View>(R.id.divider5).isActivated = false
        it.openInputMethod()
    }
}
