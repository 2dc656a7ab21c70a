/*
 * Click handler that opens a comment's attached file with the activity that hosts the row's view.
 */
package com.sysator.cicada.cooperate.activity.projecttask

import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.cooperate.entity.OptionFile
import com.sysator.cicada.utils.FileOpenUtils

private class TaskCommentFileOpenClick(
    private val file: OptionFile?,
    private val holder: CacheViewHolder
) : Function1<View, Unit> {
    override fun invoke(view: View) {
        (holder.itemView.context as? AppCompatActivity)?.let {
            // Nothing happens if the view's context is not an AppCompatActivity or if the file is
            // null, because the return leaves invoke before the open call.
            FileOpenUtils.openFile(file ?: return, it)
        }
    }
}
