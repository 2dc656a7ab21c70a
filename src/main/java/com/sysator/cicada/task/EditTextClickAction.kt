/*
 * Opens the soft keyboard on the given field when editing is allowed. When adapter.from is 1, the
 * RENAME_TASK check is skipped. Otherwise a missing permission returns early, with a toast only if
 * shouldToast allows it.
 */
package com.sysator.cicada.task

import android.view.View
import android.widget.EditText
import com.sysator.cicada.base.permission.Permissions
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.utils.ToastUtils

internal class EditTextClickAction(private val text: EditText, private val adapter: TaskDetailAdapter) : (View) -> Unit {
    override fun invoke(it: View) {
        if (adapter.from != 1 && !Permissions.hasWritePermission(adapter.projectId, "RENAME_TASK")) {
            if (Permissions.shouldToast(adapter.projectId)) {
                ToastUtils.showToast("你没有操作权限")
            }
            return
        }
        text.openInputMethod()
    }
}
