/*
 * Shows one folder of a project by hosting ProjectFileFragment for that folder. The project id and
 * folder come from intent extras that buildIntent sets. The title shows the folder name, and the
 * left arrow acts as back. Leaving the screen always returns RESULT_OK to the caller.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.file

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.cooperate.entity.ProjectFileBean
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.iconfont.IconFontTextView

class ProjectFileFolderActivity : BaseActivity() {
    /**
     * These values are read lazily from the extras, so they are null if the activity was started
     * without buildIntent.
     */
    private val folder by lazy { intent.getParcelableExtra<ProjectFileBean>(FOLDER_INFO) }
    private val projectId by lazy { intent.getStringExtra(PROJECT_ID) }

    companion object {
        private const val FOLDER_INFO = "folder_info"
        private const val PROJECT_ID = "project_id"

        fun buildIntent(context: Context, folder: ProjectFileBean, projectId: String): Intent {
            return Intent(context, ProjectFileFolderActivity::class.java)
                    .putExtra(FOLDER_INFO, folder)
                    .putExtra(PROJECT_ID, projectId)
        }
    }

    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftTitle).text = folder?.name

        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 14, getString(R.string.icon_left_allow), true, false)
            singleClick { onBackPressed() }
        }

        // The fragment is added only when both projectId and folderId are present; otherwise the
        // container stays empty and the transaction is never committed. commitAllowingStateLoss
        // still commits after the state has been saved, but the change can be lost if the activity
        // is restored.
        supportFragmentManager.beginTransaction().also { transaction ->
            projectId?.let { projectId ->
                folder?.folderId?.let { folderId ->
                    transaction.replace(R.id.container, ProjectFileFragment.newInstance(projectId,folderId)).commitAllowingStateLoss()
                }
            }
        }
    }

    override fun onBackPressed() {
        // The result is set before super finishes the activity, so it is delivered; the title-bar
        // arrow goes through this path too.
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }

    override fun getContentViewLayoutId() = R.layout.activity_coop_project_file_folder
}
