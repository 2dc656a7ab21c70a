/*
 * Declares the three-part contract for a project file explorer screen. The Presenter takes user
 * actions such as opening, renaming, deleting, sorting, uploading and OCR requests. The Module
 * turns them into server calls whose results arrive through a DisposableSubscriber passed in by
 * the caller. The View receives the outcome as list updates, status changes and ready-made Intents
 * for other screens. Nothing in the View or Module interfaces refers to the other, so the
 * presenter is the only link between them.
 */
package com.sysator.cicada.lawcase.file.list

import android.content.Context
import android.content.Intent

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.FileResponseBean

import io.reactivex.subscribers.DisposableSubscriber

import java.io.File

interface FileExplorerContract {
    interface Presenter: BasePresenter {
        /**
         * Takes a Context and the selected files, while View.skipToEditActivity takes a finished
         * Intent, so building the Intent falls to the presenter side.
         */
        fun onSkipToEditActivity(context: Context, fileBeen: ArrayList<FileBean>)

        /**
         * 回到前台更新列表
         */
        fun onActivityResume()

        /**
         * 重命名文件
         */
        fun onRenameDirectory(fileType: String, fileId: String, newName: String)

        /**
         * 监听文件夹切换
         */
        fun onFolderChanged(folderId: String)

        /**
         * 防止两个文件名重复
         */
        fun onCheckRepeat(file: FileBean, newName: String)

        /**
         * Works on a local java.io.File, unlike the other operations here, which act on FileBean
         * entries or on ids.
         */
        fun onUploadPicture(context: Context, file: File)
        /**
         * 获取当前页面数据
         */
        fun onRefreshCurrentDirectory()
        /**
         * 列表排序
         */
        fun onSortFileList(files: MutableList<FileBean>, order: String)
        /**
         * 新建文件夹
         */
        fun onNewDirectory(name: String)
        /**
         * 删除文件
         */
        fun onDeleteFile(fileBean: FileBean)
        /**
         * 跳转
         */
        fun onSkipToUploadActivity(intent: Intent)
        /**
         * These three take a Context and return nothing; the matching View methods receive the
         * Intent, so the view itself never builds it.
         */
        fun onSkipToFileListActivity(context: Context, fileBean: FileBean)
        fun onSkipToSearchActivity(context: Context)
        fun onSkipToMoveToActivity(context: Context, fileBean: FileBean)
        /**
         * 更新OCR图标
         */
        fun onCheckOCRStatus(fileBean: FileBean, action: Int)
        /**
         * 运行OCR
         */
        fun onPDFToWord(fileBean: FileBean, wordType: Int)
        /**
         * Has no parameters, so the folder and project it loads must come from state held by the
         * implementation.
         */
        fun getRemoteDirectory()
    }
    interface View: BaseView {
        /**
         * Each skip method here receives a complete Intent, so the view only has to start it.
         */
        fun skipToEditActivity(intent: Intent)
        /**
         * 显示文件名重复提示
         */
        fun showRepeatName()

        /**
         * 更新ocr文件状态
         */
        fun showOCRStatus(fileBean: FileBean, action: Int, status: Int)
        /**
         * 显示接口状态
         */
        fun showStatusIf(status: Int, force: Boolean)

        /**
         * 显示当前页面
         */
        fun showCurrentFileDirectory(list: List<FileBean>, folderCount: Int, fileCount: Int)

        /**
         * Receives only the id of the removed entry, so the view must find the matching item in
         * its own list.
         */
        fun showDelete(removedId: String)
        /**
         * 跳转页面
         */
        fun skipToUploadActivity(intent: Intent)
        fun skipToFileListActivity(intent: Intent)
        fun skipToSearchActivity(intent: Intent)
        fun skipToMoveToActivity(intent: Intent)
    }
    /**
     * No method returns a value; each reports through the given DisposableSubscriber, so the
     * caller owns that subscriber and can dispose it to drop a late result.
     */
    interface Module: BaseModule {
        /**
         * 获取当前文件路径下的文件列表
         */
        fun getCurrentFileDirectory(projectId: String, keyword: String, subscriber: DisposableSubscriber<FileResponseBean>)
        /**
         * 获取当前root目录下的文件列表
         */
        fun getDirectoryByRootId(folderId: String, keyword: String, projectId: String, subscriber: DisposableSubscriber<FileResponseBean>)
        /**
         * 新建文件夹
         */
        fun newDirectory(projectId: String, folderId: String, name: String, subscriber: DisposableSubscriber<Boolean>)
        /**
         * 文件重命名
         */
        fun renameFile(fileType: String, fileId: String, newName: String, subscriber: DisposableSubscriber<Boolean>)
        /**
         * 文件删除操作
         */
        fun deleteFile(folderIds: ArrayList<String>?, fileIds: ArrayList<String>?, subscriber: DisposableSubscriber<Boolean>)
        /**
         * 刷新OCR文件状态
         */
        fun checkOCRStatus(ocrId: String, subscriber: DisposableSubscriber<Int>)
        /**
         * 运行OCR
         */
        fun pdfToWord(id: String, wordType: Int, subscriber: DisposableSubscriber<Boolean>)
        /**
         * 检查重名问题
         * parentId : 父文件夹id
         * newName : 文件名称
         * isFolder : 是否是文件夹
         */
        fun onCheckRepeat(parentId: String, newName: String, isFolder: Boolean, subscriber: DisposableSubscriber<Boolean>)

        /**
         * Reports a yes/no flag for a project; no Presenter or View method in this contract refers
         * to it.
         */
        fun checkTemplateAdded(projectId: String, subscriber: DisposableSubscriber<Boolean>)
    }
}
