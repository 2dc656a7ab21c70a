/*
 * Connects the move-file view to its module for two tasks: listing subfolders and moving the
 * chosen files and folders. Each subscriber is registered with addDisposable, so the base
 * presenter can cancel any requests still in flight.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.file

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.EmptyApiResponse
import com.sysator.cicada.cooperate.entity.ProjectFileBean

import java.util.ArrayList

class MoveFilePresenter(view: MoveFileContract.View, module: MoveFileContract.Module) :
        BasePresenterImpl<MoveFileContract.View, MoveFileContract.Module>(view, module), MoveFileContract.Presenter {
    /**
     * Nothing loads at start; the view has to call loadProjectFolder itself.
     */
    override fun subscribe() {
    }

    override fun loadProjectFolder(projectId: String?, parentFolder: ProjectFileBean?, push: Boolean) {
        // A null projectId sends no request, and the view gets no callback at all.
        projectId?.let { id ->
            module.loadProjectFolder(id, parentFolder?.folderId, object : DisposableSubscriberAdapter<ArrayList<ProjectFileBean>>(view) {
                override fun onNext(t: ArrayList<ProjectFileBean>) {
                    // parentFolder and push go back to the view unchanged, so it can tell which
                    // level the list belongs to and whether to push it as a new level.
                    view.onFolderLoaded(t, parentFolder, push)
                }
            }.also { addDisposable(it) })
        }
    }

    override fun moveFile(files: ArrayList<String>?, folders: ArrayList<String>?, targetId: String?, projectId: String?) {
        module.moveFile(files, folders, targetId, projectId, object : DisposableSubscriberAdapter<EmptyApiResponse>(view) {
            override fun onNext(t: EmptyApiResponse) {
                view.onMoveFileSuccess()
            }
        }.also { addDisposable(it) })
    }
}
