/*
 * Opens a folder row by starting ProjectFileFolderActivity for that folder and the current
 * project.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.file

import android.view.View
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.cooperate.entity.ProjectFileBean

/**
 * 点击进入文件夹
 */
private class OpenFolderClick(
    private val file: ProjectFileBean,
    private val adapter: ProjectFileFragment.ProjectFileAdapter,
    position: Int,
    holder: CacheViewHolder
) : (View) -> Unit {

    override fun invoke(it: View) {
        // Request code 100 is passed so the result returned from the folder screen can be told
        // apart from other results.
        adapter.fragment.startActivityWithTransition(
            ProjectFileFolderActivity.buildIntent(
                adapter.fragment.requireContext(),
                file,
                adapter.fragment.projectId
            ),
            100
        )
    }
}
