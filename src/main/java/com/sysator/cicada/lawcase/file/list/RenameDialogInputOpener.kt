/*
 * Listener that opens the soft keyboard on the view it is invoked with, and keeps no state of its
 * own.
 */
package com.sysator.cicada.lawcase.file.list

import android.view.View
import com.sysator.cicada.openInputMethod

/**
 * 重命名弹窗的输入开启器
 */
object RenameDialogInputOpener : (View) -> Unit {
    override fun invoke(it: View) {
        it.openInputMethod()
    }
}
