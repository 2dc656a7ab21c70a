/*
 * Handles taps on a file of an approval's handle record by opening a matching preview. Deleted
 * files only show a toast. Images open the image gallery with the viewable images of the same
 * record, positioned on the tapped one. Office-online or OSS files open their preview screens, and
 * other files do nothing.
 */
package com.sysator.cicada.tools.approval.content

import android.view.View

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.lawcase.file.preview.image.ImagePreviewActivity
import com.sysator.cicada.lawcase.file.preview.image.Picture
import com.sysator.cicada.lawcase.file.preview.others.ExcelPreviewActivity
import com.sysator.cicada.lawcase.file.preview.others.PreviewActivity
import com.sysator.cicada.tools.approval.finance.FinanceFileBean
import com.sysator.cicada.utils.ToastUtils

private class ApprovalFileClickListener(
    private val fileBean: FinanceFileBean,
    private val adapter: ApprovalContentAdapter,
    private val holder: CacheViewHolder,
    private val handleRecord: HandleRecordInfo
) : (View) -> Unit {
    override fun invoke(p1: View) {
        if (fileBean.deleteStatus == 1) {
            ToastUtils.showToast(adapter.mContext.getString(R.string.file_is_deleted))
            return
        }
        if (fileBean.isImage()) {//取出本记录中可查看的图片
            // Only entries whose icon is 2000 and that can be viewed join the gallery, each keyed
            // by the project id.
            val taskPicData = ArrayList(handleRecord.fileList.filter { it.icon != null && it.icon == 2000 && it.canView }
                .map { Picture(adapter.approvalBean.projectInfo.projectId, it.id, it.path, it.name) })

            //获取对应的position
            var position = 0
            val iterator = taskPicData.iterator()
            // Counts the images before the one with the tapped id; ids a, b, c with b tapped give
            // position 1, and with no match position ends at the list size.
            while (iterator.hasNext() && iterator.next().id != fileBean.id) {
                position++
            }
            adapter.mContext.startActivity(ImagePreviewActivity.open(adapter.mContext, taskPicData, position, ""))
        } else if (fileBean.isOfficeOnline() || fileBean.isOssFile()) {
            // Office-online files take precedence when both checks hold.
            val intent = if (fileBean.isOfficeOnline()) {
                ExcelPreviewActivity.open(adapter.mContext, fileBean.fileBean)
            } else PreviewActivity.open(adapter.mContext, fileBean.fileBean)
            adapter.mContext.startActivity(intent)
        }
    }
}

// The adapter builds these listeners only for files of an existing handle record.
internal fun fileItemClickListener(fileBean: FinanceFileBean, adapter: ApprovalContentAdapter, holder: CacheViewHolder,
                                   approveRecord: HandleRecordInfo?): (View) -> Unit =
    ApprovalFileClickListener(fileBean, adapter, holder, approveRecord!!)
