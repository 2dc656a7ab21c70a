/*
 * Defines the pieces of a folder browser for picking files and linking them to a task: the
 * presenter drives navigation and linking, the module fetches listings and posts links, and the
 * view receives listings, the breadcrumb path and the link result.
 */
package com.sysator.cicada.lawcase.file.link

import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.lawcase.file.list.FileExplorerContract

import io.reactivex.subscribers.DisposableSubscriber

interface LinkContract {
    interface View : BaseView {
        /**
         * 显示子目录文件
         *
         * @param files 子目录的文件
         * @param previous 是否为回退到上级目录
         */
        fun showCurrentDirectory(files: ArrayList<FileBean>, previous: Boolean)

        /**
         * 显示文件关联任务成功
         *
         */
        fun showLinkSuccess(fileIds: ArrayList<FileBean>? = null)

        /**
         * 显示文件链接路径
         *
         * @param filename 文件链接路径
         */
        fun showPath(filename: String)
    }

    /**
     * Inherits the directory-listing calls of the file explorer module, which the presenter uses
     * for navigation.
     */
    interface Module : FileExplorerContract.Module {
        /**
         * Reports a Boolean through the subscriber, which the presenter treats as link success
         * only when true.
         */
        fun linkToTask(targetId: String, fileIds: Array<String>, subscriber: DisposableSubscriber<Boolean>)
    }

    interface Presenter : BasePresenter {
        /**
         * 是否可以回退
         */
        fun canPrevious(): Boolean

        /**
         * 关联文件到任务
         *
         * @param fileIds 要关联的文件
         */
        fun onLink(fileIds: ArrayList<FileBean>)

        /**
         * 加载当前目录
         */
        fun onLoadCurrentFolder()

        /**
         * 点击跳转到子目录
         */
        fun onNext(fileBean: FileBean)

        /**
         * 回退上级目录
         */
        fun onPrevious()
    }
}
