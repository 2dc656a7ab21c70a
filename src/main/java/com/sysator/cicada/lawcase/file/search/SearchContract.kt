/*
 * Search reuses the file explorer's module and view unchanged and adds only a keyword search entry
 * point to the presenter.
 */
package com.sysator.cicada.lawcase.file.search

import com.sysator.cicada.lawcase.file.list.FileExplorerContract

interface SearchContract {
    interface Module : FileExplorerContract.Module

    interface View : FileExplorerContract.View

    interface Presenter : FileExplorerContract.Presenter {
        fun onSearch(keyword: String)
    }
}
