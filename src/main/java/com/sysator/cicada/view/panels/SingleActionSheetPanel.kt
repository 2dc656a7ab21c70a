/*
 * Shows a labelled row that opens a single-choice bottom sheet for the entries in `data`. It marks
 * the entry at `position[0]` as selected and passes the chosen entry's first component to a
 * callback. Tapping the key asks `onOpenSheet` for that callback, and the same call hands it the
 * live `data` list and `position` array so it can fill them first. When the last entry is a custom
 * `Rate`, it leaves the list and becomes an editable footer. Submitting the footer writes a new
 * custom `Rate` back into that last slot.
 */
package com.sysator.cicada.view.panels

import android.content.Context
import android.os.Build
import android.text.InputFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.HeaderAndFooterWrapper
import com.sysator.cicada.R
import com.sysator.cicada.closeInputMethodAndClearFocus
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.project.more.RegexFilter
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.calculator.loaninterest.Rate
import com.sysator.cicada.view.popupwindow.SingleChoiceBottomSheet
import kotlinx.android.synthetic.main.footer_bs_edit_text.view.*
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class SingleActionSheetPanel @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RightAllowPanel(context, attrs, defStyleAttr) {

    /**
     * Entries as (value, label) pairs. It is shared by reference with `onOpenSheet`, so whatever
     * the callback puts here is what the sheet lists.
     */
    private val data = ArrayList<Pair<Any, String>>()
    /**
     * A one-element array, so the callback can set the selected index in place.
     */
    private val position = intArrayOf(0)

    @JvmField var onOpenSheet: ((ArrayList<Pair<Any, String>>, IntArray) -> ((Any) -> Unit))? = null
    fun setOnOpenSheet(l: ((ArrayList<Pair<Any, String>>, IntArray) -> ((Any) -> Unit))?) { onOpenSheet = l }

    init {
        // The callback runs before the sheet is built. It can fill `data` and `position`, and its
        // return value handles the chosen value.
        txtKey.singleClick { openActionSheet(onOpenSheet?.invoke(data, position)) }
    }

    private fun openActionSheet(action: ((Any) -> Unit)?) {
        val sheet = SingleChoiceBottomSheet()
        // Reads the last entry, so `data` must hold at least one entry by the time the sheet
        // opens.
        val rate = data[data.size - 1]
        var editValue: AppCompatEditText? = null
        // Set once the sheet is being dismissed. Until then, on Android Q and above, losing focus
        // reopens the keyboard instead of closing it.
        var dismiss = false
        // A custom rate as last entry is shown as an editable footer instead of a list item
        if (rate.first is Rate && (rate.first as Rate).custom) {
            sheet.setAdapterWrapper(object : SingleChoiceBottomSheet.AdapterWrapper {
                override fun wrap(adapter: RecyclerView.Adapter<CacheViewHolder>): RecyclerView.Adapter<CacheViewHolder> {
                    val headerAndFooterWrapper = HeaderAndFooterWrapper<CacheViewHolder>()
                    headerAndFooterWrapper.setClient(adapter)
                    val footerView = LayoutInflater.from(context).inflate(R.layout.footer_bs_edit_text, this@SingleActionSheetPanel, false)
                    footerView.txtSubmit.text = "确认"
                    footerView.txtKey.text = "自定义利率"
                    // The footer shows as selected only when the stored position points at the
                    // last slot, the custom rate.
                    footerView.txtKey.isActivated = position[0] == data.size - 1
                    footerView.txtPercentage.isActivated = position[0] == data.size - 1
                    editValue = footerView.editValue.also {
                        // Accepts 100 with an optional point and up to six zeros, or at most two
                        // integer digits with up to six decimals.
                        val regex = "(100(\\.[0]{0,6}?)?)|([\\d]{0,2}?(\\.[\\d]{0,6}?)?)".toRegex()
                        it.filters = arrayOf<InputFilter>(RegexFilter(regex, 10))
                        it.setText((rate.first as? Rate)?.rate)
                        it.singleClick { _ -> it.openInputMethod() }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                            // Losing focus reopens the keyboard until `dismiss` is set. Gaining
                            // focus moves the caret to the end of the text.
                            it.onFocusChangeListener = View.OnFocusChangeListener { focusView, hasFocus ->
                                if (!hasFocus) {
                                    if (!dismiss) {
                                        it.openInputMethod()
                                    } else it.closeInputMethodAndClearFocus()
                                } else (focusView as EditText)
                                        .also { editText ->
                                            editText.setSelection(editText.text.length)
                                        }
                            }
                    }
                    footerView.txtSubmit.singleClick {
                        // Empty, non-numeric or zero input returns early, which leaves the sheet
                        // open.
                        val editValueText = footerView.editValue.text.toString().toBigDecimalOrNull()?.takeIf { value -> value.compareTo(BigDecimal.ZERO) != 0 } ?: return@singleClick
                        dismiss = true
                        footerView.editValue.closeInputMethodAndClearFocus()
                        sheet.dismiss()
                        // Formats with at most six decimals and no trailing zeros: "3.50" becomes
                        // "3.5". `Locale.ROOT` keeps the decimal separator a point.
                        Rate("自定义利率", DecimalFormat("0.######", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(editValueText), custom = true).apply {
                            // Overwrites the last slot, so the next opening prefills the footer
                            // with this rate.
                            data[data.size - 1] = Pair(this, toString())
                            action?.invoke(this)
                        }
                    }
                    headerAndFooterWrapper.addFooter(R.layout.footer_bs_edit_text, CacheViewHolder(footerView))
                    return headerAndFooterWrapper
                }

                override fun positionOffset() = 0
            })
        }
        sheet.setTitle(txtKey.text.toString())
        sheet.setSelectedPosition(position[0])
        // Covers dismissals other than a submit or item click, so the focus listener then closes
        // the keyboard.
        sheet.setOnDismissListener { dismiss = true }
        sheet.setOnItemClickListener {
            dismiss = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                editValue?.closeInputMethodAndClearFocus()
            sheet.dismiss()
            // Item positions match `data` indices because any custom entry sits last and is left
            // out of the list.
            action?.invoke(data[it].first)
        }
        // The custom entry is shown by the footer, so only the entries before it go to the list.
        if ((rate.first is Rate) && (rate.first as Rate).custom) {
            sheet.adapter.refresh(data.subList(0, data.size - 1), null)
        } else {
            sheet.adapter.refresh(data, null)
        }
        (context as? FragmentActivity)?.supportFragmentManager?.takeUnless(FragmentManager::isStateSaved)?.let { sheet.show(it, null) }
    }

}
