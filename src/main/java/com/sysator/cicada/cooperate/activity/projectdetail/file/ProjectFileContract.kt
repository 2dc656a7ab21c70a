/*
 * Defines the MVP contract for the project file screen. The view calls the Presenter, the
 * Presenter sends each request to the Module together with a DisposableSubscriberAdapter, and the
 * View gets the results through its callbacks. The Presenter signatures accept more nullable
 * inputs than the Module ones, so the presenter must resolve those nulls before it calls the
 * module.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.file

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.EmptyApiResponse
import com.sysator.cicada.cooperate.entity.ProjectFileBean
import com.sysator.cicada.cooperate.entity.ProjectFileResponse
import com.sysator.cicada.cooperate.entity.TaskShareInfo

import java.util.ArrayList

interface ProjectFileContract {
    interface View : BaseView {
        /**
         * The folder id from the request comes back here with the response, so the view can tell
         * which folder was refreshed.
         */
        fun onFolderRefreshSuccess(projectFileResponse: ProjectFileResponse?, selectedFolderId: String?)
        fun onFilePreviewUrlLoaded(url: String, name: String)
        fun onFolderCreateSuccess()
        fun onFileShareUrlLoad(t: TaskShareInfo?, file: ProjectFileBean)
        fun onFileDeleteSuccess()
        /**
         * The new name, folder flag and id are handed back, so the view can update its list
         * without reloading.
         */
        fun onFileRenameSuccess(newName: String, folder: Int, id: String)

    }

    interface Module : BaseModule {
        fun loadProjectFile(
            projectId: String,
            selectedFolderId: String?,
            subscriber: DisposableSubscriberAdapter<ProjectFileResponse>
        )

        /**
         * Unlike loadProjectFile, projectId may be null here.
         */
        fun searchProjectFile(
            projectId: String?,
            keyWord: String,
            subscriber: DisposableSubscriberAdapter<ProjectFileResponse>
        )

        fun getFilePreviewUrl(id: String, subscriber: DisposableSubscriberAdapter<String>)
        fun addNewFolder(
            projectId: String,
            pid: String?,
            folderName: String,
            subscriber: DisposableSubscriberAdapter<EmptyApiResponse>
        )

        fun getFileShareUrl(
            fileId: String?,
            projectId: String?,
            subscriber: DisposableSubscriberAdapter<TaskShareInfo>
        )

        /**
         * The files, folders and ocr lists all go out in a single request for the given project.
         */
        fun deleteFile(
            files: ArrayList<String>,
            folders: ArrayList<String>,
            ocr: ArrayList<Pair<String, String>>,
            projectId: String,
            subscriber: DisposableSubscriberAdapter<EmptyApiResponse>
        )

        fun renameFile(
            projectId: String,
            newName: String,
            folder: Int,
            fileId: String,
            subscriber: DisposableSubscriberAdapter<EmptyApiResponse>
        )

    }

    interface Presenter : BasePresenter {
        fun loadProjectFiles(projectId: String, selectedFolderId: String?)
        fun searchProjectFile(projectId: String?, keyWord: String)
        /**
         * The Module takes only a non-null id, but onFilePreviewUrlLoaded also needs the name, so
         * the presenter keeps the name for the callback.
         */
        fun getFilePreviewUrl(name: String, fileId: String?)
        fun addNewFolder(projectId: String, pid: String?, folderName: String)
        /**
         * The whole bean is taken because onFileShareUrlLoad hands it back, while the Module gets
         * only its id.
         */
        fun getFileShareUrl(fileId: ProjectFileBean, projectId: String?)
        fun deleteFile(
            files: ArrayList<String>,
            folders: ArrayList<String>,
            ocr: ArrayList<Pair<String, String>>,
            projectId: String
        )

        /**
         * id may be null here, but Module.renameFile needs a non-null fileId.
         */
        fun renameFolder(projectId: String, newName: String, isFolder: Int, id: String?)
    }
}
