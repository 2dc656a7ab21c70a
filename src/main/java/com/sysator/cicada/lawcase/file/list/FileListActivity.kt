/*
 * Hosts the file list screen. open packs the project and folder identifiers into an Intent, and
 * initView reads them back and adds a FileListFragment built from them into the layout's fragment
 * container.
 */
package com.sysator.cicada.lawcase.file.list

import android.content.Context
import android.content.Intent

import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity

class FileListActivity : BaseActivity() {
    companion object {
        /**
         * The extra keys here must match the ones initView reads; title is read back as the
         * project name.
         */
        fun open(context: Context, projectId: String, rootFolderId: String, projectScope: String, title: String, folderId: String): Intent {
            return Intent(context, FileListActivity::class.java)
                    .putExtra("projectId", projectId)
                    .putExtra("rootFolderId", rootFolderId)
                    .putExtra("projectScope", projectScope)
                    .putExtra("title", title)
                    .putExtra("folderId", folderId)
        }
    }

    override fun initView() {
        // getStringExtra yields null for any extra the Intent lacks, and that null is passed on to
        // the fragment.
        val projectId = intent.getStringExtra("projectId")
        val rootFolderId = intent.getStringExtra("rootFolderId")
        val projectName = intent.getStringExtra("title")
        val projectScope = intent.getStringExtra("projectScope")
        val folderId = intent.getStringExtra("folderId")
        // newInstance takes the values in a different order from open: scope and name come before
        // the root folder id.
        supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, FileListFragment.newInstance(projectId, projectScope, projectName, rootFolderId, folderId))
                .commit()
    }

    override fun getContentViewLayoutId(): Int = R.layout.activity_file_explorer
}
