/*
 * Lets the user choose the project's visibility from a two-item dialog, but only after checking
 * write permission for SET_VISIBLE_RANGE on the project id. A choice updates the row's
 * txtProjectAuthorityValue, stores a visibleRange code on adapter.projectInfo and then calls
 * adapter.changeHeader(4).
 */
package com.sysator.cicada.lawcase.create.project.adviser.edit

import android.content.DialogInterface
import android.view.View
import android.widget.TextView

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.permission.Permissions
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.theme.ListDialog

/*
 * 可见范围点击监听
 */
class VisibleRangeClick(
        private val holder: CacheViewHolder,
        private val adapter: EditAdviserAdapter
) : (View) -> Unit {
    override fun invoke(it: View) {
        // A null project id is passed as an empty string. Without permission the click stops here
        // and shows a toast only when shouldToast allows it.
        if (!Permissions.hasWritePermission(adapter.projectInfo.id ?: "", "SET_VISIBLE_RANGE")) {
            if (Permissions.shouldToast(adapter.projectInfo.id ?: "")) {
                ToastUtils.showToast("你没有操作权限")
            }
            return
        }
        // When the dialog opens, only "2" checks item 0; "1", null or any other value checks item
        // 1.
        val scope = arrayOf("项目成员可见", "团队成员可见")
        ListDialog(adapter.mContext!!).apply {
            setTitle("选择可见范围")
            setSingleChoiceItems(scope, object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                    di.dismiss()
                    when (i) {
                        0 -> {
                            holder.containerView.findViewById<TextView>(R.id.txtProjectAuthorityValue).text =
                                    scope[0]
                            // The codes run opposite to list order: index 0 stores "2" and index 1
                            // stores "1".
                            adapter.projectInfo.visibleRange = "2"
                        }
                        1 -> {
                            holder.containerView.findViewById<TextView>(R.id.txtProjectAuthorityValue).text =
                                    scope[1]
                            adapter.projectInfo.visibleRange = "1"
                        }
                    }
                    // Runs after the label and code have been updated, so changeHeader sees the
                    // new visibleRange.
                    adapter.changeHeader(4)
                }
            })
        }.show().setItemChecked(
                if (adapter.projectInfo.visibleRange == "2")
                    0
                else
                    1
        )
    }
}
