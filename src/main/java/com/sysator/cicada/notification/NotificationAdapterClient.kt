/*
 * Binds notification rows inside a swipe layout. A tap and the swiped delete button both go to the
 * fragment's presenter, and a tap can also open a push target.
 */
package com.sysator.cicada.notification

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.R
import com.sysator.cicada.bean.MessageBean
import com.sysator.cicada.push.PushJump
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.SwipeLayout

/**
 * Rows of the notification list: a tap marks an unread row read and opens its target, the swiped
 * delete button removes it.
 */
internal class NotificationAdapterClient(
        wrapper: StatusWrapper<*>,
        private val recyclerView: RecyclerView,
        private val fragment: NotificationListFragment
) : AutoRefreshAdapter<CacheViewHolder, MessageBean>() {

    /**
     * Each row's root view is a SwipeLayout; onBindViewHolder casts it to that type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder =
            CacheViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false))

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        val message = this[position]
        (holder.itemView as SwipeLayout).apply {
            // Every row shares the fragment's groupLock.
            setGroupLock(fragment.groupLock)
            // Recycled rows may still be swiped open, so each bind closes the drawer.
            closeDrawer()
        }
        with(holder.containerView) {
            findViewById<TextView>(R.id.txtNotificationTitle).text = message.title
            findViewById<TextView>(R.id.txtNotificationBody).text = message.body
            findViewById<TextView>(R.id.txtNotificationTime).text = message.createTime
            // A readStatus of 0 is treated as unread: it shows the dot and triggers markAsRead on
            // tap.
            findViewById<View>(R.id.viewUnreadDot).visibility = if (message.readStatus == 0) View.VISIBLE else View.GONE
            findViewById<View>(R.id.layoutNotificationContent).singleClick {
                // Unread rows are marked read before the jump. Read rows skip the request.
                if (message.readStatus == 0) fragment.presenter.markAsRead(message.id)
                // The jump happens only when msgEventData is non-empty; otherwise the tap just
                // marks the row read.
                if (!message.msgEventData.isNullOrEmpty())
                    PushJump.instance.jump(recyclerView.context, message.msgEventData)
            }
            findViewById<View>(R.id.txtNotificationDelete).singleClick {
                // The position is read when the click happens, not when the row is bound, so it
                // reflects rows removed since then. The unread flag is passed along with it.
                fragment.presenter.deleteMessage(message.id, holder.adapterPosition, message.readStatus == 0)
            }
        }
    }
}
