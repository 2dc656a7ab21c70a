/*
 * Item-click handler for a single file's bottom action menu: it maps the clicked item's label to
 * rename, move or delete for the bound FileBean.
 */
package com.sysator.cicada.lawcase.file.list

import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow

/**
 * 单个文件操作菜单的点击事件
 */
class SingleOperationAction(
        private val window: BottomActionPopupWindow,
        private val fragment: FileListFragment,
        private val bean: FileBean
) : (Int) -> Unit {
    override fun invoke(position: Int) {
        // Matching is by the item's text, so any label other than these two falls through to the
        // delete dialog, including an unknown one.
        if (window.items[position] == "重命名") {
            fragment.showFileRenameDialog(bean)
        } else if (window.items[position] == "移动到") {
            fragment.presenter.onSkipToMoveToActivity(fragment.activity!!, bean)
        } else {
            fragment.showDeleteDialog(bean)
        }
    }
}
