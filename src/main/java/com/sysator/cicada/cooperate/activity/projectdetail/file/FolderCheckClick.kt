/*
 * Gives folders the same selection toggle as files, keyed by folderId in the shared checkedFile
 * map, with no upload-status check.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.file

import android.view.View
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.cooperate.entity.ProjectFileBean

/**
 * 点击复选框，切换是否选中的文件夹
 */
private class FolderCheckClick(
    private val itemHolder: CacheViewHolder,
    private val isChecked: Boolean,
    private val file: ProjectFileBean,
    private val adapter: ProjectFileFragment.ProjectFileAdapter,
    position: Int,
    holder: CacheViewHolder
) : (View) -> Unit {

    /**
     * isChecked is fixed at construction, and the redraw below is what shows the new state.
     */
    override fun invoke(it: View) {
        if (isChecked) {
            adapter.fragment.checkedFile.remove(file.folderId)
        } else {
            adapter.fragment.checkedFile[file.folderId.orEmpty()] = file
        }
        // Redraw the row at its current adapter position, then update the fragment's selection
        // count.
        adapter.notifyItemChanged(itemHolder.adapterPosition)
        adapter.fragment.updateCheckedCount()
    }
}
