/*
 * Deletes one attachment row. It maps the holder's adapter position to an index in
 * projectInfo.files, removes that file, cancels the removed file in the binder, and then removes
 * the matching child row.
 */
package com.sysator.cicada.lawcase.create.project.litigation.create

import android.view.View
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder

internal class DeleteAttachmentClickListener(private val holder: CacheViewHolder, private val adapter: CreateLitigationAdapter)
    : View.OnClickListener {

    override fun onClick(v: View?) {
        val childPosition = adapter.getChildPositionForPosition(
            11,
            holder.adapterPosition
        )
        try {
            adapter.binder.cancel(
                adapter.projectInfo.files.removeAt(childPosition)
            )
            adapter.removeChild(
                11,
                childPosition
            )
        } catch (e: Exception) {
            // If any step throws, the whole list is redrawn instead.
            adapter.notifyDataSetChanged()
        }
    }
}
