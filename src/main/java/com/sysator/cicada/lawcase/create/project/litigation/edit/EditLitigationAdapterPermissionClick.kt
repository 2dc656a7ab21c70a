/*
 * Lets the user choose the project's visible range from a single-choice dialog. It first requires
 * write permission on SET_VISIBLE_RANGE for the project id. Choosing project-members-visible
 * stores "2" in visibleRange, and choosing team-members-visible stores "1". Either choice shows
 * the label in the row and calls adapter.changeHeader(5).
 */
package com.sysator.cicada.lawcase.create.project.litigation.edit

import android.content.DialogInterface
import android.view.View
import android.widget.TextView

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.permission.Permissions
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.theme.ListDialog

class EditLitigationAdapterPermissionClick(
        private val holder: CacheViewHolder,
        private val adapter: EditLitigationAdapter
) : Function1<View, Unit> {

    override fun invoke(p1: View) {
        // A null project id is passed to both checks as an empty string. Without permission no
        // dialog opens, and the toast appears only when shouldToast returns true.
        if (!Permissions.hasWritePermission(adapter.projectInfo.id ?: "", "SET_VISIBLE_RANGE")) {
            if (Permissions.shouldToast(adapter.projectInfo.id ?: "")) ToastUtils.showToast("你没有操作权限")
            return
        }
        val permission = arrayOf("项目成员可见", "团队成员可见")
        val builder =
                ListDialog(adapter.mContext)
        builder.setTitle("选择可见范围")
        // The dialog opens with the current value checked, so any visibleRange other than "2",
        // including null, preselects the team item.
        builder.setSingleChoiceItems(
                permission,
                DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    when (which) {
                        0 -> {
                            holder.containerView.findViewById<TextView>(R.id.txtProjectAuthorityValue).text =
                                    permission[0]
                            adapter.projectInfo.visibleRange = "2"
                        }
                        1 -> {
                            holder.containerView.findViewById<TextView>(R.id.txtProjectAuthorityValue).text =
                                    permission[1]
                            adapter.projectInfo.visibleRange = "1"
                        }
                    }
                    adapter.changeHeader(5)
                }).show().setItemChecked(
                when (adapter.projectInfo.visibleRange) {
                    "2" -> 0
                    else -> 1
                }
        )


    }
}
