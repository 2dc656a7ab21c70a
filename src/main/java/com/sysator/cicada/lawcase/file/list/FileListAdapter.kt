/*
 * Shows FileBean rows of the file list in item_file_explorer views and sends taps back to the
 * owning FileListFragment. Click handlers and the visibility of the more-actions icon are set once
 * per holder in onCreateViewHolder. onBindViewHolder only refreshes the icon, name and time/size
 * text. The RecyclerView's adapter may wrap this one, so each handler converts
 * holder.adapterPosition with getWrappedPosition before it calls get. The permission check reads
 * fragment.projectId when a holder is created, so holders that already exist keep the icon state
 * they were given.
 */
package com.sysator.cicada.lawcase.file.list

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.getWrappedPosition
import com.sysator.cicada.R
import com.sysator.cicada.base.permission.Permissions
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.glide.loadFileIcon
import com.sysator.cicada.view.iconfont.IconFontTextView

class FileListAdapter(private val fragment: FileListFragment) :
    AutoRefreshAdapter<CacheViewHolder, FileBean>() {

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        val item = get(position)
        holder.containerView.findViewById<ImageView>(R.id.iftIcon)
            .loadFileIcon(item)
        holder.containerView.findViewById<TextView>(R.id.txtName).apply {
            text = item.name
        }
        holder.containerView.findViewById<TextView>(R.id.txtTime).apply {
            // The time and the size are joined by two spaces, and every "--" is removed from the
            // size. For example, size "--" becomes empty, leaving just the time followed by two
            // spaces.
            text = "${item.updateTime}  ${item.size.replace("--", "")}"
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        val itemView =
            fragment.activityOrThrowable.layoutInflater.inflate(R.layout.item_file_explorer, parent, false)
        val holder = CacheViewHolder(itemView)
        holder.containerView.findViewById<TextView>(R.id.txtName).apply {
            // The paint is null-safe accessed, so the bold flag is skipped if the TextView has no
            // paint.
            paint?.isFakeBoldText = true
        }
        // The more icon is hidden only when the user lacks all three write permissions (delete,
        // rename, move) for the project. Holding any one of them shows the icon.
        if (!Permissions.hasWritePermission(fragment.projectId, "DELETE_FILE") &&
            !Permissions.hasWritePermission(fragment.projectId, "RENAME_FILE") &&
            !Permissions.hasWritePermission(fragment.projectId, "MOVE_FILE")
        ) {
            holder.containerView.findViewById<IconFontTextView>(R.id.iftAction).apply {
                visibility = View.GONE
            }
        } else {
            holder.containerView.findViewById<IconFontTextView>(R.id.iftAction).apply {
                visibility = View.VISIBLE
                setIcon(0, 14, fragment.getString(R.string.icon_more))
                singleClick {
                    // Converts the holder's position in the RecyclerView's real adapter into an
                    // index in this adapter. If the RecyclerView has no adapter, the index falls
                    // back to 0, the first item. fragment.view!! throws once the fragment's view
                    // is gone.
                    val actionIndex = fragment.view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter?.getWrappedPosition(
                        fragment.adapter,
                        holder.adapterPosition
                    ) ?: 0
                    get(actionIndex).let { item ->
                        if (item.icon == "3000") {
                            fragment.showSingleOperationActionSheet(item)
                        } else {
                            fragment.showSingleOperationActionSheet(item)
                        }
                    }
                }
            }
        }
        // A row tap uses the same position conversion and the same fallback to index 0 as the more
        // icon.
        holder.itemView.singleClick {
            val clickPosition = fragment.view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter?.getWrappedPosition(
                fragment.adapter,
                holder.adapterPosition
            ) ?: 0
            get(clickPosition).let { item ->
                if (item.deleteStatus == 1) {
                    ToastUtils.showToast(fragment.getString(R.string.file_is_deleted))
                    return@let
                }
                // Items whose icon is "3000" go to the presenter's onCheckOCRStatus with argument
                // 2; all others open through skipActivity.
                if (item.icon == "3000") {
                    fragment.presenter.onCheckOCRStatus(item, 2)
                } else fragment.skipActivity(item)
            }
        }
        return holder
    }
}
