/*
 * Turns two Http400Exception codes into a full-screen status page in the activity. Each branch
 * builds a view with GlobeStatusViewHolder.globalSingleActionHolder2, sets its icon, message and a
 * back button that calls activity.onBackPressed, then replaces everything under
 * android.R.id.content with it. Code 90009 shows the exception's own message, or a project-deleted
 * text when that is null or empty. Code 90018 always shows an approval-deleted text. Any other
 * throwable is left untouched and handle returns false.
 */
package com.sysator.cicada.base.exception

import android.app.Activity
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.iconfont.IconFontTextView

class ProjectDeleteExceptionHandler : IExceptionHandler {
    override fun handle(activity: Activity, t: Throwable): Boolean {

        if (t is Http400Exception && t.code == 90009) {
            val rootView = activity.findViewById<ViewGroup>(android.R.id.content)
            val holder = GlobeStatusViewHolder.globalSingleActionHolder2(rootView)
            holder.containerView.findViewById<IconFontTextView>(R.id.iftStatus)
                    .setIcon(0, 70, R.string.icon_no_project)
            holder.containerView.findViewById<TextView>(R.id.txtActionMessage).text =
                    if (t.message.isNullOrEmpty()) "该项目已被删除" else t.message
            holder.containerView.findViewById<Button>(R.id.txtAction).apply {
                text = "返回"
                singleClick {
                    activity.onBackPressed()
                }
            }
            with(rootView) {
                // Clearing the existing children first makes the status page replace the screen
                // content rather than sit on top of it. The -1, -1 layout params are MATCH_PARENT
                // in both directions.
                removeAllViews()
                addView(holder.itemView, ViewGroup.LayoutParams(-1, -1))
            }
        } else if (t is Http400Exception && t.code == 90018) {
            val rootView = activity.findViewById<ViewGroup>(android.R.id.content)
            val holder = GlobeStatusViewHolder.globalSingleActionHolder2(rootView)
            holder.containerView.findViewById<IconFontTextView>(R.id.iftStatus)
                    .setIcon(0, 70, R.string.icon_no_project)
            holder.containerView.findViewById<TextView>(R.id.txtActionMessage).text =
                    "该审批已被删除"
            holder.containerView.findViewById<Button>(R.id.txtAction).apply {
                text = "返回"
                singleClick {
                    activity.onBackPressed()
                }
            }
            with(rootView) {
                removeAllViews()
                addView(holder.itemView, ViewGroup.LayoutParams(-1, -1))
            }
        } else {
            return false
        }

        // Reached only from the two handled branches.
        return true
    }
}
