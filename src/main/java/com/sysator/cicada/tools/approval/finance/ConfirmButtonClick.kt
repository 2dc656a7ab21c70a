/*
 * Handles the confirm button of the finance approval screen. Types 4 and 5 only ask the presenter
 * for an auto-number list. Every other type builds the shared edit dialog for confirmation. In
 * that dialog, the positive action is a ConfirmDialogAction wrapping this object, the attachment
 * key opens an upload menu through FileKeyClick, and the attachment list shows activity.files. The
 * dialog holder is stored on the activity as viewHolderDialog, so later steps can reach the same
 * dialog views.
 */
package com.sysator.cicada.tools.approval.finance

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.sysator.cicada.R
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.approval.content.showEditDialog
import com.sysator.cicada.view.iconfont.IconFontTextView

/**
点击确定按钮
 */
class ConfirmButtonClick(
    val activity: FinanceApprovalContentActivity,
    private val categoryId: String?,
    private val projectId: String?
) : (View) -> Unit {

    override fun invoke(view: View) {
        // Types 4 and 5 never open the dialog here, and a null categoryId is sent as an empty
        // string.
        if (activity.type == 4 || activity.type == 5) {
            activity.presenter
                .getAutoNumberList(categoryId.orEmpty(), SessionProvider.get().lawFirmId)
            return
        }
        val confirmAction = ConfirmDialogAction(this)
        val holder = activity.showEditDialog { dialogHolder, dialog -> confirmAction(dialogHolder, dialog) }
        holder.containerView.findViewById<TextView>(R.id.txtTitle).text = "确认${activity.getName()}"
        val editName = holder.containerView.findViewById<EditText>(R.id.editName)
        editName.hint = activity.getHint(false)
        // Only type 6 shows the name row. That row is prefilled with the bean's invoice number
        // (empty when null), with the cursor placed at the end of the text.
        val hasName = activity.type == 6
        holder.containerView.findViewById<RecyclerView>(R.id.rvAutoNumber).visibility = View.GONE
        holder.containerView.findViewById<IconFontTextView>(R.id.iftName).visibility = View.GONE
        holder.containerView.findViewById<LinearLayout>(R.id.llName).visibility =
            if (hasName) View.VISIBLE else View.GONE
        if (hasName) {
            // With the name row visible the spacer is hidden; without the name row the spacer is
            // shown instead.
            holder.containerView.findViewById<Space>(R.id.space).visibility = View.GONE
            holder.containerView.findViewById<EditText>(R.id.editName)
                .setText(activity.adapter.approvalBean.invoiceNumber ?: "")
            holder.containerView.findViewById<EditText>(R.id.editName)
                .setSelection(holder.containerView.findViewById<EditText>(R.id.editName).length())
            // Any edit to the prefilled number clears the field's activated state.
            holder.containerView.findViewById<EditText>(R.id.editName)
                .addTextChangedListener(EditNameTextWatcher(holder))
        } else {
            holder.containerView.findViewById<Space>(R.id.space).visibility = View.VISIBLE
        }
        holder.containerView.findViewById<TextView>(R.id.txtPositive)
            .setTextColor(ContextCompat.getColor(activity, R.color.colorAccent))
        holder.containerView.findViewById<TextView>(R.id.txtPositive).text = "确认"
        activity.setAccessoryVisible(holder)
        val txtFileKey = holder.containerView.findViewById<TextView>(R.id.txtFileKey)
        txtFileKey.singleClick(FileKeyClick(txtFileKey, holder, this))

        //查看设置的附件列表
        val rlAccessoryFile = holder.containerView.findViewById<RecyclerView>(R.id.rlAccessoryFile)
        rlAccessoryFile.layoutManager = LinearLayoutManager(rlAccessoryFile.context)
        rlAccessoryFile.adapter = activity.accessoryAdapter
        // The adapter is read back so its wrapper chain can be walked; if the accessory adapter is
        // null, the list is simply not refreshed.
        var adapter: RecyclerView.Adapter<*>? = rlAccessoryFile.adapter
        if (adapter != null) {
            // unwrap wrapper adapters until the auto refresh adapter is reached
            while (adapter is AbsAdapterWrapper<*> && adapter !is AutoRefreshAdapter<*, *>) {
                adapter = adapter.wrappedAdapter
            }
            @Suppress("UNCHECKED_CAST")
            val autoRefreshAdapter = adapter as? AutoRefreshAdapter<*, Any?>
                ?: throw IllegalStateException("there are less than 1 ${AutoRefreshAdapter::class} instance")
            autoRefreshAdapter.refresh(activity.files, null)
        }
        // Saved only after all dialog views are configured, and only on the dialog path.
        activity.viewHolderDialog = holder
    }
}
