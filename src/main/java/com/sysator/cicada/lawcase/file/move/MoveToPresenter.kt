/*
 * Drives a "move to" screen where the user picks a destination folder for the given folders and
 * files, then moves them there. openDirectory loads a folder through the module, and resetPathList
 * rebuilds the breadcrumb and root id from the returned path. onNextComplete then caches the
 * folder list and refreshes the view. onNext and onPrevious navigate through that cache. The move
 * target is always the last pathList entry, or rootFileId when pathList is empty.
 * onCheckRepeatInfo asks the module for name clashes, moves clash-free items at once, and hands
 * the clashes to the view, which answers through onMoveTo.
 */
package com.sysator.cicada.lawcase.file.move

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.FileResponseBean

class MoveToPresenter(view: MoveToContract.View, module: MoveToContract.Module,
                      val projectId: String?,
                      val rootFolderId: String,
                      internal val folders: ArrayList<FileBean>,
                      private val files: ArrayList<FileBean>)
    : BasePresenterImpl<MoveToContract.View, MoveToContract.Module>(view, module), MoveToContract.Presenter {

    /**
     * Navigation starts at a root entry built from rootFolderId and projectId; onPrevious builds
     * the same entry when it finds no parent.
     */
    private var currentFile: FileBean = FileBean(id = rootFolderId, icon = "0", name = "项目根目录", projectId = projectId ?: "")
    /**
     * Holds each opened folder's listed subfolders; lookups go through FileBean equality, not only
     * the id.
     */
    private val cache = HashMap<FileBean, List<FileBean>>()
    /**
     * Breadcrumb of folders below the root; its last entry is the move target.
     */
    private val pathList = ArrayList<FileBean>()
    /**
     * Stays "0" until the first load, after which each load replaces it with path[1].id.
     */
    private var rootFileId: String = "0"

    override fun subscribe() {
        openDirectory(currentFile)
    }

    override fun canPrevious(): Boolean {
        val previous = currentFile.parentId
        // The parent counts only if a cached key has its id, so going back is possible only to
        // folders opened earlier.
        val i = previous?.let { cache.keys.firstOrNull { k -> k.id == it } }
        // With no parent match, a blank FileBean is used as the lookup key instead.
        val list = cache[i ?: FileBean()]
        return !list.isNullOrEmpty()
    }

    override fun onPrevious() {
        if (canPrevious()) {
            val previous = currentFile.parentId
            val i = previous?.let { cache.keys.firstOrNull { k -> k.id == it } }
            // Only a found parent becomes currentFile; the fallback root entry is used just for
            // the message and cache lookup.
            val c = i?.apply {
                currentFile = this
            } ?: FileBean(id = rootFolderId, icon = "0", name = "项目根目录", projectId = projectId ?: "")
            // The breadcrumb shrinks by one entry; an empty list stays empty.
            if (pathList.size > 0) {
                pathList.removeAt(pathList.size - 1)
            }
            view.showPath(getPath())
            view.showDirectoryMessage("移动至：${c.name}")
            val value = cache[c]
            // true marks backward navigation; onNextComplete passes false.
            view.showCurrentDirectory(value ?: ArrayList(), true)
        }
    }

    override fun onNext(directoryId: FileBean) {
        currentFile = directoryId
        val list = cache[currentFile]
        // An empty cached list counts as a miss, so empty folders are fetched again on each visit.
        if (list.isNullOrEmpty()) {
            openDirectory(directoryId)
        } else {
            // Only a cache hit appends to pathList; on a load, resetPathList rebuilds it from the
            // server path instead.
            pathList.add(directoryId)
            onNextComplete(list, directoryId)
        }
    }

    internal fun onNextComplete(folderList: List<FileBean>, directory: FileBean) {
        cache[directory] = folderList
        view.showCurrentDirectory(folderList, false)
        view.showDirectoryMessage("移动至：${directory.name}")
        view.showPath(getPath())
    }

    override fun onCheckRepeatInfo() {
        // Moving into the folder the items already share, read from the first folder or else the
        // first file, skips the request and reports success with "0".
        val parentId = if (currentFile.id == (if (folders.isEmpty()) files else folders)[0].parentId) {
            view.showMoveSuccess("0")
            return
        } else if (pathList.isEmpty()) {
            rootFileId
        } else {
            pathList.last().id
        }

        // Names are sent with their suffix appended, e.g. name "a" and suffix ".pdf" give "a.pdf".
        val fileNames = files.map { "${it.name}${it.suffix}" }
        val folderNames = folders.map { "${it.name}${it.suffix}" }
        val o = object : DisposableSubscriberAdapter<List<FileBean>>(view) {
            override fun onNext(t: List<FileBean>) {
                if (t.isNotEmpty()) {
                    val map = hashMapOf<String, ArrayList<FileBean>>()
                    folders.forEach {
                        val cur = it
                        // An item clashes when the target returns an entry with the same name and
                        // icon.
                        val f = t.any { it2 -> it2.name == cur.name && it2.icon == cur.icon }
                        (map.getOrPut(if (f) "repeatFolders" else "unRepeatFolders") { ArrayList() }
                                as ArrayList<FileBean>).add(it)
                    }
                    files.forEach {
                        val cur = it
                        val f = t.any { it2 -> it2.name == cur.name && it2.icon == cur.icon }
                        (map.getOrPut(if (f) "repeatFiles" else "unRepeatFiles") { ArrayList() }
                                as ArrayList<FileBean>).add(it)
                    }
                    // Clash-free items are moved right away without overwrite, while the clashes
                    // wait for the user's decision.
                    silentUpload(map["unRepeatFolders"] ?: ArrayList(), map["unRepeatFiles"] ?: ArrayList())
                    // Both the clashing items and the target's matching entries are sorted by name
                    // for display.
                    view.showMoveRepeat(currentFile.id,
                            ArrayList<FileBean>().apply {
                                addAll(map["repeatFolders"] ?: ArrayList())
                                addAll(map["repeatFiles"] ?: ArrayList())
                                if (size > 1) {
                                    sortBy { it.name }
                                }
                            }, ArrayList(t).apply {
                        if (size > 1) {
                            sortBy { it.name }
                        }
                    })
                } else {
                    // No clashes, so everything is moved in one request with is_over false.
                    moveTo(ArrayList(files.map { hashMapOf("id" to it.id, "is_over" to false) }),
                            ArrayList(folders.map { hashMapOf("id" to it.id, "is_over" to false) }))
                }
            }
        }
        addDisposable(o)
        module.checkRepeatInfo(parentId, fileNames, folderNames, o)
    }

    private fun silentUpload(unrepeatFolders: List<FileBean>, unrepeatFiles: List<FileBean>) {
        val parentId = if (pathList.isEmpty()) {
            rootFileId
        } else {
            pathList.last().id
        }
        val files = ArrayList<HashMap<String, *>>(unrepeatFiles.map { hashMapOf("id" to it.id, "is_over" to false) })
        val folders = ArrayList<HashMap<String, *>>(unrepeatFolders.map { hashMapOf("id" to it.id, "is_over" to false) })
        // The adapter gets a null view, so errors are passed to view.showError here.
        val o = object : DisposableSubscriberAdapter<Boolean>(null) {
            override fun onNext(fileMoveStatusBean: Boolean) {

            }

            override fun onError(t: Throwable) {
                super.onError(t)
                view.showError(t)
            }
        }
        addDisposable(o)
        module.moveTo(parentId, files, folders, o)
    }

    override fun onMoveTo(fileBeen: ArrayList<Pair<FileBean, Boolean>>) {
        // Items whose icon is "1000" are sent as folders; all others are sent as files.
        val map = fileBeen.groupBy { if (it.first.icon == "1000") "folders" else "files" }
        // Each pair's Boolean becomes is_over, the per-item overwrite choice.
        val files = ArrayList<HashMap<String, *>>((map["files"] ?: ArrayList()).map { hashMapOf("id" to it.first.id, "is_over" to it.second) })
        val folders = ArrayList<HashMap<String, *>>((map["folders"]?:ArrayList()).map { hashMapOf("id" to it.first.id, "is_over" to it.second) })
        moveTo(files, folders )
    }

    private fun moveTo(files: ArrayList<HashMap<String, *>>, folders: ArrayList<HashMap<String, *>>) {
        val parentId = if (pathList.isEmpty()) {
            rootFileId
        } else {
            pathList.last().id
        }
        val o = object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(fileMoveStatusBean: Boolean) {
                // Success is reported with the id of the folder currently shown.
                view.showMoveSuccess(currentFile.id)
            }
        }
        addDisposable(o)
        module.moveTo(parentId, files, folders, o)
    }

    // Folders that are being moved are left out of the listed target directories.
    private fun openDirectory(directoryId: FileBean) {
        // Folders with a real parent load through loadCurrentDirectoryByRoot; a null, empty or "0"
        // parent uses loadCurrentDirectory, and both share the same response handling.
        if (!directoryId.parentId.isNullOrEmpty() && directoryId.parentId != "0") {
            val o = object : DisposableSubscriberAdapter<FileResponseBean>(view) {
                override fun onNext(fileResponseBean: FileResponseBean) {
                    resetPathList(fileResponseBean)
                    // Dropping folders that are being moved keeps the user from choosing one of
                    // them, or its subtree, as the target.
                    onNextComplete(fileResponseBean.folderList.filter { f ->
                        !folders.any { it.id == f.id }
                    }, directoryId)
                }
            }
            addDisposable(o)
            module.loadCurrentDirectoryByRoot(directoryId, o)
        } else {
            val o = object : DisposableSubscriberAdapter<FileResponseBean>(view) {
                override fun onNext(fileResponseBean: FileResponseBean) {
                    resetPathList(fileResponseBean)
                    onNextComplete(fileResponseBean.folderList.filter { f ->
                        !folders.any { it.id == f.id }
                    }, directoryId)
                }
            }
            addDisposable(o)
            module.loadCurrentDirectory(directoryId, o)
        }
    }

    internal fun resetPathList(fileResponseBean: FileResponseBean) {
        // The response path must hold at least two entries. For a path of four, path[1] becomes
        // the root and path[2] and path[3] become the breadcrumb. With two or fewer entries,
        // pathList is left as it was.
        rootFileId = fileResponseBean.path[1].id
        if (fileResponseBean.path.size > 2) {
            pathList.run {
                clear()
                addAll(fileResponseBean.path.subList(2, fileResponseBean.path.size))
            }
        }
    }

    private fun getPath(): String {
        // Gives e.g. "项目根目录 > A > B" for a breadcrumb of A then B.
        val string = StringBuilder("项目根目录")
        for (item in pathList) {
            string.append(" > ${item.name}")
        }
        return string.toString()
    }
}
