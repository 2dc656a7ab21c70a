/*
 * Callback that copies the given comment text to the system clipboard as plain text and confirms
 * with a toast, using the anchor view only for its Context.
 */
package com.sysator.cicada.task

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import com.sysator.cicada.R
import com.sysator.cicada.utils.ToastUtils

class CopyCommentClick
constructor(private val anchor: View,
            private val commentContent: String) : (Int) -> Unit {

    override fun invoke(position: Int) {
        val clipboard = anchor.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The same string resource is used as the clip's label and as the toast text.
        val clip = ClipData.newPlainText(anchor.context.getString(R.string.copy_comment_cuccess), commentContent)
        clipboard.setPrimaryClip(clip)
        ToastUtils.showToast(anchor.context.getString(R.string.copy_comment_cuccess))
    }
}
