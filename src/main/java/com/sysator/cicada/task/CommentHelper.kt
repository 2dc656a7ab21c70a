/*
 * Holds a task's comments and a flattened row list for a list view in which each comment is
 * followed directly by its attached files. commentBeen keeps only the comments, data keeps the
 * mixed rows, and every mutator rebuilds or extends data so that both lists stay in the same
 * order. The row type comes from the class of each data element, and bindItemView uses it to fill
 * a cached holder.
 */
package com.sysator.cicada.task

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.TaskCommentBean
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.utils.glide.loadFileIcon
import com.sysator.cicada.view.iconfont.IconFontTextView

internal class CommentHelper {

    /**
     * Comments only, in display order; data is rebuilt from this list.
     */
    private val commentBeen = arrayListOf<TaskCommentBean>()
    /**
     * Mixed TaskCommentBean and FileBean rows. For example, comment A with two files and comment B
     * with none give [A, fileA1, fileA2, B], size 4.
     */
    private val data = arrayListOf<Any>()

    /**
     * Counts file rows as well as comments, so it can exceed the number of comments.
     */
    internal fun getChildrenCount() = data.size

    fun getCommentBeen(): List<TaskCommentBean> = commentBeen

    /**
     * A null list is ignored and leaves both lists unchanged, while an empty list clears them.
     */
    internal fun setCommentBeen(commentBeen: List<TaskCommentBean>?) {
        if (commentBeen == null) {
            return
        }
        this.commentBeen.clear()
        this.commentBeen.addAll(commentBeen)

        data.clear()
        commentBeen.forEach { bean ->
            data.add(bean)
            val optionalFiles = bean.optionalFiles
            if (optionalFiles != null && optionalFiles.isNotEmpty()) {
                data.addAll(optionalFiles)
            }
        }
    }

    /**
     * Appends without clearing and extends data in place. The result matches a full rebuild of the
     * combined list, which suits loading another page.
     */
    internal fun addCommentBeen(commentBeen: List<TaskCommentBean>) {
        this.commentBeen.addAll(commentBeen)
        commentBeen.forEach { bean ->
            data.add(bean)
            val optionalFiles = bean.optionalFiles
            if (optionalFiles != null && optionalFiles.isNotEmpty()) {
                data.addAll(optionalFiles)
            }
        }
    }

    /**
     * position indexes comments, not rows, and must lie in 0..size or add throws
     * IndexOutOfBoundsException. data is rebuilt because the inserted comment and its files shift
     * every later row.
     */
    internal fun addCommentBean(commentBean: TaskCommentBean, position: Int) {
        commentBeen.add(position, commentBean)
        data.clear()
        commentBeen.forEach { bean ->
            data.add(bean)
            val optionalFiles = bean.optionalFiles
            if (optionalFiles != null && optionalFiles.isNotEmpty()) {
                data.addAll(optionalFiles)
            }
        }
    }

    /**
     * Rebuilds data while walking the comments and drops each comment whose id matches, together
     * with its files; TextUtils.equals treats two nulls as equal. An unknown id simply rebuilds
     * the same rows.
     */
    internal fun remove(commentId: String) {
        data.clear()

        val iterator = commentBeen.iterator()
        while (iterator.hasNext()) {
            val bean = iterator.next()
            if (TextUtils.equals(commentId, bean.id)) {
                iterator.remove()
            } else {
                data.add(bean)
                val optionalFiles = bean.optionalFiles
                if (optionalFiles != null && optionalFiles.isNotEmpty()) {
                    data.addAll(optionalFiles)
                }
            }
        }
    }

    /**
     * Any row that is not a TaskCommentBean is reported as a file row.
     */
    internal fun getChildViewType(childPosition: Int): Int {
        return if (data[childPosition] is TaskCommentBean) ITEM_TYPE_COMMENT else ITEM_TYPE_FILE
    }

    operator fun get(position: Int) = data[position]

    internal fun bindItemView(holder: CacheViewHolder, childPosition: Int) {
        with(holder.containerView) {
            when (getChildViewType(childPosition)) {
                ITEM_TYPE_COMMENT -> {
                    val bean = this@CommentHelper.data[childPosition] as TaskCommentBean
                    // Every "-" in createTime becomes ".", so "1-2" shows as "1.2".
                    findViewById<TextView>(R.id.txtName).text = "${bean.username}  ${bean.createTime.replace("-", ".")}"
                    findViewById<TextView>(R.id.txtContent).text = bean.content

                    // Empty content hides the text view, so a comment with only files shows no
                    // blank text line.
                    findViewById<TextView>(R.id.txtContent).visibility = if (bean.content.isEmpty()) View.GONE else View.VISIBLE

                    loadAvatar(findViewById<IconFontTextView>(R.id.iftCommentAvatar), bean.toMember())
                }

                ITEM_TYPE_FILE -> {
                    val bean = this@CommentHelper.data[childPosition] as FileBean
                    loadFileIcon(findViewById<ImageView>(R.id.imgCommentFile), bean)
                    findViewById<TextView>(R.id.txtCommentFileName).text = bean.name
                    findViewById<TextView>(R.id.txtFileSize).text = bean.size
                }
            }
        }
    }

    companion object {
        /**
         * getChildViewType returns these values and bindItemView switches on them.
         */
        const val ITEM_TYPE_COMMENT = 9
        const val ITEM_TYPE_FILE = 10
    }

}
