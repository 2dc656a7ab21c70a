/*
 * Removes the file behind the clicked row. The adapter position is mapped to a child index in
 * group 10, that entry is taken out of projectInfo.files and passed to binder.cancel, and the
 * child row is removed. If that fails, for example on an out-of-range index, the whole list is
 * redrawn instead.
 */
package com.sysator.cicada.lawcase.create.project.adviser.create

import android.view.View
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder

internal class RemoveFileClickListener(private val holder: CacheViewHolder, private val adapter: CreateAdviserAdapter) : View.OnClickListener {
    override fun onClick(v: View) {
        val childPositionForPosition = adapter.getChildPositionForPosition(10, holder.adapterPosition)
        try {
            adapter.apply {
                binder.cancel(projectInfo.files.removeAt(childPositionForPosition))
                removeChild(10, childPositionForPosition)
            }
        } catch (e: Exception) {
            adapter.notifyDataSetChanged()
        }
    }
}
