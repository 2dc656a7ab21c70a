/*
 * Builds and shows a bottom action sheet of edit and delete choices when a sub-task row is tapped.
 * The choices are filtered by the checklist permissions for the adapter's project. The selection
 * handler reads editText, holder and adapter back from this object, which is why they are public.
 */
package com.sysator.cicada.task

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.base.permission.Permissions
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow

class ChildTaskEditClickHandler(val editText: EditText,
                                val holder: CacheViewHolder,
                                val adapter: TaskDetailAdapter
) : (View) -> Unit {

    override fun invoke(p1: View) {
        // With neither permission the sheet would be empty, so the tap is ignored without a toast.
        if (!Permissions.hasWritePermission(adapter.projectId, "EDIT_CHECKLIST") && !Permissions.hasWritePermission(adapter.projectId, "DELETE_CHECKLIST"))
            return

        // While the title field already has focus, the tap goes to editing and no sheet appears.
        if (!editText.isFocused) {
            BottomActionPopupWindow(adapter.mContext).apply {
                title = "子任务操作"
                items.clear()
                if (Permissions.hasWritePermission(adapter.projectId, "EDIT_CHECKLIST"))
                    items.add("编辑")
                if (Permissions.hasWritePermission(adapter.projectId, "DELETE_CHECKLIST"))
                    items.add("删除")

                // The selection handler looks items up by the chosen index. That lookup only lines
                // up because items was cleared and rebuilt in this order just above.
                setItemCheckedListener(ChildTaskActionSelectedHandler(this, this@ChildTaskEditClickHandler))
                show((adapter.mContext as Activity).window.decorView)
            }
        }
    }

}
