/*
 * Lists the comments and replies under one record and picks each item's layout from its tid: "0"
 * gives the comment layout and any other value gives the reply layout. getItemViewType and
 * onCreateViewHolder share this 0/1 code, and onBindViewHolder fills the matching views. A tap
 * opens CommentOrReplyActivity for a result under responseCode, and a long press reports a
 * deletion through lisenter.
 */
package com.sysator.cicada.tools.customer.record.fragment

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.singleClick
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.tools.customer.CustomerMessage
import com.sysator.cicada.tools.customer.comment.CommentOrReplyActivity

class ReplyOrCommentAdapter(val context: Context, private val recordId:String,private val responseCode:Int,private val positionRecord:Int,private val lisenter:CallBackDeleteOperation) :
        AutoRefreshAdapter<CacheViewHolder, CustomerMessage>() {

    interface CallBackDeleteOperation {
        fun callBackDelete(id: String,groupPosition:Int)
    }

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        val dataBean = get(position)
        // Uses the same tid test as getItemViewType, so the ids looked up here exist in the
        // inflated layout. For a reply, the title reads fromUserName回复toUserName followed by a
        // colon.
        if (dataBean.tid == "0") {
            holder.containerView.findViewById<TextView>(R.id.txtCommentName).text = dataBean.fromUserName
            holder.containerView.findViewById<TextView>(R.id.txtCommentValue).text = dataBean.content
        } else {
            holder.containerView.findViewById<TextView>(R.id.txtReplyTitle).text =
                    "${dataBean.fromUserName}回复${dataBean.toUserName}:"
            holder.containerView.findViewById<TextView>(R.id.txtReplyValue).text = dataBean.content
        }
        holder.itemView.singleClick {
            (context as BaseActivity).startActivityWithTransition(
                    CommentOrReplyActivity.newInstance(context,dataBean.id ?:"",recordId,dataBean.fromUserName?:"",2,positionRecord
                    ), responseCode
            )
        }
        holder.itemView.setOnLongClickListener {
            // 删除回复或者评论
            if(dataBean.isDeleted){
                lisenter.callBackDelete(dataBean.id?:"",positionRecord)
            }
            true
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        return if (viewType == 0) {
            CacheViewHolder(LayoutInflater.from(context).inflate(R.layout.comment_item, parent, false)).apply {
                // Holders are not recycled, so each row keeps the views inflated for it.
                setIsRecyclable(false)
            }
        } else {
            CacheViewHolder(LayoutInflater.from(context).inflate(R.layout.reply_item, parent, false)).apply {
                setIsRecyclable(false)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val data = this.get(position)
        return when (data.tid) {
            "0" -> {
                0
            }
            else -> {
                1
            }

        }
    }
}
