/*
 * Drives a RecyclerView list of OCR uploads backed by FileBean items, drawing each row's icon,
 * name, status text, progress bar and action button from its uploadInfo.state. While a row is
 * attached, its ProgressListener is registered with OCRUploadService; it is removed when the row
 * is detached or recycled. Service callbacks post back onto the row's view, change the matching
 * item in place and ask for a partial rebind with the REFRESH_STATUS payload, which reruns only
 * updateState. Taps either call the service directly (cancel, abort, upload) or go to the
 * ClickPreviewOrDelete set through itemCLickDeleteOrPreview, which must be set before any preview
 * or delete tap. When currentPath is non-empty, the first row uses a separate layout for the
 * current file.
 */
package com.sysator.cicada.tools.ocr.upload.history

import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.ShadowDrawableHelper
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.ocr.upload.upload.OCRUploadService
import com.sysator.cicada.utils.NetworkUtils
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.TitleAndMessageDialog
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow
import java.net.ConnectException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Holds the service every row talks to and the path of the file shown as the current one; the
 * items themselves live in AutoRefreshAdapter and are reached through get, size, removeAt and its
 * iteration helpers.
 */
class UploadListAdapter(internal val service: OCRUploadService, internal val currentPath: String) :
    AutoRefreshAdapter<CacheViewHolder, FileBean>() {

    companion object {
        /**
         * Payload marker passed to notifyItemChanged by the listener callbacks; the payload
         * version of onBindViewHolder acts only when the first payload equals it.
         */
        private const val REFRESH_STATUS = "refresh"
    }

    /**
     * Declared lateinit, so a preview or delete tap before itemCLickDeleteOrPreview has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var clickPreviewDelete: ClickPreviewOrDelete

    override fun getItemViewType(position: Int): Int {
        // Type 0 is the layout for the current file and exists only at position 0 when currentPath
        // is set; with an empty currentPath every row is type 1.
        return if (currentPath.isNotEmpty() && position == 0) 0 else 1
    }

    override fun onViewAttachedToWindow(holder: CacheViewHolder) {
        // The bounds check uses the overridden itemCount, so a lone cancelled item (count 0) never
        // gets a listener; the tag cast relies on onCreateViewHolder having stored a
        // ProgressListener there.
        if (!isEmpty() && itemCount > holder.adapterPosition && holder.adapterPosition >= 0) {
            service.addProgressListener(
                get(holder.adapterPosition).id, holder.itemView.tag as ProgressListener
            )
        }
    }

    override fun onViewDetachedFromWindow(holder: CacheViewHolder) {
        if (!isEmpty() && itemCount > holder.adapterPosition && holder.adapterPosition >= 0) {
            // Unregisters by item id, so the service stops calling back into a row that has left
            // the screen.
            service.removeProgressListener(get(holder.adapterPosition).id)
        }
    }

    override fun onViewRecycled(holder: CacheViewHolder) {
        // Clears the selected flag that an abort tap sets, so a reused holder does not start out
        // skipping the uploading and waiting redraws in updateState.
        holder.itemView.findViewById<IconFontTextView>(R.id.iftItemAction).isSelected = false
        if (!isEmpty() && itemCount > holder.adapterPosition && holder.adapterPosition >= 0) {
            service.removeProgressListener(get(holder.adapterPosition).id)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)

        // Both branches wire the same click handlers, listener tag and delete button; they differ
        // only in the inflated layout.
        when (viewType) {
            0 -> {
                val holder = CacheViewHolder(layoutInflater.inflate(R.layout.item_ocr_upload_list_current, parent, false))
                holder.itemView.findViewById<ConstraintLayout>(R.id.item_content).singleClick {
                    onItemViewClicked(holder)
                }
                // The tag carries this row's ProgressListener, so attach and detach can register
                // it without a separate map.
                holder.itemView.tag = ProgressListener(holder)
                holder.itemView.findViewById<IconFontTextView>(R.id.iftItemAction).singleClick { view ->
                    onItemActionClicked(view, holder)
                }
                initDelete(holder)
                return holder
            }
            else -> {
                val holder = CacheViewHolder(layoutInflater.inflate(R.layout.item_ocr_upload_list, parent, false))
                holder.itemView.findViewById<ConstraintLayout>(R.id.item_content).singleClick {
                    onItemViewClicked(holder)
                }
                holder.itemView.tag = ProgressListener(holder)
                holder.itemView.findViewById<IconFontTextView>(R.id.iftItemAction).singleClick { view ->
                    onItemActionClicked(view, holder)
                }
                initDelete(holder)
                return holder
            }
        }
    }

    private fun initDelete(cacheViewHolder: CacheViewHolder) {
        cacheViewHolder.itemView.findViewById<IconFontTextView>(R.id.iftDelete).run {
            // Wraps the existing background in a rounded drawable from ShadowDrawableHelper before
            // the delete icon is set.
            background = ShadowDrawableHelper.allRadiusDrawable(context!!, background)
            setIcon(0, 16, context.getString(R.string.icon_delete))
            singleClick {
                // The position is read again at click time because the row may have moved or been
                // removed since binding; a holder with no position gives -1 and fails the range
                // check.
                val adapterPosition = cacheViewHolder.adapterPosition
                if (adapterPosition in 0 until itemCount) {
                    val item = get(cacheViewHolder.adapterPosition)
                    clickPreviewDelete.ItemClick(
                        UploadListActivity.STATE_UPLOAD_DELETE, item, cacheViewHolder.adapterPosition
                    )
                }
            }
        }
    }

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int, payloads: MutableList<Any>) {
        // Only a REFRESH_STATUS payload does work here, rerunning updateState for the item now at
        // this position without touching the icon or name.
        if (payloads.firstOrNull() == REFRESH_STATUS) {
            updateState(
                holder, get(position)
            )
        }
    }

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        when (getItemViewType(position)) {
            0 -> {
                // The history heading in the current row is hidden when that row is the only one,
                // since there is nothing below it.
                holder.itemView.findViewById<TextView>(R.id.txtHistory).visibility = if (itemCount == 1) View.GONE else View.VISIBLE
                // A cancelled current upload collapses its label and content, leaving only the
                // history heading above the rows below.
                holder.itemView.findViewById<TextView>(R.id.txtCurrent).visibility = if (get(position).uploadInfo.state == OCRUploadService.STATE_UPLOAD_CANCEL) View.GONE else View.VISIBLE
                holder.itemView.findViewById<View>(R.id.itemContent).visibility = if (get(position).uploadInfo.state != OCRUploadService.STATE_UPLOAD_CANCEL) View.VISIBLE else View.GONE
                convert(
                    holder, get(position)
                )
            }

            else -> {
                convert(
                    holder, get(position)
                )
            }
        }

    }

    override fun isEmpty(): Boolean {
        // Goes through the overridden getItemCount rather than the backing size, so every bounds
        // check here treats a lone cancelled item as absent.
        return itemCount == 0
    }

    // A single cancelled item is hidden, so the list shows as empty.
    override fun getItemCount(): Int {
        // Example: one cancelled item reports 0, while a cancelled item among two or more still
        // counts.
        return if (size == 1 && get(0).uploadInfo.state == OCRUploadService.STATE_UPLOAD_CANCEL) 0 else size
    }

    internal fun onItemViewClicked(holder: CacheViewHolder) {
        val adapterPosition = holder.adapterPosition
        if (adapterPosition in 0 until itemCount) {
            when (val item = this@UploadListAdapter.get(holder.adapterPosition)) {
                else -> {
                    // Any state other than complete opens a bottom popup with a single entry whose
                    // selection cancels the upload through the service.
                    if (item.uploadInfo.state != OCRUploadService.STATE_UPLOAD_COMPLETE) {
                        holder.itemView.run {
                            BottomActionPopupWindow(context).apply {
                                setItems(arrayListOf("取消上传"))
                                setItemCheckedListener {
                                    service.cancelUpload(item)
                                }
                            }.show(this)
                        }
                    } else {
                        // A completed item opens a preview only once the service has set a
                        // targetId; without one the tap does nothing.
                        if(item.uploadInfo.state == OCRUploadService.STATE_UPLOAD_COMPLETE && !TextUtils.isEmpty(item.uploadInfo.targetId)){
                            clickPreviewDelete.ItemClick(
                                UploadListActivity.STATE_UPLOAD_PREVIEW, item, adapterPosition
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the receiver for preview and delete taps; until it is called, those taps fail on the
     * lateinit field.
     */
    fun itemCLickDeleteOrPreview(clickPreviewDelete: ClickPreviewOrDelete) {
        this.clickPreviewDelete = clickPreviewDelete
    }

    internal fun onItemActionClicked(view: View, holder: CacheViewHolder) {
        holder.itemView.context.apply {
            // Starts OCRUploadService on every action tap, before the position check, so the
            // service is running for whichever call follows.
            startService(Intent(this, OCRUploadService::class.java))
        }
        val adapterPosition = holder.adapterPosition
        if (adapterPosition in 0 until itemCount) {
            val context = holder.itemView.context
            this@UploadListAdapter.get(holder.adapterPosition)?.apply {
                when (uploadInfo.state) {
                    // Marks the button selected, which makes updateState skip the uploading and
                    // waiting redraws until another state arrives, then asks the service to abort.
                    OCRUploadService.STATE_UPLOAD_WAITING, OCRUploadService.STATE_UPLOAD_UPLOADING -> {
                        view.isSelected = true
                        service.abortUpload(this)
                    }
                    OCRUploadService.STATE_UPLOAD_ERROR, OCRUploadService.STATE_UPLOAD_PAUSE -> {
                        // Resuming checks the network first: with none, the host shows a
                        // ConnectException if it is a BaseView; on a non-wifi connection upload
                        // starts only after the dialog's positive button; on wifi it starts at
                        // once.
                        if (!NetworkUtils.isNetworkValid()) {
                            (context as? BaseView)?.showError(ConnectException())
                        } else if (!NetworkUtils.isWifi()) {
                            TitleAndMessageDialog.newInstance("提示", "当前为数据流量，是否继续？", "确定", "取消")
                                .setOnClickListener { _, which ->
                                    when (which) {
                                        DialogInterface.BUTTON_POSITIVE -> {
                                            view.isSelected = false
                                            service.upload(this)
                                        }
                                    }
                                }.show(
                                    (context as FragmentActivity).supportFragmentManager, null
                                )
                        } else {
                            view.isSelected = false
                            service.upload(this)
                        }
                    }
                    // A binding error is not retried from here; only a toast is shown.
                    OCRUploadService.STATE_UPLOAD_BIND_ERROR -> {
                        ToastUtils.showToast("项目不存在或已删除", false)
                    }
                }
            }
        }
    }

    private fun convert(holder: CacheViewHolder, fileBean: FileBean) {
        // An item without a targetId gets the gray icon drawable.
        when (!TextUtils.isEmpty(fileBean.uploadInfo.targetId)){
            true ->{
                holder.itemView.findViewById<ImageView>(R.id.iftIcon).setImageResource(R.drawable.ic_file_3000)
            }
            false->{
                holder.itemView.findViewById<ImageView>(R.id.iftIcon).setImageResource(R.drawable.ic_file_3000_gray)
            }
        }

        holder.itemView.findViewById<TextView>(R.id.txtName).text = fileBean.name

        updateState(holder, fileBean)
    }

    /**
     * Maps uploadInfo.state to the action button, status text and progress bar; any other state,
     * such as cancel, leaves the widgets as they were. Sizes always come from fileSize.
     */
    private fun updateState(holder: CacheViewHolder, fileBean: FileBean) {
        val context = holder.itemView.context
        when (fileBean.uploadInfo.state) {
            // Both error kinds look the same: refresh icon, activated button and text, and a
            // hidden progress bar reset to 0.
            OCRUploadService.STATE_UPLOAD_BIND_ERROR, OCRUploadService.STATE_UPLOAD_ERROR -> {
                holder.itemView.findViewById<IconFontTextView>(R.id.iftItemAction).apply {
                    visibility = View.VISIBLE
                    replaceIcon(0, context.getString(R.string.icon_refresh))
                    isActivated = true
                }
                holder.itemView.findViewById<TextView>(R.id.txtSize).run {
                    text = "上传失败  ${fileSize(fileBean.size.toLong())}"
                    isActivated = true
                }
                holder.itemView.findViewById<ProgressBar>(R.id.progressBar).run {
                    visibility = View.GONE
                    progress = 0
                }
            }
            OCRUploadService.STATE_UPLOAD_COMPLETE -> {
                holder.itemView.findViewById<IconFontTextView>(R.id.iftItemAction).apply {
                    visibility = View.GONE
                }
                holder.itemView.findViewById<TextView>(R.id.txtSize).run {
                    // Falls back to the current time when uploadTime is null or empty, so the
                    // shown time is the moment of rendering.
                    text = if (fileBean.uploadInfo.uploadTime.isNullOrEmpty()) {
                        "${SimpleDateFormat("yyyy.MM.dd HH:mm").format(System.currentTimeMillis())}  ${fileSize(fileBean.size.toLong())}"
                    } else "${fileBean.uploadInfo.uploadTime}  ${fileSize(fileBean.size.toLong())}"
                    isSelected = false
                    isActivated = false
                }
                holder.itemView.findViewById<ProgressBar>(R.id.progressBar).run {
                    visibility = View.GONE
                    progress = 0
                }
                // Stops listening for this id, since a finished upload needs no more progress
                // callbacks.
                service.removeProgressListener(fileBean.id)
            }
            OCRUploadService.STATE_UPLOAD_PAUSE -> {
                holder.itemView.findViewById<IconFontTextView>(R.id.iftItemAction).apply {
                    visibility = View.VISIBLE
                    isActivated = false
                    isSelected = false
                    replaceIcon(0, context.getString(R.string.icon_start))
                }
                holder.itemView.findViewById<TextView>(R.id.txtSize).run {
                    text = "暂停  ${fileSize(fileBean.size.toLong())}"
                    isSelected = false
                    isActivated = false
                }
                holder.itemView.findViewById<ProgressBar>(R.id.progressBar).run {
                    visibility = View.VISIBLE
                    progress = fileBean.uploadInfo.progress
                }
            }
            OCRUploadService.STATE_UPLOAD_UPLOADING -> {
                holder.itemView.findViewById<IconFontTextView>(R.id.iftItemAction).apply {
                    visibility = View.VISIBLE
                    // While the button is selected after an abort tap, nothing in this state is
                    // redrawn, so progress callbacks that arrive before the state changes leave
                    // the row as it is.
                    if (!isSelected) {
                        isActivated = false
                        replaceIcon(0, context.getString(R.string.icon_pause))
                        holder.itemView.findViewById<TextView>(R.id.txtSize).run {
                            // The label is the speed text written by onSpeedChanged; before the
                            // first speed report it shows a zero rate.
                            text = "${fileBean.label ?: "0KB/s"}  ${fileSize(fileBean.size.toLong())}"
                            isSelected = false
                            isActivated = false
                        }
                        holder.itemView.findViewById<ProgressBar>(R.id.progressBar).run {
                            visibility = View.VISIBLE
                            progress = fileBean.uploadInfo.progress
                        }
                    }
                }
            }
            OCRUploadService.STATE_UPLOAD_WAITING -> {
                holder.itemView.findViewById<IconFontTextView>(R.id.iftItemAction).apply {
                    visibility = View.VISIBLE
                    if (!isSelected) {
                        isActivated = false
                        replaceIcon(0, context.getString(R.string.icon_pause))
                        holder.itemView.findViewById<TextView>(R.id.txtSize).run {
                            text = "等待  ${fileSize(fileBean.size.toLong())}"
                            isSelected = false
                            isActivated = false
                        }
                        holder.itemView.findViewById<ProgressBar>(R.id.progressBar).run {
                            visibility = View.VISIBLE
                            progress = 0
                        }
                    }
                }
            }
        }
    }

    /**
     * The thresholds are strict and KB uses integer division: 1024 gives "1024B", 1536 gives
     * "1KB", 1048576 gives "1024KB" and 1572864 gives "1.50MB".
     */
    internal fun fileSize(fileSize: Long): String {
        return when {
            fileSize > 1024 * 1024 -> {
                String.format(Locale.CHINA, "%.2fMB", fileSize / 1024f / 1024f)
            }
            fileSize > 1024 -> {
                String.format(Locale.CHINA, "%dKB", fileSize / 1024)
            }
            else -> {
                String.format(Locale.CHINA, "%dB", fileSize)
            }
        }
    }

    /**
     * There is one listener per holder, but each callback looks up the item by id across the whole
     * list, so the matching row is updated whichever holder received the call.
     */
    inner class ProgressListener(val holder: CacheViewHolder) : OCRUploadService.ProgressListener {
        override fun onUploadStateChanged(fileBean: FileBean, state: Int) {
            // Work is posted to the view's message queue, so list changes and notify calls run on
            // the main thread.
            holder.itemView.post {
                val index = this@UploadListAdapter.indexOfFirst { it.id == fileBean.id }
                if (index >= 0) {
                    this@UploadListAdapter.get(index).run {
                        icon = fileBean.icon
                        uploadInfo.apply {
                            // A cancelled current file stays in the list with the cancel state and
                            // a full rebind, which collapses the current row; any other cancelled
                            // file is removed. The early return skips the field copy and the
                            // payload notify.
                            if (state == OCRUploadService.STATE_UPLOAD_CANCEL) {
                                if (this@run.path == currentPath) {
                                    holder.itemView.post {
                                        this@run.uploadInfo.state = OCRUploadService.STATE_UPLOAD_CANCEL
                                        notifyItemChanged(index)
                                    }
                                } else {
                                    this@UploadListAdapter.removeAt(index)
                                }
                                return@post
                            }
                            // callbackUrl is copied only for the uploading state; objectKey, state
                            // and targetId are copied on every non-cancel change.
                            if (state == OCRUploadService.STATE_UPLOAD_UPLOADING) {
                                callbackUrl = fileBean.uploadInfo.callbackUrl
                            }
                            objectKey = fileBean.uploadInfo.objectKey
                            this.state = state
                            targetId = fileBean.uploadInfo.targetId
                        }
                        notifyItemChanged(index, REFRESH_STATUS)
                    }
                }
            }
        }

        override fun onProgress(fileBean: FileBean, progress: Int) {
            // Progress for an item the service already marks as paused is dropped, so a paused row
            // keeps its last progress value.
            if (fileBean.uploadInfo.state == OCRUploadService.STATE_UPLOAD_PAUSE) return
            holder.itemView.post {
                this@UploadListAdapter.indexOfFirst { it.id == fileBean.id }.apply {
                    if (this >= 0) {
                        this@UploadListAdapter.get(this).uploadInfo.apply {
                            this.progress = progress
                        }
                        notifyItemChanged(this, REFRESH_STATUS)
                    }
                }
            }
        }

        override fun onSpeedChanged(fileBean: FileBean, speed: Long) {
            // Speed goes into label with no notify and shows on the next rebind of an uploading
            // row; for example, 2048 becomes "2KB/s".
            if (fileBean.uploadInfo.state == OCRUploadService.STATE_UPLOAD_UPLOADING) {
                holder.itemView.post {
                    this@UploadListAdapter.firstOrNull { it.id == fileBean.id }?.label = "${fileSize(speed)}/s"
                }
            }
        }

        override fun onConnectivityChanged(ids: List<FileBean>, connectivityType: Int) {
            // Reacts only to a switch to mobile data with pending items. On confirm, every list
            // item that equals an entry of ids is passed to upload again.
            if (connectivityType == ConnectivityManager.TYPE_MOBILE) {
                if (ids.isEmpty()) return
                TitleAndMessageDialog.newInstance("提示", "当前为数据流量，是否继续？", "确定", "取消").setOnClickListener { _, which ->
                    when (which) {
                        DialogInterface.BUTTON_POSITIVE -> {
                            this@UploadListAdapter.forEach {
                                if (ids.contains(it)) {
                                    service.upload(it)
                                }
                            }
                        }
                    }
                }.show((holder.itemView.context as FragmentActivity).supportFragmentManager, null)
            }
        }
    }

    interface ClickPreviewOrDelete {
        /**
         * target is one of UploadListActivity's delete or preview constants, and itemPosition is
         * the adapter position at the moment of the tap.
         */
        fun ItemClick(target: Int?, fileBean: FileBean, itemPosition: Int)
    }
}
