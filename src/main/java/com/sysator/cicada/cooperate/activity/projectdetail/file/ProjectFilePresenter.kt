/*
 * Presents the project file screen by turning each user action into one module request and
 * relaying the result to the view. Every method builds an anonymous DisposableSubscriberAdapter
 * tied to the view, registers it with addDisposable, then passes it to the matching module call.
 * The module's onNext value is forwarded to a single view callback. Rename and preview requests
 * are skipped entirely when their id is null.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.file

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.EmptyApiResponse
import com.sysator.cicada.cooperate.entity.ProjectFileBean
import com.sysator.cicada.cooperate.entity.ProjectFileResponse
import com.sysator.cicada.cooperate.entity.TaskShareInfo

import java.util.ArrayList

class ProjectFilePresenter(
    view: ProjectFileContract.View,
    module: ProjectFileContract.Module
) : BasePresenterImpl<ProjectFileContract.View, ProjectFileContract.Module>(view, module),
    ProjectFileContract.Presenter {

    /**
     * Left empty, so nothing loads when the presenter is attached; the view must call
     * loadProjectFiles itself.
     */
    override fun subscribe() {
    }

    override fun loadProjectFiles(projectId: String, selectedFolderId: String?) {
        loadFileInternal(projectId, selectedFolderId)
    }

    override fun searchProjectFile(projectId: String?, keyWord: String) {
        val subscriber = object :
            DisposableSubscriberAdapter<ProjectFileResponse>(view) {
            override fun onNext(t: ProjectFileResponse?) {
                // Search results are shown with a null selected folder, unlike a normal load,
                // which echoes the folder id back.
                view.onFolderRefreshSuccess(t, null)
            }
        }
        // Registered before the module call so the subscriber is tracked before the request can
        // emit.
        addDisposable(subscriber)
        module.searchProjectFile(projectId, keyWord, subscriber)
    }

    private fun loadFileInternal(projectId: String, selectedFolderId: String?) {
        val subscriber = object :
            DisposableSubscriberAdapter<ProjectFileResponse>(view) {
            override fun onNext(t: ProjectFileResponse?) {
                // The folder id captured from the call, possibly null, is returned with the
                // response so the view can tell which folder the listing belongs to.
                view.onFolderRefreshSuccess(t, selectedFolderId)
            }
        }
        addDisposable(subscriber)
        module.loadProjectFile(projectId, selectedFolderId, subscriber)
    }

    override fun addNewFolder(projectId: String, pid: String?, folderName: String) {
        val subscriber = object : DisposableSubscriberAdapter<EmptyApiResponse>(view) {
            override fun onNext(t: EmptyApiResponse?) {
                view.onFolderCreateSuccess()
            }
        }
        addDisposable(subscriber)
        module.addNewFolder(projectId, pid, folderName, subscriber)
    }

    override fun renameFolder(projectId: String, newName: String, isFolder: Int, id: String?) {
        // With a null id no request is made and the view gets no callback.
        if (id != null) {
            val subscriber = object : DisposableSubscriberAdapter<EmptyApiResponse>(view) {
                override fun onNext(t: EmptyApiResponse?) {
                    // Reports the values that were sent; the response object itself is not read.
                    view.onFileRenameSuccess(newName, isFolder, id)
                }
            }
            addDisposable(subscriber)
            module.renameFile(projectId, newName, isFolder, id, subscriber)
        }
    }

    override fun deleteFile(
        files: ArrayList<String>,
        folders: ArrayList<String>,
        ocr: ArrayList<Pair<String, String>>, projectId: String
    ) {
        val subscriber = object : DisposableSubscriberAdapter<EmptyApiResponse>(view) {
            override fun onNext(t: EmptyApiResponse?) {
                view.onFileDeleteSuccess()
            }
        }
        addDisposable(subscriber)
        // Files, folders and ocr pairs go out in one module call, so a success produces a single
        // onFileDeleteSuccess.
        module.deleteFile(files, folders, ocr, projectId, subscriber)
    }

    override fun getFilePreviewUrl(name: String, fileId: String?) {
        if (fileId != null) {
            val subscriber = object : DisposableSubscriberAdapter<String>(view) {
                override fun onNext(t: String?) {
                    // A null URL is dropped without notifying the view.
                    if (t != null) {
                        view.onFilePreviewUrlLoaded(t, name)
                    }
                }
            }
            addDisposable(subscriber)
            module.getFilePreviewUrl(fileId, subscriber)
        }
    }

    override fun getFileShareUrl(file: ProjectFileBean, projectId: String?) {
        val fileId = file.fileId
        val subscriber = object : DisposableSubscriberAdapter<TaskShareInfo>(view) {
            override fun onNext(t: TaskShareInfo?) {
                // The original bean is handed back with the share info, which may be null.
                view.onFileShareUrlLoad(t, file)
            }
        }
        addDisposable(subscriber)
        module.getFileShareUrl(fileId, projectId, subscriber)
    }
}
