/*
 * Keeps the set of chosen file paths for the picker and enforces a count limit. It refreshes the
 * view's selection text on each change and turns the set into FileBean records on upload.
 * Fragments call addCheckedFile and removeCheckedFile through ChoiceInterface. The activity reads
 * the count and the paths before it calls onUploadFiles.
 */
package com.sysator.cicada.lawcase.file.upload.local

import android.content.Context
import android.content.Intent

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.lawcase.file.upload.task.UploadService
import com.sysator.cicada.utils.FileUtils
import com.sysator.cicada.utils.ToastUtils

import java.io.File

class UploadPresenter(view: UploadContract.View, module: UploadContract.Module, private val targetId: String, private val projectId: String, private val targetName: String, private val maxCount: Int = 9): BasePresenterImpl<UploadContract.View, UploadContract.Module>(view, module), UploadContract.Presenter {

    companion object {
        /**
         * This is shared by every instance, so it keeps the last value set by setInitMaxFileCount.
         * It stays 9 if that is never called.
         */
        private var MAX_CHECKED_COUNT = 9
    }

    /**
     * Because this is a set, a path picked twice is stored once. Its iteration order, and so the
     * upload order, is not the order of selection.
     */
    private val checkedFiles: HashSet<String> = HashSet(9)

    override fun subscribe() {
        view!!.showChoiceInformation("已选择：${checkedFiles.size}${if (targetName.isNotEmpty()) " 上传至： $targetName" else ""}")
    }

    override fun setInitMaxFileCount() {
        MAX_CHECKED_COUNT = maxCount
    }

    override fun onUploadFiles(context: Context) {
        val allFiles = ArrayList<FileBean>(checkedFiles.size)

        // 创建上传文件列表
        for (path in checkedFiles) {
            val file = File(path)
            val size = file.length().toString()
            val suffix = FileUtils.getSuffix(file)
            val fileName = file.name
            allFiles.add(FileBean(fileSize = size, name = fileName, downloadPath = path, suffix = suffix, projectId = projectId, path = path,
                    uploadInfo = FileBean.UploadInfo(relationId = targetId)))
        }
        // When targetId is empty, no UploadService is started, but showUploadComplete still runs
        // and the list is still returned to the caller.
        if (targetId.isNotEmpty()) {
            // 加入后台上传任务
            ToastUtils.showToast("已加入上传列表", true)
            context.startService(Intent(context, UploadService::class.java).putParcelableArrayListExtra("path", allFiles))
        }
        view!!.showUploadComplete(allFiles)
    }

    override fun getCheckedCount(): Int = checkedFiles.size

    override fun getCheckedFiles(): Collection<String> = checkedFiles

    override fun addCheckedFile(path: String): Boolean {
        // Adding a path that is already in the set, while below the limit, still returns true and
        // leaves the count unchanged. At the limit, for example 9 of 9, it returns false and does
        // not touch the set.
        if (getCheckedCount() < MAX_CHECKED_COUNT) {
            checkedFiles.add(path)
            view!!.showChoiceInformation("已选择：${checkedFiles.size}${if (targetName.isNotEmpty()) " 上传至： $targetName" else ""}")
            return true
        }
        return false
    }

    override fun removeCheckedFile(path: String): Boolean {
        val remove = checkedFiles.remove(path)
        if (remove) {
            view!!.showChoiceInformation("已选择：${checkedFiles.size}${if (targetName.isNotEmpty()) " 上传至： $targetName" else ""}")
        }
        return remove
    }

}
