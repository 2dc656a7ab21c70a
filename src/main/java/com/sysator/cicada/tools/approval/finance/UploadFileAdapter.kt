/*
 * Shows one row per FileBean with its name. The remark and remove buttons appear only when the
 * adapter is editable, and a tap on either one hands the row's file and the tapped view to
 * onFileClick.
 */
package com.sysator.cicada.tools.approval.finance

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.bean.FileBean

/** Attachment rows; when editable, the describe and remove buttons report to [onFileClick]. */
class UploadFileAdapter(private val editable: Boolean, @Suppress("UNUSED_PARAMETER") preview: Boolean, files: List<FileBean>) :
    AutoRefreshAdapter<CacheViewHolder, FileBean>() {
    /**
     * It is read at tap time, so a callback set after binding still works; while it is null, taps
     * do nothing.
     */
    var onFileClick: ((FileBean, View) -> Unit)? = null

    init {
        refresh(files)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CacheViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_upload_file, parent, false))

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        val file = get(position)
        holder.containerView.findViewById<TextView>(R.id.txtName).text = file.name
        for (id in intArrayOf(R.id.txtRemark, R.id.txtRemove)) {
            holder.containerView.findViewById<View>(id).apply {
                visibility = if (editable) View.VISIBLE else View.GONE
                // The tapped view is passed on, so its id tells remark from remove.
                setOnClickListener { onFileClick?.invoke(file, it) }
            }
        }
    }
}
