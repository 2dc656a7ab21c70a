/*
 * Handles a click on an attachment in a finance approval handle record by picking a preview. A
 * file whose deleteStatus is 1 only shows a toast. An image opens the image preview gallery, built
 * from the record's viewable image files. An office-online or OSS file opens the matching preview
 * activity. Any other file does nothing. The context and the approval bean both come from the
 * adapter given at construction.
 */
package com.sysator.cicada.tools.approval.finance

import android.view.View

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.lawcase.file.preview.image.ImagePreviewActivity
import com.sysator.cicada.lawcase.file.preview.image.Picture
import com.sysator.cicada.lawcase.file.preview.others.ExcelPreviewActivity
import com.sysator.cicada.lawcase.file.preview.others.PreviewActivity
import com.sysator.cicada.utils.ToastUtils

import java.util.ArrayList

class FinanceFileClickListener : (View) -> Unit {
    private val fileBean: FinanceFileBean
    private val adapter: FinanceApprovalContentAdapter
    private val holder: CacheViewHolder
    private val handleRecord: FinanceHandleRecordInfo

    constructor (fileBean: FinanceFileBean,
                 adapter: FinanceApprovalContentAdapter,
                 holder: CacheViewHolder,
                 handleRecord: FinanceHandleRecordInfo) : super() {
        this.fileBean = fileBean
        this.adapter = adapter
        this.holder = holder
        this.handleRecord = handleRecord
    }


    override fun invoke(it: View) {
        if (fileBean.deleteStatus == 1) {
            ToastUtils.showToast(adapter.mContext.getString(R.string.file_is_deleted))
            return
        }

        //判断是否是图片
        if (fileBean.isImage()) {
            // The gallery holds only those files of this handle record whose icon is 2000 and
            // whose canView is true. Each one becomes a Picture carrying the adapter's project id.
            val list = handleRecord.fileList.filter { bean ->
                (bean.icon != null
                        && bean.icon == 2000
                        && bean.canView)
            }
            val list2 = list.map {
                Picture(adapter.approvalBean.projectId,
                        it.id,
                        it.path,
                        it.name)
            }
            val list3 = list2.toList()
            val pictures = ArrayList(list3)
            // 当前点击图片在预览列表中的位置
            var position = 0
            // The start position is the index of the clicked file's id in the gallery. If that id
            // is not in the list, position ends equal to the list size; with two pictures and no
            // match, it is 2.
            for (picture in pictures) {
                if (picture.id == fileBean.id) {
                    break
                }
                position++
            }
            adapter.mContext.startActivity(ImagePreviewActivity.open(adapter.mContext, pictures, position, ""))
            return
        }

        //判断是不是非图片支持在线查看的文件
        if (fileBean.isOfficeOnline() || fileBean.isOssFile()) {
            // The office-online check comes first, so a file that passes both checks opens
            // ExcelPreviewActivity.
            adapter.mContext.startActivity(if (fileBean.isOfficeOnline()) ExcelPreviewActivity.open(adapter.mContext, fileBean.fileBean)
            else PreviewActivity.open(adapter.mContext, fileBean.fileBean))
            return
        }


    }

}
