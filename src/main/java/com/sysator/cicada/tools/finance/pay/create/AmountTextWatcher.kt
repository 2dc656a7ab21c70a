package com.sysator.cicada.tools.finance.pay.create

import android.text.Editable
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.utils.FormatNumber
import com.sysator.cicada.view.LastInputEditText

class AmountTextWatcher(private val holder: CacheViewHolder) : TextWatcherAdapter() {

    override fun afterTextChanged(s: Editable?) {
        val string = s.toString()
        // Empty text is left untouched.
        if (string == "") {
            return
        }
        // setText calls afterTextChanged again, so this condition decides whether another rewrite
        // happens on that second pass.
        if (FormatNumber.touzi_ed_values22 != FormatNumber.removeThousandSeparator(string) || string.length != FormatNumber.addComm(string).length) {
            holder.containerView.findViewById<LastInputEditText>(R.id.editPayAmountValue).setText(FormatNumber.addComm(string))
        }
    }
}
