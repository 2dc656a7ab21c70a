/*
 * Search presenter extends the file list presenter, keeps the latest keyword and passes it to the
 * inherited getCurrentDirectory.
 */
package com.sysator.cicada.lawcase.file.search

import com.sysator.cicada.lawcase.file.list.FileExplorerContract
import com.sysator.cicada.lawcase.file.list.FileListPresenter

class SearchPresenter(
        view: FileExplorerContract.View,
        module: FileExplorerContract.Module,
        projectId: String,
        projectScope: String,
        rootDirectoryId: String,
        folderId: String
) : FileListPresenter(view, module, projectId, projectScope, rootDirectoryId, folderId), SearchContract.Presenter {

    private var keyword: String = ""

    /**
     * The parent's subscribe is not called here, so listing starts only from onSearch.
     */
    override fun subscribe() {

    }

    override fun onSearch(keyword: String) {
        // The keyword is stored before the load is requested.
        this.keyword = keyword
        getCurrentDirectory(keyword)
    }
}
