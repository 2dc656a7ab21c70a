/*
 * Action handler for the bottom popup on a task's attached option file. The unlink entry asks the
 * presenter to unlink the file, and any other entry opens a preview of it.
 */
package com.sysator.cicada.task

import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.lawcase.file.preview.image.ImagePreviewActivity
import com.sysator.cicada.lawcase.file.preview.image.Picture
import com.sysator.cicada.lawcase.file.preview.others.ExcelPreviewActivity
import com.sysator.cicada.lawcase.file.preview.others.PreviewActivity
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow

class UnlinkOptionClick constructor(private val window: BottomActionPopupWindow, private val adapter: TaskDetailAdapter,
                                    private val optionBean: FileBean, private val permission: Boolean) : (Int) -> Unit {

    override fun invoke(position: Int) {
        // The action is chosen by the picked item's text, so this literal must match the label
        // placed in the popup's items.
        if (window.items[position] as String == "取消关联") {
            adapter.presenter.onFileUnlink(optionBean.id)
        } else {
            // icon "2000" marks an image: preview all viewable images of the task
            if ("2000" == optionBean.icon) {
                // The gallery holds the task's options that are images, can be viewed and are not
                // marked deleted, each tagged with the project id.
                adapter.taskDetailBean.options.filter { it.icon == "2000" }
                        .filter { it.canView }
                        .filter { it.deleteStatus != 1 }
                        .map { Picture(adapter.projectId, it.id, it.path, it.name) }.let {
                            // An empty list becomes null, so no preview starts when no image
                            // qualifies.
                            if (it.isEmpty()) null else ArrayList(it)
                        }?.let {
                            (adapter.mContext as BaseActivity)
                                    .startActivityWithTransition(ImagePreviewActivity.open(adapter.mContext, it, it.indexOfFirst { it.id == optionBean.id }, projectId = adapter.projectId))
                        }
            } else {
                (adapter.mContext as BaseActivity)
                        .startActivityWithTransition(if (optionBean.isOfficeOnline) ExcelPreviewActivity.open(adapter.mContext, optionBean) else PreviewActivity.open(adapter.mContext, optionBean))
            }
        }
    }
}
