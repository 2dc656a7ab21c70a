/*
 * Ignores the given index and shows a confirmation dialog whose buttons go to
 * MarkAllReadClickListener, which reaches the fragment through this handler.
 */
package com.sysator.cicada.notification

import com.sysator.cicada.view.TitleAndMessageDialog

internal class MarkAllReadDialogHandler(
        internal val fragment: NotificationListFragment
) : Function1<Int, Unit> {

    override fun invoke(index: Int) {
        // With no fragment manager, for example once the fragment is detached, no dialog appears.
        fragment.fragmentManager?.let {
            TitleAndMessageDialog.newInstance("标记为已读", "确认标记全部消息为已读", "确认", "取消")
                    .setOnClickListener(MarkAllReadClickListener(this@MarkAllReadDialogHandler))
                    .show(it, null)
        }
    }
}
