/*
 * Loads the contents of one project folder, passes it to the view, and handles create, rename,
 * delete, OCR, PDF-to-Word and upload requests plus navigation to other screens. Each action calls
 * the module with a subscriber wrapped by addDisposable, and most successful changes end in
 * getRemoteDirectory. That method takes one of two paths: the root path (folderId "0") first
 * checks that a template is added, while other folders are loaded directly. The order field
 * decides whether results are re-sorted on the client. The companion's changedFolders list is
 * shared by every presenter instance, and onActivityResume reads it to refresh only folders marked
 * as changed.
 */
package com.sysator.cicada.lawcase.file.list

import android.content.Context
import android.content.Intent
import android.text.TextUtils

import com.sysator.cicada.base.exception.TemplateStatusException
import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.FileResponseBean
import com.sysator.cicada.lawcase.file.edit.EditActivity
import com.sysator.cicada.lawcase.file.move.MoveToActivity
import com.sysator.cicada.lawcase.file.search.SearchActivity
import com.sysator.cicada.lawcase.file.upload.task.UploadService
import com.sysator.cicada.login.CharacterParser
import com.sysator.cicada.utils.ToastUtils

import java.io.File
import java.util.Locale
import java.util.regex.Pattern

import org.joda.time.DateTime

/**
 * folderId defaults to "0", which getRemoteDirectory treats as the project root. The string ids
 * are passed on unchanged to the module calls and to the screens this presenter opens.
 */
