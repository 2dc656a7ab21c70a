/*
 * Drives the folder browser, starting at a synthetic root with id 0. It loads each opened folder
 * from the module and caches the folder's children under that folder, so going back is served from
 * the cache without a request. The breadcrumb path is rebuilt by walking parentId links through
 * the cached folders. Linking either hands the chosen files straight back to the view or, when a
 * task id is given, sends their ids to the module.
 */
package com.sysator.cicada.lawcase.file.link

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.FileResponseBean

class LinkPresenter(view: LinkContract.View, module: LinkContract.Module, private val projectId: String, private val targetId: String?)
    : BasePresenterImpl<LinkContract.View, LinkContract.Module>(view, module), LinkContract.Presenter {

    /**
     * Maps each folder to its children, folders first then files; parent lookups in canPrevious,
     * onPrevious and getPath search only these keys.
     */
    private val cache = HashMap<FileBean, ArrayList<FileBean>>()
    private var currentFile = FileBean()

    override fun subscribe() {
        val rootFile = FileBean()
        rootFile.id = "0"
        rootFile.name = "项目根目录"
        rootFile.projectId = projectId
        onNext(rootFile)
    }

    override fun canPrevious(): Boolean {
        // True when the cached listing found for the current folder's parent is non-empty.
        return cache[cache.keys.firstOrNull { it.id == currentFile.parentId } ?: FileBean()]?.isNotEmpty() == true
    }

    override fun onPrevious() {
        val rootFile = cache.keys.firstOrNull { it.id == currentFile.parentId }
        if (rootFile != null) {
            currentFile = rootFile
            view.showPath(getPath(rootFile))
            view.showCurrentDirectory(cache[rootFile] ?: ArrayList(), true)
        }
    }

    override fun onNext(fileBean: FileBean) {
        currentFile = fileBean
        view.showPath(getPath(fileBean))
        onLoadCurrentFolder()
    }

    override fun onLoadCurrentFolder() {
        val folder = currentFile
        val subscriber = object : DisposableSubscriberAdapter<FileResponseBean>(view) {
            override fun onNext(t: FileResponseBean) {
                val arrayList = t.folderList
                arrayList.addAll(t.fileList)
                // The root starts with id 0 and takes the parentId of its first child, so that
                // children's parentId lookups find it; it stays 0 when the listing is empty.
                if (folder.id == "0") {
                    folder.id = arrayList.firstOrNull()?.parentId ?: "0"
                }
                // folder is mutated above and used as the key only afterwards, so the entry
                // is stored under its final id.
                cache[folder] = arrayList
                // This identity check drops the result if the user has opened another folder
                // before it arrived.
                if (folder === currentFile) {
                    view.showCurrentDirectory(arrayList, false)
                }
            }
        }
        addDisposable(subscriber)
        module.getDirectoryByRootId(
            folder.id,
            "", projectId,
            subscriber)
    }

    override fun onLink(fileIds: ArrayList<FileBean>) {
        if (targetId.isNullOrEmpty()) {
            //直接判断
            view.showLinkSuccess(fileIds)
        } else {
            //进行关联处理
            val subscriber = object : DisposableSubscriberAdapter<Boolean>(view) {
                override fun onNext(aBoolean: Boolean) {
                    if (aBoolean) {
                        // Success is shown without the file list here, unlike the no-task branch.
                        view.showLinkSuccess()
                    }
                }
            }
            addDisposable(subscriber)
            module.linkToTask(targetId ?: "", fileIds.map {
                it.id
            }.toTypedArray(), subscriber)
        }

    }

    private fun getPath(fileBean: FileBean): String {
        val builder = StringBuilder(fileBean.name)
        var cacheTemp: FileBean? = cache.keys.firstOrNull { it.id == fileBean.parentId }
        while (cacheTemp != null) {
            builder.insert(0, "${cacheTemp.name} >  ")
            cacheTemp = cache.keys.firstOrNull { it.id == cacheTemp!!.parentId }
        }
        return builder.toString()
    }
}
