/*
 * Toggles a file in the fragment's checkedFile map, keyed by file id, using the isChecked state
 * captured at construction, then redraws the row and refreshes the checked count.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.file

import android.view.View
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.cooperate.entity.ProjectFileBean
import com.sysator.cicada.utils.ToastUtils

private class FileCheckClick(
    private val itemHolder: CacheViewHolder,
    private val file: ProjectFileBean,
    private val isChecked: Boolean,
    private val adapter: ProjectFileFragment.ProjectFileAdapter,
    position: Int,
    holder: CacheViewHolder
) : (View) -> Unit {
    override fun invoke(it: View) {
        // Files with any uploadStatus other than 4 are refused with a toast.
        if (file.uploadStatus != 4) {
            ToastUtils.showToast("不能操作这个文件")
            return
        }
        if (isChecked) {
            adapter.fragment.checkedFile.remove(file.fileId)
        } else {
            adapter.fragment.checkedFile[file.fileId.orEmpty()] = file
        }
        // adapterPosition gives the row's current position, not the one it had when bound.
        adapter.notifyItemChanged(itemHolder.adapterPosition)
        adapter.fragment.updateCheckedCount()
    }
}
