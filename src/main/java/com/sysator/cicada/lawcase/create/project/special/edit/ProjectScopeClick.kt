/*
 * Lets a permitted user choose the project's visible range from a two-item dialog. The choice
 * writes the label into txtProjectAuthorityValue and a range code into
 * adapter.projectInfo.visibleRange. It then calls adapter.changeHeader(4). Without permission, the
 * dialog never opens.
 */
package com.sysator.cicada.lawcase.create.project.special.edit

import android.view.View
import android.widget.TextView

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.permission.Permissions
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.theme.ListDialog

internal class ProjectScopeClick(
    private val holder: CacheViewHolder,
    private val adapter: EditSpecialAdapter
) :
    (View) -> Unit {
    override fun invoke(it: View) {
        // The permission is checked against the project id, or an empty string when the id is
        // null. Without SET_VISIBLE_RANGE write access, the method returns early and shows a toast
        // only when shouldToast allows it.
        if (!Permissions.hasWritePermission(adapter.projectInfo.id ?: "", "SET_VISIBLE_RANGE")) {
            if (Permissions.shouldToast(adapter.projectInfo.id ?: ""))
                ToastUtils.showToast("你没有操作权限")
            return
        }

        val permissions = arrayOf("项目成员可见", "团队成员可见")

        ListDialog(adapter.mContext).apply {
            setTitle("选择可见范围")
            // Item 0 stores visible range "2", item 1 stores "1"
            setSingleChoiceItems(permissions) { dialog, which ->
                dialog.dismiss()
                when (which) {
                    0 -> {
                        holder.containerView.findViewById<TextView>(R.id.txtProjectAuthorityValue).text =
                            permissions[0]
                        adapter.projectInfo.visibleRange = "2"
                    }

                    1 -> {
                        holder.containerView.findViewById<TextView>(R.id.txtProjectAuthorityValue).text =
                            permissions[1]
                        adapter.projectInfo.visibleRange = "1"
                    }
                }
                // This runs on every selection, even when the current range is picked again.
                adapter.changeHeader(4)
            }

            show()
            // Any range other than "2", such as "1", preselects row 1.
            setItemChecked(if (adapter.projectInfo.visibleRange == "2") 0 else 1)
        }
    }
}
