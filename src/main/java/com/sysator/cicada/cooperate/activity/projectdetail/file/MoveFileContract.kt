/*
 * Declares the MVP contract for moving project files and folders into a target folder. The View
 * receives folder lists one level at a time and a success callback. The Presenter accepts nullable
 * ids from the View. The Module does the work and reports results through a
 * DisposableSubscriberAdapter, and it needs a non-null projectId to load folders.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.file

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.EmptyApiResponse
import com.sysator.cicada.cooperate.entity.ProjectFileBean

import java.util.ArrayList

interface MoveFileContract {

    interface View : BaseView {

        /**
         * parentFolder and push come back from the Presenter's request. The Module never receives
         * push, so the Presenter has to carry it through to this callback.
         */
        fun onFolderLoaded(folders: ArrayList<ProjectFileBean>?, parentFolder: ProjectFileBean?, push: Boolean)

        fun onMoveFileSuccess()
    }

    interface Presenter : BasePresenter {

        fun loadProjectFolder(projectId: String?, parentFolder: ProjectFileBean?, push: Boolean)

        /**
         * Files and folders are sent as separate id lists, with targetId as the destination.
         */
        fun moveFile(files: ArrayList<String>?, folders: ArrayList<String>?, targetId: String?, projectId: String?)
    }

    interface Module : BaseModule {

        /**
         * Takes only the parent folder's id, not the bean, and its projectId cannot be null,
         * unlike the Presenter's.
         */
        fun loadProjectFolder(projectId: String, parentFolderId: String?,
                              apply: DisposableSubscriberAdapter<ArrayList<ProjectFileBean>>)

        fun moveFile(files: ArrayList<String>?, folders: ArrayList<String>?, targetId: String?, projectId: String?,
                     apply: DisposableSubscriberAdapter<EmptyApiResponse>)
    }
}
