/*
 * Binds each execution record to one row of a list, showing the member's avatar and name, a
 * colored status badge, the execution time, an optional remark and any attached files. The base
 * adapter supplies the rows through get(position) and size(). Tapping a file opens it through
 * FileOpenUtils. Images open together with the record's other images, starting at the tapped one.
 * Every view state is set in both branches because recycled holders still carry the state of the
 * previous row.
 */
package com.sysator.cicada.cooperate.activity.approval2.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat

import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.cooperate.entity.ExecuteRecord
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.FileIconUtils
import com.sysator.cicada.utils.FileOpenUtils
import com.sysator.cicada.utils.ShapeUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.iconfont.IconFontTextView

class ExecuteRecordAdapter : AutoRefreshAdapter<CacheViewHolder, ExecuteRecord>() {
    /**
     * Every row inflates the same layout and does not attach it to the parent yet, so the parent
     * only supplies layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_coop_finance_detail_node, parent, false)
        return CacheViewHolder(view)
    }

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        val record = get(position)
        val executeFile = record.executeFile
        // A null or empty file list makes the row INVISIBLE rather than GONE, so the file area
        // still takes up its space.
        if (executeFile.isNullOrEmpty()) {
            holder.containerView.findViewById<LinearLayout>(R.id.llFileNormal).visibility =
                View.INVISIBLE
        } else {
            holder.containerView.findViewById<LinearLayout>(R.id.llFileNormal).visibility =
                View.VISIBLE
            // Recycled holders still hold file views from an earlier binding, so without this
            // clear the files would pile up on every rebind.
            holder.containerView.findViewById<LinearLayout>(R.id.llFileNormal).removeAllViews()
            executeFile.forEach { file ->
                val view = LayoutInflater.from(holder.itemView.context)
                    .inflate(
                        R.layout.item_finance_file_simple,
                        holder.containerView.findViewById(R.id.llFileNormal),
                        false
                    )
                view.findViewById<ImageView>(R.id.fileImage)
                    .setImageResource(FileIconUtils.getFileIcon(file))
                // The shown name and the extension are joined with no separator added.
                view.findViewById<TextView>(R.id.tvFileName).text =
                    file.showName + file.fileExt
                view.singleClick {
                    val context = holder.itemView.context
                    // Files open only when the row's context is an AppCompatActivity; otherwise
                    // the tap does nothing.
                    if (context is AppCompatActivity) {
                        if (file.isImage) {
                            // Images open in a gallery of all image files of the record
                            get(holder.adapterPosition).executeFile?.filter { it.run { isImage } }
                                ?.toCollection(ArrayList())
                                ?.let {
                                    // The tapped image's index is its place within the images
                                    // only, e.g. files [pdf, A, B] with B tapped give [A, B] and
                                    // index 1. If the id is not found, nothing opens.
                                    val index =
                                        it.indexOfFirst { image -> image.fileId == file.fileId }
                                    if (index != -1) {
                                        FileOpenUtils.openFile(file, context, it, index)
                                    }
                                }
                        } else {
                            FileOpenUtils.openFile(file, context)
                        }
                    }
                }
                holder.containerView.findViewById<LinearLayout>(R.id.llFileNormal).addView(view)
            }
        }
        val iconView = holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatarNormal)
        // A missing userId becomes an empty string for the avatar member.
        val member = MemberBean(record.userId ?: "", record.name, record.headImage)
        iconView.loadAvatar(member)
        holder.containerView.findViewById<TextView>(R.id.userNameNormal).text =
            record.name
        holder.containerView.findViewById<TextView>(R.id.tvNodeStatusNormal).text =
            record.executeStatusName
        val paint = holder.containerView.findViewById<TextView>(R.id.tvNodeStatusNormal).paint
        // The text is measured after it has been set above, and 12dp is added. So a 60px status
        // label gives a badge of 60px plus 12dp. Setting the text after this line would size the
        // badge for the old text.
        val textWidth = paint.measureText(
            holder.containerView.findViewById<TextView>(R.id.tvNodeStatusNormal).text?.toString() ?: ""
        ) + WindowUtils.dip2Px(12f)
        holder.containerView.findViewById<TextView>(R.id.tvNodeStatusNormal).background =
            ShapeUtils.createShapeDrawable(
                WindowUtils.dip2Px(10f),
                ResourcesCompat.getColor(
                    holder.itemView.resources,
                    record.statusColor,
                    holder.itemView.context.theme
                ),
                textWidth.toInt(),
                WindowUtils.dip2Px(20f)
            )
        holder.containerView.findViewById<TextView>(R.id.tvTimeNormal).text =
            record.executeTime
        val executeRemark = record.executeRemark
        // A null or blank remark hides the view with GONE, so unlike the file area it frees its
        // space.
        if (executeRemark.isNullOrBlank()) {
            holder.containerView.findViewById<TextView>(R.id.tvDescNormal).visibility = View.GONE
        } else {
            holder.containerView.findViewById<TextView>(R.id.tvDescNormal).visibility =
                View.VISIBLE
            holder.containerView.findViewById<TextView>(R.id.tvDescNormal).text =
                record.executeRemark
        }
        // The first row hides the top line view but keeps its space.
        if (position == 0) {
            holder.containerView.findViewById<View>(R.id.topLineNormal).visibility = View.INVISIBLE
        } else {
            holder.containerView.findViewById<View>(R.id.topLineNormal).visibility = View.VISIBLE
        }
        // The last row removes the bottom line view entirely.
        if (position == size() - 1) {
            holder.containerView.findViewById<View>(R.id.bottomLineNormal).visibility = View.GONE
        } else {
            holder.containerView.findViewById<View>(R.id.bottomLineNormal).visibility = View.VISIBLE
        }
    }
}
