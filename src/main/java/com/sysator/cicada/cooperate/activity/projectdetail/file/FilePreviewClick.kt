/*
 * Opens a preview of a project file by copying its fields into an OptionFile and handing that to
 * FileOpenUtils along with the hosting activity.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.file

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.cooperate.entity.OptionFile
import com.sysator.cicada.cooperate.entity.ProjectFileBean
import com.sysator.cicada.utils.FileOpenUtils
import com.sysator.cicada.utils.ToastUtils

private class FilePreviewClick(
    private val file: ProjectFileBean,
    private val adapter: ProjectFileFragment.ProjectFileAdapter,
    position: Int,
    holder: CacheViewHolder
) : (View) -> Unit {
    override fun invoke(it: View) {
        // Unless uploadStatus is 4, previewing is refused with a toast.
        if (file.uploadStatus != 4) {
            ToastUtils.showToast("不能预览这个文件")
            return
        }
        // requireActivity throws when the fragment is detached, and if the activity is not an
        // AppCompatActivity the click does nothing.
        val c = adapter.fragment.requireActivity() as? AppCompatActivity
        if (c != null) {
            // A null extension or name becomes an empty string.
            FileOpenUtils.openFile(
                OptionFile(
                    fileExt = file.extension.orEmpty(),
                    name = file.name.orEmpty(),
                    fileId = file.fileId,
                    thumbnailUrl = file.imageThumbnail,
                    url = file.imageUrl
                ), c
            )
        }
    }
}
