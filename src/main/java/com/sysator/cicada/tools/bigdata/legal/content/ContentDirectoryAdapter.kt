/*
 * Lists a document's directory entries inside the popup. Tapping an entry finds the body item with
 * the same id in the activity's content adapter and scrolls the main list to that item's row in
 * group 3. After a short delay it pins the row to the top and brings up the floating button. The
 * popup closes on every tap, whether or not a match was found.
 */
package com.sysator.cicada.tools.bigdata.legal.content

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.getWrappedPosition
import com.sysator.cicada.R
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.iconfont.IconFontTextView

class ContentDirectoryAdapter(val activity: ContentActivity) : AutoRefreshAdapter<CacheViewHolder, Directory>() {
    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        (holder.itemView as TextView).text = get(position).content
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        return CacheViewHolder(activity.layoutInflater.inflate(R.layout.item_legal_content_diretory, parent, false))
            .apply {
                itemView.singleClick {
                    // The list's adapter may wrap this one, so getWrappedPosition maps the
                    // holder's position back to this adapter. If the list has no adapter, the
                    // first entry is used.
                    val adapter = (parent as RecyclerView).adapter
                    val position = if (adapter != null) {
                        adapter.getWrappedPosition(activity.directoryAdapter, adapterPosition)
                    } else {
                        0
                    }

                    // The result is -1 when no body item has this id, and the range check below
                    // then skips the scroll.
                    val index = activity.adapter.contentResponse.body.indexOfFirst {
                        it.id == get(position).id
                    }

                    // The index must be from 0 up to, but not including, the content adapter's
                    // item count; otherwise nothing scrolls.
                    activity.adapter.run { if (index in 0 until itemCount) index else null }
                        ?.let {
                            // child of the content group (group 3)
                            val positionForChild = activity.adapter.getPositionForChild(3, it)

                            // scrollToPosition only brings the row into view, often not at the
                            // top. The delayed step then scrolls by the row's top offset to align
                            // it, e.g. a top of 120 px gives scrollBy(0, 120).
                            activity.findViewById<RecyclerView>(R.id.recyclerView)
                                .scrollToPosition(positionForChild)

                            activity.findViewById<RecyclerView>(R.id.recyclerView).postDelayed({
                                val itemView =
                                    activity.findViewById<RecyclerView>(R.id.recyclerView)
                                        .findViewHolderForAdapterPosition(positionForChild)
                                // If the holder is not laid out yet, the offset is 0 and no extra
                                // scroll happens.
                                activity.findViewById<RecyclerView>(R.id.recyclerView)
                                    .scrollBy(0, itemView?.itemView?.top ?: 0)

                                // The button is made visible before the idle replay, because the
                                // listener returns early while the button is GONE.
                                activity.findViewById<IconFontTextView>(R.id.iftFloatingAction).apply {
                                    visibility = View.VISIBLE
                                    requestLayout()
                                }
                                activity.onScrollListener.onScrollStateChanged(
                                    activity.findViewById(R.id.recyclerView), RecyclerView.SCROLL_STATE_IDLE
                                )
                            }, 50)
                        }

                    // The popup closes right away, before the delayed alignment runs.
                    activity.popWindow.popupWindow.dismiss()
                }
            }
    }
}
