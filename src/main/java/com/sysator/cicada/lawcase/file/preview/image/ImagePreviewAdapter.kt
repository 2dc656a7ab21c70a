/*
 * Shows Picture items as zoomable image pages, one SketchImageView per holder. Creating a holder
 * sets up the click callback, GIF decoding, an error image, zoom with read mode and a download
 * progress bar. Binding only starts the load, and detaching a holder stops any GIF that is still
 * playing.
 */
package com.sysator.cicada.lawcase.file.preview.image

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.view.ImagePreviewProgressBar

import me.panpf.sketch.Sketch
import me.panpf.sketch.SketchImageView
import me.panpf.sketch.decode.ImageSizeCalculator
import me.panpf.sketch.request.DownloadProgressListener

import pl.droidsonroids.gif.GifDrawable

class ImagePreviewAdapter(private val listener: () -> Unit, val activity: Activity) : AutoRefreshAdapter<CacheViewHolder, Picture>() {

    override fun onBindViewHolder(holder: CacheViewHolder, pos: Int) {
        // A null uri is passed on as an empty string rather than skipping the load.
        holder.containerView.findViewById<SketchImageView>(R.id.imgContent).displayImage(this[pos].uri ?: "")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        val holder = CacheViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_file_image_preview, parent, false))
        holder.containerView.findViewById<SketchImageView>(R.id.imgContent).run {
            // Every tap calls the listener with no arguments, so it cannot tell which position was
            // tapped.
            setOnClickListener { listener() }
            options.setDecodeGifImage(true).setErrorImage(R.drawable.icon_jiazaishibai)
            //开启图片缩放
            setZoomEnabled(true)
            zoomer?.setReadMode(true)
            //设置判断超宽判断器为不可超宽
            Sketch.with(context).configuration.sizeCalculator = object : ImageSizeCalculator() {
                // This replaces the calculator on the shared Sketch configuration, not just on
                // this view, and runs again for each new holder. Returning false means an image's
                // width alone never qualifies it for read mode.
                override fun canUseReadModeByWidth(imageWidth: Int, imageHeight: Int) = false
            }

        }

        //显示加载进度
        holder.containerView.findViewById<SketchImageView>(R.id.imgContent).downloadProgressListener = object : DownloadProgressListener {
            // The trailing let { } makes the expression return Unit, which the listener method's
            // signature needs.
            override fun onUpdateDownloadProgress(totalLength: Int, completedLength: Int) = holder.containerView.findViewById<ImagePreviewProgressBar>(R.id.progressBar).run {
                // Fraction of bytes received: 512 of 2048 gives 0.25.
                progress = completedLength.toFloat() / totalLength
                visibility = if (completedLength == totalLength) View.GONE else View.VISIBLE
            }.let { }
        }

        return holder
    }

    //当前显示的是gif图片时，如果不手动停止播放gif会一直播放
    override fun onViewDetachedFromWindow(holder: CacheViewHolder) {
        // The as? cast gives null for drawables that are not GIFs, so only a GifDrawable is
        // stopped.
        super.onViewDetachedFromWindow(holder)
        (holder.containerView.findViewById<SketchImageView>(R.id.imgContent).drawable as? GifDrawable)?.stop()
    }

}
