/*
 * Click handler for a file attached to a task comment. It finds the FileBean behind the clicked
 * row, stops on deleted or unviewable files, and otherwise opens a preview. Images open in a
 * gallery of the live images from all comments, positioned at the clicked one; other files go to
 * the office or generic previewer.
 */
package com.sysator.cicada.task

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.base.permission.Permissions
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.lawcase.file.preview.image.ImagePreviewActivity
import com.sysator.cicada.lawcase.file.preview.image.Picture
import com.sysator.cicada.lawcase.file.preview.others.ExcelPreviewActivity
import com.sysator.cicada.lawcase.file.preview.others.PreviewActivity
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.TitleAndMessageSingleButtonDialog

class FileItemClickHandler
constructor(private val holder: CacheViewHolder, private val adapter: TaskDetailAdapter) :
    (View) -> Unit {
    override fun invoke(view: View) {
        // Reads the holder's position at click time and maps it to the index that commentHelper
        // expects.
        val filePosition = adapter.getChildPositionForPosition(2, holder.adapterPosition)
        val fileBean = adapter.commentHelper[filePosition] as FileBean
        // Files with deleteStatus 1 never open: users without write permission get at most a
        // toast, and the rest get an explanatory dialog.
        if (fileBean.deleteStatus == 1) {
            if (!(Permissions.hasWritePermission(adapter.projectId, "PRO_TASK"))) {
                if (Permissions.shouldToast(adapter.projectId)) {
                    ToastUtils.showToast("你没有操作权限")
                }
                return
            }
            TitleAndMessageSingleButtonDialog.newInstance("文件已被删除", "该文件已从评论附件中删除，无法继续使用", "确定")
                    .show((adapter.mContext as FragmentActivity).supportFragmentManager, null)
            return
        }
        // Stops here for files the bean marks as not viewable, before any activity is started.
        if (!fileBean.canView) {
            ToastUtils.showToast("不支持打开该类型文件", false)
            return
        }
        // icon "2000" marks an image: preview all images attached to the comments
        if (fileBean.icon == "2000") {
            // Flattens the optional files of every comment and keeps only images that are not
            // marked deleted.
            val datas = ArrayList(adapter.commentHelper.getCommentBeen().map { it.optionalFiles }
                    .flatten()
                    .filter { it.icon == "2000" }
                    .filter { it.deleteStatus != 1 }
                    .map { Picture(id = it.id, uri = it.path) })
            // Matches by path, not by id, so the first image with the same path is selected.
            val position = datas.indexOfFirst { it.uri == fileBean.path }
            (adapter.mContext as BaseActivity).
                    startActivityWithTransition(ImagePreviewActivity.open(adapter.mContext, datas, position, projectId = adapter.projectId))
        } else {
            (adapter.mContext as BaseActivity).
                    startActivityWithTransition(if (fileBean.isOfficeOnline) ExcelPreviewActivity.open(adapter.mContext, fileBean) else PreviewActivity.open(adapter.mContext, fileBean))
        }
    }
}
