/*
 * Handles the close action of the time editor. If the activity's changeFlag is set, it shows a
 * SimpleMessageDialog and goes back only when the positive button is pressed. If nothing was
 * changed, it goes back at once without asking.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.time

import android.content.DialogInterface
import android.view.View

import com.sysator.cicada.cooperate.activity.create.SimpleMessageDialog

/**
 * 关闭时间编辑
 */
internal class CloseTimeEditHandler(private val activity: EditTimeActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        // inside the dialogs' apply {} their own `activity` would be read instead
        val activity = this.activity
        if (activity.changeFlag) {
            SimpleMessageDialog.newInstance(
                "关闭计时编辑",
                "关闭后该计时所编辑的内容将不会被保存，是否要关闭?",
                "确定",
                "取消"
            ).apply {
                setOnClickListener(DialogInterface.OnClickListener { dialogInterface, which ->
                    when (which) {
                        // Any other button, such as the negative one, matches no branch, so the
                        // editor stays open with its edits.
                        DialogInterface.BUTTON_POSITIVE -> {
                            activity.onBackPressed()
                        }
                    }
                })
            }.show(activity.supportFragmentManager, SimpleMessageDialog::class.java.simpleName)
        } else {
            activity.onBackPressed()
        }
    }
}
