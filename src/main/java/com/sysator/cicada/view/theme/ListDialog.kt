/*
 * Shows a single-choice list in an AlertDialog, where each row draws a checked or unchecked round
 * icon and can take its own text color. The setters fill in the builder and return the same
 * instance so calls can be chained. The first call to show creates the dialog, and later calls
 * reuse it. setItemChecked works on that created dialog's list view, so it only has an effect
 * after show has run. Text colors are read each time a row is drawn.
 */
package com.sysator.cicada.view.theme

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.sysator.cicada.R
import com.sysator.cicada.view.iconfont.CheckedIconFontTextView

class ListDialog(private val context: Context) {

    private val builder: AlertDialog.Builder =
        AlertDialog.Builder(context, R.style.Dialog_Global)

    private var alertDialog: AlertDialog? = null

    /**
     * Color resource ids, indexed by row position; null keeps the layout's own text color.
     */
    private var textColor: Array<Int>? = null

    fun setTextColor(colors: Array<Int>) {
        textColor = colors
    }

    fun setTitle(title: CharSequence): ListDialog {
        builder.setTitle(title)
        return this
    }

    fun setSingleChoiceItems(
        data: Array<String>, onClickListener: DialogInterface.OnClickListener
    ): ListDialog {
        // The adapter inflates item_dialog_single_choice and puts each string into the item_dailog
        // view; the 0 passed after it makes the first row the initial choice.
        builder.setSingleChoiceItems(object :
            ArrayAdapter<String>(context, R.layout.item_dialog_single_choice, R.id.item_dailog, data) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                val checkedIconFontTextView: CheckedIconFontTextView =
                    view.findViewById(R.id.item_dailog_checked_icon)
                // Picks the glyph from the icon view's checked state each time the row is drawn,
                // including when convertView is reused.
                val icon = if (checkedIconFontTextView.isChecked) {
                    checkedIconFontTextView.context.getString(R.string.icon_checked_round)
                } else {
                    checkedIconFontTextView.context.getString(R.string.icon_unchecked_round)
                }
                checkedIconFontTextView.replaceIcon(0, icon)
                // Per-item colors apply only when there is one for every item
                textColor?.let { textColor ->
                    if (textColor.size == data.size) {
                        val textView: TextView = view.findViewById(R.id.item_dailog)
                        textView.setTextColor(ContextCompat.getColor(view.context, textColor[position]))
                    }
                }
                return view
            }
        }, 0, onClickListener)
        return this
    }

    fun setItemChecked(position: Int): ListDialog {
        if (alertDialog != null) {
            alertDialog!!.listView.setItemChecked(position, true)
        }
        return this
    }

    fun show(): ListDialog {
        if (alertDialog == null) {
            alertDialog = builder.create()
        }
        alertDialog?.show()
        return this
    }
}
