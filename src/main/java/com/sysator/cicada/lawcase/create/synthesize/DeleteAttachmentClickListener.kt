/*
 * Deletes the tapped attachment: removes its file from projectInfo.files, cancels it through
 * adapter.binder, then removes the matching child row from group 10, or from group 11 when
 * isNotLawsuit() is false.
 */
package com.sysator.cicada.lawcase.create.synthesize

import android.view.View

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder

class DeleteAttachmentClickListener(private val holder:CacheViewHolder,
                                    private val adapter: CreateSynthesizeAdapter):View.OnClickListener {
    override fun onClick(p0: View?) {
        val childPosition = adapter.getChildPositionForPosition(if (adapter.isNotLawsuit()) 10 else 11, holder.adapterPosition)
        try {
            adapter.binder
                    .cancel(adapter.projectInfo.files
                            .removeAt(childPosition))
            adapter.removeChild(if (adapter.isNotLawsuit()) 10 else 11,childPosition)
        }catch (e: Exception){
            adapter.notifyDataSetChanged()
        }
    }
}