open class FileListPresenter(view: FileExplorerContract.View, module: FileExplorerContract.Module,
                             protected val projectId: String,
                             protected val projectScope: String,
                             protected var rootDirectoryId: String = "",
                             protected var folderId: String = "0") : BasePresenterImpl<FileExplorerContract.View, FileExplorerContract.Module>(view, module), FileExplorerContract.Presenter {

    /**
     * Matches one punctuation symbol, ASCII or full-width, or a newline, carriage return or tab.
     * It is tested against the first character of a name when building name-sort keys.
     */
    private val compile = Pattern.compile("[ _`~!@#$%^&*()+=|{}':;',\\\\\\[\\\\\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]|\\n|\\r|\\t")
    private val instance = CharacterParser.getInstance()
    /**
     * Starts as update-time order, which shows the server's list as received; only ORDER_BY_NAME
     * builds SortInfo keys and sorts locally.
     */
    private var order = ORDER_BY_UPDATE_TIME

    override fun subscribe() {
        getRemoteDirectory()
    }

    override fun onRefreshCurrentDirectory() {
        getRemoteDirectory()
    }

    /**
     * The files argument is not used; a new sort order takes effect by fetching the directory
     * again.
     */
    override fun onSortFileList(files: MutableList<FileBean>, order: String) {
        this.order = order
        getRemoteDirectory()
    }

    override fun onNewDirectory(name: String) {
        module.newDirectory(projectId, folderId, name, addDisposable(object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                this@FileListPresenter.getRemoteDirectory()
            }
        }))
    }

    override fun onCheckRepeat(file: FileBean, newName: String) {
        // Icon "1000" marks a folder everywhere in this class. The suffix is appended so the check
        // compares the full name, and a false result means the name is free, so the rename goes
        // ahead with type "2" for folders and "1" otherwise.
        module.onCheckRepeat(file.parentId, newName + file.suffix, file.icon == "1000", addDisposable(object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                if (!t) {
                    onRenameDirectory(if (file.icon == "1000") "2" else "1", file.id, newName)
                } else {
                    view.showRepeatName()
                }
            }
        }))
    }

    override fun onRenameDirectory(fileType: String, fileId: String, newName: String) {
        module.renameFile(fileType, fileId, newName, addDisposable(object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(aBoolean: Boolean) {
                if (aBoolean) {
                    this@FileListPresenter.getRemoteDirectory()
                } else {
                    ToastUtils.showToast("重名名失败", false)
                }
            }
        }))
    }

    override fun onDeleteFile(fileBean: FileBean) {
        // Exactly one of the two lists is non-null, holding the single id under folders or files
        // depending on the icon.
        val fileId: ArrayList<String>?
        val folderIds: ArrayList<String>?
        if (TextUtils.equals(fileBean.icon, "1000")) {
            folderIds = arrayListOf(fileBean.id)
            fileId = null
        } else {
            folderIds = null
            fileId = arrayListOf(fileBean.id)
        }
        module.deleteFile(folderIds, fileId, addDisposable(object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(aBoolean: Boolean) {
                if (aBoolean) {
                    // On success the view drops the item by id instead of reloading the directory.
                    view.showDelete(fileBean.id)
                }
            }
        }))
    }

    override fun onSkipToFileListActivity(context: Context, fileBean: FileBean) {
        val skip2Activity = FileListActivity.open(context, projectId, rootDirectoryId, projectScope, fileBean.name, fileBean.id)
        view.skipToFileListActivity(skip2Activity)
    }

    override fun onSkipToMoveToActivity(context: Context, fileBean: FileBean) {
        // The move screen gets the item in the matching list and an empty list for the other kind.
        val folders = if (fileBean.icon == "1000") arrayListOf(fileBean) else null
        val files = if (fileBean.icon == "1000") null else arrayListOf(fileBean)
        view.skipToMoveToActivity(MoveToActivity.open(context, projectId, rootDirectoryId, folders ?: arrayListOf(), files
                ?: arrayListOf()))
    }

    override fun onSkipToEditActivity(context: Context, fileBeen: ArrayList<FileBean>) {
        // The number of folders in the selection is passed along with the list, e.g. 2 folders and
        // 3 files give 2.
        val count = fileBeen.count { it.icon == "1000" }
        view.skipToEditActivity(EditActivity.open(context, projectId, rootDirectoryId, fileBeen, count))
    }

    override fun onSkipToSearchActivity(context: Context) {
        view.skipToSearchActivity(SearchActivity.open(context, projectId, projectScope, rootDirectoryId, folderId))
    }

    override fun onSkipToUploadActivity(intent: Intent) {
        // The extras tell the upload screen which project it belongs to and that the current
        // folder is the target.
        view.skipToUploadActivity(intent.putExtra("projectId", projectId).putExtra("targetId", folderId))
    }

    override fun onCheckOCRStatus(fileBean: FileBean, action: Int) {
        module.checkOCRStatus(fileBean.id, addDisposable(object : DisposableSubscriberAdapter<Int>(view) {
            override fun onNext(integer: Int?) {
                // The !! throws if the module emits a null status.
                view.showOCRStatus(fileBean, action, integer!!)
            }
        }))
    }

    override fun onUploadPicture(context: Context, file: File) {
        val fileName = file.name
        val modified = file.lastModified()
        // The last-modified time is formatted as "yyyy-MM-dd HH:mm" with the Chinese locale and
        // goes into the bean's time field.
        val time = DateTime(modified).toString("yyyy-MM-dd HH:mm", Locale.CHINA)
        val uploadInfo = FileBean.UploadInfo(targetId = folderId)
        // A local bean with an empty id, icon "2000", the absolute path, type "0" for a directory
        // or "4" otherwise, and the current folder as the upload target.
        val bean = FileBean("", "", file.length().toString(), fileName, "", "2000", "", "",
                time, projectId, file.absolutePath, null, if (file.isDirectory) "0" else "4", 0, false, uploadInfo, FileBean.SortInfo(), false, "")
        val intent = Intent(context, UploadService::class.java)
                .putExtra("path", arrayListOf(bean))

        context.startService(intent)
        ToastUtils.showToast("已加入上传列表", true)
    }

    override fun onPDFToWord(fileBean: FileBean, wordType: Int) {
        // The subscriber is passed directly and is not registered through addDisposable.
        module.pdfToWord(fileBean.id, wordType, object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean?) {
                // The conversion result is not used here
            }
        })
    }

    override fun onFolderChanged(folderId: String) {
        // The list is static, so any presenter can mark a folder for another one. Adding the same
        // id twice keeps two entries.
        changedFolders.add(folderId)
    }

    override fun onActivityResume() {
        // remove drops one occurrence and returns true only if one was found. An id added twice
        // therefore triggers a refresh on two separate resumes.
        if (changedFolders.remove(folderId)) {
            onRefreshCurrentDirectory()
        }
    }

    override fun getRemoteDirectory() {
        if (folderId == "0") {
            getRootFolder()
        } else {
            getDirectoryByRootId()
        }
    }

    private fun getRootFolder() {
        module.checkTemplateAdded(projectId, addDisposable(object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                if (!t) {
                    // A false template check goes to the subscriber's own error path with status
                    // 241 instead of loading the listing.
                    onError(TemplateStatusException(241))
                } else {
                    getCurrentDirectory("")
                }
            }

            // Hides the loading view once the template check completes.
            override fun onComplete() {
                view.showLoadingView(false)
            }
        }))
    }

    protected fun getCurrentDirectory(keyword: String) {
        // Asks the view to show status -3 before the request starts.
        view.showStatusIf(-3, true)
        module.getCurrentFileDirectory(projectId, keyword, addDisposable(object : DisposableSubscriberAdapter<FileResponseBean>(view) {
            override fun onNext(fileResponseBean: FileResponseBean) {
                val folderList = fileResponseBean.folderList
                // Files are appended after folders into the response's own folder list, which is
                // then used as the combined listing.
                folderList.addAll(fileResponseBean.fileList)
                if (order == ORDER_BY_NAME) {
                    val list = folderList.map {
                        // An empty name gets a SortInfo built only from its type, because the
                        // later keys need a first character.
                        val sortName = if (it.name.isNotEmpty()) it.name else null
                        val sort = if (sortName != null) {
                            // Type key: "0" for folders, "2" for icon "3000", "1" for everything
                            // else.
                            val type = if (it.icon == "1000") "0" else if (it.icon == "3000") "2" else "1"
                            val time = it.updateTime
                            // The char key is the whole name, not just the first character, when
                            // the name starts with punctuation, e.g. "_draft" gives "_draft".
                            val char = if (compile.matcher(sortName.subSequence(0, 1)).find()) sortName else ""
                            // The number key is the leading digit only, e.g. "3rd hearing" gives
                            // "3". Otherwise it is empty.
                            val number = if (sortName.substring(0, 1).matches("^[0-9]*$".toRegex())) sortName.substring(0, 1) else ""
                            // The english key is the lowercased first letter when it is a-z, e.g.
                            // "Brief.pdf" gives "b".
                            val english = if (sortName.substring(0, 1).toLowerCase().matches("^[a-z]*$".toRegex()))
                                sortName.substring(0, 1).toLowerCase() else ""
                            // The last key is the parser's result for the whole lowercased name.
                            val parse = instance.parse(sortName.toLowerCase())
                            FileBean.SortInfo(type, time, char, number, english, parse)
                        } else {
                            FileBean.SortInfo(if (it.icon == "1000") "0" else "1")
                        }
                        it.copy(sortInfo = sort)
                    }
                    // The order comes from SortInfo's comparison. sortedBy is stable, so items
                    // with equal keys keep their server order.
                    val sorted = ArrayList(list.sortedBy { it.sortInfo })
                    // Folders are counted after sorting, and the view gets the list, the folder
                    // count and the file count, e.g. 3 folders and 5 files give 3 and 5.
                    val size = sorted.count { it.icon == "1000" }
                    view.showCurrentFileDirectory(sorted, size, sorted.size - size)
                } else {
                    val size = folderList.count { it.icon == "1000" }
                    view.showCurrentFileDirectory(folderList, size, folderList.size - size)
                }
            }
        }))
    }

    private fun getDirectoryByRootId(keyword: String = "") {
        view.showStatusIf(-3, true)
        // Same processing as getCurrentDirectory, but it queries the current folderId. Any change
        // to the sort keys must be made in both methods.
        module.getDirectoryByRootId(folderId, keyword, projectId, addDisposable(object : DisposableSubscriberAdapter<FileResponseBean>(view) {
            override fun onNext(t: FileResponseBean) {
                val folderList = t.folderList
                folderList.addAll(t.fileList)
                if (order == ORDER_BY_NAME) {
                    val list = folderList.map {
                        val sortName = if (it.name.isNotEmpty()) it.name else null
                        val sort = if (sortName != null) {
                            val type = if (it.icon == "1000") "0" else if (it.icon == "3000") "2" else "1"
                            val time = it.updateTime
                            val char = if (compile.matcher(sortName.subSequence(0, 1)).find()) sortName else ""
                            val number = if (sortName.substring(0, 1).matches("^[0-9]*$".toRegex())) sortName.substring(0, 1) else ""
                            val english = if (sortName.substring(0, 1).toLowerCase().matches("^[a-z]*$".toRegex()))
                                sortName.substring(0, 1).toLowerCase() else ""
                            val parse = instance.parse(sortName.toLowerCase())
                            FileBean.SortInfo(type, time, char, number, english, parse)
                        } else {
                            FileBean.SortInfo(if (it.icon == "1000") "0" else "1")
                        }
                        it.copy(sortInfo = sort)
                    }
                    val sorted = ArrayList(list.sortedBy { it.sortInfo })
                    val size = sorted.count { it.icon == "1000" }
                    view.showCurrentFileDirectory(sorted, size, sorted.size - size)
                } else {
                    val size = folderList.count { it.icon == "1000" }
                    view.showCurrentFileDirectory(folderList, size, folderList.size - size)
                }
            }
        }))
    }

    companion object {
        /**
         * Values the view passes as the order string in onSortFileList.
         */
        const val ORDER_BY_NAME = "1"
        const val ORDER_BY_UPDATE_TIME = "2"
        /**
         * Held in the companion, so it lives for the whole process and is shared by all
         * presenters. It has no synchronization.
         */
        private val changedFolders = arrayListOf<String>()
    }
}
