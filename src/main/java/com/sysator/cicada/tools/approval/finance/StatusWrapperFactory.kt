/*
 * Builds the status wrapper for the attachment list. It stores the click callback on the adapter
 * first, then makes that adapter the wrapper's client.
 */
package com.sysator.cicada.tools.approval.finance

import android.view.View
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.bean.FileBean

/** Wraps the attachment list, routing its row buttons to [iconFontTextViewClick]. */
object StatusWrapperFactory {
    fun create(adapter: UploadFileAdapter, iconFontTextViewClick: (FileBean, View) -> Unit): StatusWrapper<CacheViewHolder> {
        // This replaces any callback set on this adapter earlier.
        adapter.onFileClick = iconFontTextViewClick
        return StatusWrapper<CacheViewHolder>().apply { setClient(adapter) }
    }
}
