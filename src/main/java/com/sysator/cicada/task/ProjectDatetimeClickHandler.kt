/*
 * Opens the adapter's end-time picker for the task when the user holds SET_DATETIME. Without it,
 * the tap is dropped, with a no-permission toast only when shouldToast allows.
 */
package com.sysator.cicada.task

import android.view.View
import android.widget.LinearLayout
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.permission.Permissions
import com.sysator.cicada.utils.ToastUtils

class ProjectDatetimeClickHandler(private val holder: CacheViewHolder,
                                  private val adapter: TaskDetailAdapter
) : (View) -> Unit{
    override fun invoke(it: View) {
        if (!Permissions.hasWritePermission(adapter.projectId, "SET_DATETIME")) {
            if (Permissions.shouldToast(adapter.projectId)) {
                // The message is read through the layoutEndTime view's context, so that view has
                // to exist in the holder's layout.
                ToastUtils.showToast(holder.containerView.findViewById<LinearLayout>(R.id.layoutEndTime).context.getString(R.string.no_permission))
            }
            return
        }
        // Passes the task's current endTime to the adapter's picker.
        adapter.showTimePicker(adapter.taskDetailBean.endTime)
    }
}
