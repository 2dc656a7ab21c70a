/*
 * Click handler tied to one CacheViewHolder that hides the keyboard for the holder's editValue
 * field, then reads that field's text as a BigDecimal.
 */
package com.sysator.cicada.view.popupwindow

import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.closeInputMethod
import java.math.BigDecimal
import kotlin.text.toBigDecimalOrNull

/**
 * 收起键盘并读取输入框中的数值
 */
internal class CloseInputOnClick(
    private val holder: CacheViewHolder
) :
    (View) -> Unit {

    override fun invoke(it: View) {
        holder.containerView.findViewById<AppCompatEditText>(R.id.editValue)
            .closeInputMethod()

        // Empty or non-numeric text gives null here, so the check below is skipped.
        val decimal =
            holder.containerView.findViewById<AppCompatEditText>(R.id.editValue)
                .text.toString().toBigDecimalOrNull()
        if (decimal != null) {
            // compareTo is used rather than equals, so 0 and 0.00 both count as zero.
            if (decimal.compareTo(BigDecimal.ZERO) == 0) {

            }
        }

    }
}
