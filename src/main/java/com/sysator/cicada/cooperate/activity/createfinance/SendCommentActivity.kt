/*
 * Hosts SendCommentDialog in an activity and returns what the dialog sends as an activity result.
 * buildIntent puts the project and task ids in extras, and initView reads them and shows the
 * dialog. A sent comment sets RESULT_OK with COMMENT, FILES and AT_USER, where AT_USER holds the
 * users as JSON. Dismissing the dialog calls onBackPressed, which ends the activity and delivers
 * any result.
 */
package com.sysator.cicada.cooperate.activity.createfinance

import android.content.Context
import android.content.Intent
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.cooperate.activity.projecttask.SendCommentDialog
import com.sysator.cicada.utils.GsonUtils

class SendCommentActivity : BaseActivity() {

    companion object {

        private const val PROJECT_ID = "project_id"
        private const val TASK_ID = "task_id"

        /**
         * Public keys the caller uses to read the result intent.
         */
        const val COMMENT = "comment"
        const val FILES = "files"
        const val AT_USER = "at_user"
        fun buildIntent(context: Context, projectId: String, taskId: String): Intent {
            return Intent(context, SendCommentActivity::class.java)
                .putExtra(PROJECT_ID, projectId)
                .putExtra(TASK_ID, taskId)
        }
    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_send_comment
    }

    override fun initView() {
        // Posting defers showing the dialog until the decor view runs the queued task, after
        // initView returns.
        window.decorView.post {
            // Missing extras become empty strings instead of null.
            val projectId = intent.getStringExtra(PROJECT_ID) ?: ""
            val taskId = intent.getStringExtra(TASK_ID) ?: ""
            SendCommentDialog.newInstance(projectId, taskId)
                .apply {
                    setOnCommentSendListener { comment, files, users ->
                        val intent = Intent().apply {
                            putExtra(COMMENT, comment)
                            putExtra(FILES, files)
                            putExtra(AT_USER, GsonUtils.toJson(users))
                        }
                        // setResult alone does not finish the activity. Closing relies on
                        // dismissCallback below.
                        setResult(RESULT_OK, intent)
                    }

                    dismissCallback = { onBackPressed() }
                }.show(supportFragmentManager, SendCommentDialog::class.java.simpleName)
        }
    }
}
