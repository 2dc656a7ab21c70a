/*
 * Runnable that finds the name field in the holder's view and opens the soft keyboard on it,
 * passing true to openInputMethod.
 */
package com.sysator.cicada.lawcase.file.list

import android.widget.EditText
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.openInputMethod

/**
 * 新建目录的打开软键盘任务
 */
class NewDirectoryFocusTask(
        private val holder: CacheViewHolder
) : Runnable {
    override fun run() {
        holder.containerView.findViewById<EditText>(R.id.editFileName)!!.openInputMethod(true)
    }
}
