/*
 * Stateless singleton listener that dismisses the dialog on any item click, whatever the index.
 */
package com.sysator.cicada.lawcase.create.project.adviser.edit

import android.content.DialogInterface

/*
 * 服务时间对话框点击后关闭
 */
object ServiceTimeDismissListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
