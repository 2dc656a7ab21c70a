/*
 * Hosts EditFragment for editing a project's files. open builds an Intent carrying the project id,
 * root folder id, file list and folder count. initView reads those extras back under the same keys
 * and installs the fragment without adding it to the back stack.
 */
package com.sysator.cicada.lawcase.file.edit

import android.content.Context
import android.content.Intent
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.lawcase.file.list.FileListFragment
import com.sysator.cicada.utils.ActivityUtils

class EditActivity : BaseActivity() {
    override fun initView() {
        val intent = intent
        val projectId = intent.getStringExtra("projectId")
        // Declared non-null, so a missing rootFolderId extra throws here rather than reaching the
        // fragment as null.
        val rootFolderId: String = intent.getStringExtra("rootFolderId")
        val fileBeen = intent.getParcelableArrayListExtra<FileBean>("fileBeen")
        // Defaults to 0 when the extra is absent.
        val folderCount: Int = intent.getIntExtra("folderCount", 0)
        ActivityUtils.replaceWithOutBackStack(supportFragmentManager, R.id.fragment_container,
                EditFragment.newInstance(projectId, rootFolderId, fileBeen, folderCount),
                FileListFragment::class.java.simpleName, 0, 0, 0, 0)
    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_file_edit
    }

    companion object {
        /**
         * Returns the Intent without starting it, and the caller launches it. The keys must match
         * the ones read in initView.
         */
        fun open(context: Context, projectId: String, rootFolderId: String,
                 fileBeen: ArrayList<FileBean>, folderCount: Int):Intent {
            return Intent(context, EditActivity::class.java)
                    .putExtra("projectId", projectId)
                    .putExtra("rootFolderId", rootFolderId)
                    .putExtra("fileBeen", fileBeen)
                    .putExtra("folderCount", folderCount)
        }
    }
}
