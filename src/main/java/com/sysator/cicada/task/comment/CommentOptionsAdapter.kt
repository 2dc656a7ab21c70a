/*
 * Lists the files attached to a comment in a RecyclerView, one row per FileBean, showing its name,
 * file icon and upload state. Each row gets a delete listener when it is created; the listener
 * removes the bean from the adapter's list and hands it to the upload binder to cancel. Binding
 * reads the bean's uploadInfo state: a row shows a progress bar while the upload is idle, running
 * or paused, and a status text once it has failed or succeeded. The lookup and removal overrides
 * only forward to the base adapter.
 */
package com.sysator.cicada.task.comment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.task.upload.OptionsUploadService
import com.sysator.cicada.utils.FileUtils
import com.sysator.cicada.utils.glide.loadFileIcon
import com.sysator.cicada.view.iconfont.IconFontTextView

class CommentOptionsAdapter(private val binder: OptionsUploadService.OptionsBinder) :
    AutoRefreshAdapter<CacheViewHolder, FileBean>() {
    override fun contains(element: FileBean): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: FileBean): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: FileBean): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: FileBean): Boolean {
        return super.remove(element)
    }

    override fun removeAt(position: Int): FileBean {
        return super.removeAt(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        // The name is set to fake bold once, when the holder is created, rather than on every
        // bind.
        val viewHolder= CacheViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_comment_option_upload,parent,false))
        viewHolder.containerView.findViewById<TextView>(R.id.txtName).paint?.isFakeBoldText = true
        // The bean is removed first and the removed instance is passed to cancel. If either call
        // throws, for example for a holder with no current position, the whole list is redrawn so
        // the rows match the data again.
        viewHolder.containerView.findViewById<IconFontTextView>(R.id.iftDelete).setOnClickListener {
            try {
                binder.cancel(removeAt(viewHolder.adapterPosition))
            } catch (e: Exception) {
                notifyDataSetChanged()
            }
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        val bean = get(position)
        holder.containerView.findViewById<TextView>(R.id.txtName).text = bean.name
        loadFileIcon(holder.containerView.findViewById<ImageView>(R.id.iftIcon), bean)
        when (bean.uploadInfo.state) {
            OptionsUploadService.STATUS_IDLE, OptionsUploadService.STATUS_RUNNING, OptionsUploadService.STATUS_PAUSE -> {
                holder.containerView.findViewById<ProgressBar>(R.id.progressBar).apply {
                    visibility = View.VISIBLE
                    progress = bean.uploadInfo.progress
                }
                holder.containerView.findViewById<TextView>(R.id.txtStatus).apply {
                    visibility = View.GONE
                }
            }
            OptionsUploadService.STATUS_ERROR -> {
                holder.containerView.findViewById<ProgressBar>(R.id.progressBar).apply {
                    visibility = View.GONE
                }
                // A failed upload hides the bar and shows a fixed failure message in its place.
                holder.containerView.findViewById<TextView>(R.id.txtStatus).apply {
                    visibility = View.VISIBLE
                    isActivated = false
                    text = "上传失败"
                }
            }
            OptionsUploadService.STATUS_SUCCESS -> {
                holder.containerView.findViewById<ProgressBar>(R.id.progressBar).apply {
                    visibility = View.GONE
                }
                holder.containerView.findViewById<TextView>(R.id.txtStatus).apply {
                    visibility = View.VISIBLE
                    isActivated = false
                    // bean.size is a string and is parsed to a Long here. The presenter fills it
                    // from File.length(), which is 0 for a missing file.
                    text = FileUtils.fileSize(bean.size.toLong())
                }
            }
        }
    }
}
