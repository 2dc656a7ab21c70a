package com.sysator.cicada.tools.approval.content

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.finance.autonumber.ChoiceAutoNumberAdapter
import com.sysator.cicada.view.iconfont.IconFontTextView

/**
 * @title:  编辑框
 */
fun Activity.showEditDialog(
    defaultNumber: String = "",
    onClickListener: (holder: CacheViewHolder, dialog: Dialog) -> Unit
): CacheViewHolder {
    // Passing the decor view as parent gives the layout its params, and false keeps it unattached
    // so setContentView can add it.
    val view =
        layoutInflater.inflate(R.layout.dialog_double_edit, (window.decorView as ViewGroup), false)
    val holder = CacheViewHolder(view)
    val dialog = CustomDialog(defaultNumber, holder, this, R.style.Dialog_Global)
    dialog.show()
    dialog.setContentView(holder.itemView)
    //按外部不取消
    dialog.setCanceledOnTouchOutside(false)
    //不让手机默认的返回键 取消对话框
    dialog.setCancelable(false)

    val iftName = holder.containerView.findViewById<IconFontTextView>(R.id.iftName)
    iftName.setIcon(0, 14, R.string.icon_title_dropdown)
    iftName.setTextColor(ContextCompat.getColor(iftName.context, R.color.color4b5467))
    iftName.singleClick {
        iftName.setText("")
        val space = holder.containerView.findViewById<Space>(R.id.space)
        val rvAutoNumber = holder.containerView.findViewById<RecyclerView>(R.id.rvAutoNumber)
        // This must run before the next line, because both read the list's visibility as it was
        // before the tap. The spacer ends up with the opposite state to the list.
        space.visibility = if (rvAutoNumber.visibility == View.VISIBLE) View.VISIBLE else View.GONE
        rvAutoNumber.visibility = if (rvAutoNumber.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        // Up arrow while the list is shown, dropdown arrow while it is hidden.
        if (rvAutoNumber.visibility == View.VISIBLE) {
            iftName.setIcon(0, 14, R.string.icon_title_drag_up)
        } else {
            iftName.setIcon(0, 14, R.string.icon_title_dropdown)
        }
    }

    val txtPositive = holder.containerView.findViewById<TextView>(R.id.txtPositive)
    // The dialog is not dismissed here. The callback gets the dialog and closes it when it accepts
    // the input.
    txtPositive.singleClick { onClickListener(holder, dialog) }

    val txtNegative = holder.containerView.findViewById<TextView>(R.id.txtNegative)
    txtNegative.singleClick { dialog.dismiss() }

    // The keyboard opens 50 ms later. It goes to the name field when its row is visible, otherwise
    // to the remark field.
    holder.itemView.postDelayed({
        val llName = holder.containerView.findViewById<LinearLayout>(R.id.llName)

        if (llName.visibility == View.VISIBLE) {
            val editName = holder.containerView.findViewById<EditText>(R.id.editName)
            editName.openInputMethod(true)
        } else {
            val editRemark = holder.containerView.findViewById<EditText>(R.id.editRemark)
            editRemark.openInputMethod(true)
        }

    }, 50)

    holder.containerView.findViewById<RecyclerView>(R.id.rvAutoNumber).run {
        layoutManager = LinearLayoutManager(context)
        adapter = ChoiceAutoNumberAdapter(context, false, dialog)
    }

    // The holder is returned so callers can keep reading the dialog's fields.
    return holder
}
