/*
 * On a click, cancels the clicked file's upload through the adapter's binder and removes the file
 * from both the project's file list and the adapter.
 */
package com.sysator.cicada.lawcase.create.project.special.create

import android.view.View

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.task.upload.OptionsUploadService

class ProjectFileRemoveListener(
        private val holder: CacheViewHolder,
        private val adapter: CreateSpecialAdapter
) : View.OnClickListener {

    override fun onClick(view: View?) {
        val position =
                adapter.getChildPositionForPosition(10, holder.adapterPosition)
        try {
            // The adapter keeps its upload binder private, so it is read through its field.
            val binderField = CreateSpecialAdapter::class.java.getDeclaredField("binder")
            binderField.isAccessible = true
            val binder = binderField.get(adapter) as OptionsUploadService.OptionsBinder
            binder.cancel(adapter.projectInfo.files.removeAt(position))
            adapter.removeChild(10, position)
        } catch (e: Exception) {
            // If any step throws, such as the reflective lookup or an out-of-range position, the
            // whole list is redrawn instead.
            adapter.notifyDataSetChanged()
        }
    }
}
