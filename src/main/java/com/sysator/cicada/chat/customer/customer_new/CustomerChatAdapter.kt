/*
 * Binds each NewImMessage into an item_customer_chat row: the sender's avatar and name, a trimmed
 * send time, a read-status label, and a message body chosen by msg_type. Type 1 shows the
 * case-material card and hides the plain message block, while other types show the plain block,
 * with its title and content set for types 0, 2 and 3. The fragment passed in supplies the
 * inflater and context and starts ReadActivity, so binding relies on the fragment being attached,
 * because context is read with !!.
 */
package com.sysator.cicada.chat.customer.customer_new

import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.chat.readstate.ReadActivity
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.glide.loadAvatar
import kotlinx.android.synthetic.main.item_customer_chat.view.*

class CustomerChatAdapter(private val fragment: CustomerChatFragment) : AutoRefreshAdapter<CacheViewHolder, NewImMessage>() {
    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        val message = get(position)
        // The display name given to MemberBean is userName with the literal "main" put in front. A
        // null userId becomes an empty string, and a null head_color falls back to 3.
        var memberBean = MemberBean(
            message.userId ?: "",
            "main" + message.userName,
            message.avatar,
            memberColor = message.head_color ?: 3
        )
        holder.containerView.header.loadAvatar(memberBean)
        // "2020-01-01T10:00:00" -> "2020.01.01 10:00"
        val time = message.send_time?.replace("T", " ")?.replace("-", ".")
        holder.containerView.time.text = if(time!=null&&time.length>3) time.subSequence(0,time.length-3).toString() else time
        holder.containerView.name.text = message.userName
        // Only an unread_count of exactly 0 gets the fixed label in light gray. Any other value is
        // printed as a count in the accent color.
        if (message.unread_count == 0) {
            holder.containerView.tv_read.text = "全部已读"
            holder.containerView.tv_read.setTextColor(
                ContextCompat.getColor(
                    fragment.context!!,
                    R.color.colorLightGray
                )
            )
        } else {
            holder.containerView.tv_read.text = "${message.unread_count}人未读"
            holder.containerView.tv_read.setTextColor(
                ContextCompat.getColor(
                    fragment.context!!,
                    R.color.colorAccent
                )
            )
        }
        // The listener is set again on every bind and replaces the old one, so a recycled row
        // opens the read-state screen for its current message id.
        holder.containerView.tv_read.singleClick {
            fragment.startActivity(
                ReadActivity.getIntent(
                    fragment.context!!,
                    message.id
                )
            )
        }
        /**
         *
         * { "0": "文本／视频／图片",
        "1": "案件／调查资料",
        "2": "律师面谈预约回执",
        "3": "常见问题"}
         */
        when (message.msg_type) {
            // Type 1 uses the separate card layout built from content.title, contentMessage and
            // the optional reminder.
            1 -> {
                holder.containerView.item_message.visibility = View.GONE
                holder.containerView.item_collect_case_evidence_material.visibility = View.VISIBLE
                holder.containerView.textTitle.text = message.content.title
                holder.containerView.tv_message.text = message.content.contentMessage
                // Only an empty string hides the reminder. Any other value is shown as the
                // reminder text.
                if (message.content.reminderMesssage == "") {
                    holder.containerView.tv_remind.visibility = View.GONE
                } else {
                    holder.containerView.tv_remind.visibility = View.VISIBLE
                    holder.containerView.tv_remind.text =
                        message.content.reminderMesssage
                }
            }
            else -> {
                holder.containerView.item_message.visibility = View.VISIBLE
                holder.containerView.item_collect_case_evidence_material.visibility = View.GONE
                // Only types 0, 2 and 3 write text_title and text_content here.
                when (message.msg_type) {
                    0 -> {
                        holder.containerView.text_title.visibility = View.GONE
                        holder.containerView.text_content.text = message.message
                    }
                    2 -> {
                        holder.containerView.text_title.visibility = View.VISIBLE
                        holder.containerView.text_title.text = "律师面谈预约回执"
                        holder.containerView.text_content.text = message.message
                        val time = message.content.time
                        // A time longer than 16 characters is cut to its first 16, for example
                        // "2020-01-01 10:00:00" becomes "2020-01-01 10:00". Shorter or null values
                        // pass through, and String.format prints a null as "null".
                        val shownTime: CharSequence? = if(time!=null&&time.length>16) time.subSequence(0,16)else time
                        // The three %s slots are filled in order with lawyerName, shownTime and
                        // address.
                        val content2String = String.format(
                            "以下为您和%s律师的面谈预约信息，请留意:\n" + "\n" +
                                    "时间：%s\n" + "地点:%s",
                            message.content.lawyerName,
                            shownTime,
                            message.content.address
                        )
                        holder.containerView.text_content.text=content2String
                    }
                    3 -> {
                        holder.containerView.text_title.visibility = View.VISIBLE
                        holder.containerView.text_title.text = "常见问题"
                        holder.containerView.text_content.text = message.content.noteTitle
                    }
                }
            }
        }
    }

    // Inflating against the parent with attachToRoot false gives the row the parent's layout
    // params and leaves attaching it to RecyclerView.
    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): CacheViewHolder {
        var inflate = fragment.layoutInflater.inflate(R.layout.item_customer_chat, group, false)
        return CacheViewHolder(inflate)
    }
}
