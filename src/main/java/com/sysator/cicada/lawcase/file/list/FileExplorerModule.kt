/*
 * Implements the Module side of the file explorer contract on top of a single ProjectService
 * client. Each method builds its request parameters and runs the call with
 * retryWhen(RetryFilterFun()). It then converts the HTTP result with HttpBodyFun or
 * HttpCodeBooleanFun, plus any further map, and applies SchedulersTransformer. Finally it
 * subscribes the caller's subscriber, so success, error and completion all arrive there and
 * nothing is returned.
 */
package com.sysator.cicada.lawcase.file.list

import com.sysator.cicada.bean.FileResponseBean
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ProjectService

import io.reactivex.subscribers.DisposableSubscriber

import org.json.JSONObject

open class FileExplorerModule: FileExplorerContract.Module {

    /**
     * Created once per module instance and shared by every request that instance makes.
     */
    private val service = ServiceFactory.create(ProjectService::class.java)

    override fun checkTemplateAdded(projectId: String, subscriber: DisposableSubscriber<Boolean>) {
        // HttpBodyFun runs before retryWhen here, so its errors also pass through RetryFilterFun;
        // in the other methods the body mapping comes after retryWhen, so its errors go straight
        // to the subscriber. The emitted value is the body's isFlag.
        service.checkTemplateAdded(projectId)
                .map(HttpBodyFun())
                .retryWhen(RetryFilterFun())
                .map { it.isFlag }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun getCurrentFileDirectory(projectId: String, keyword: String, subscriber: DisposableSubscriber<FileResponseBean>) {
        // The keyword is sent under the key search, next to project_id.
        service.getCurrentDirectory(hashMapOf("project_id" to projectId, "search" to keyword))
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun getDirectoryByRootId(folderId: String, keyword: String, projectId: String, subscriber: DisposableSubscriber<FileResponseBean>) {
        service.getDirectoryByRootId(folderId, keyword, projectId)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun newDirectory(projectId: String, folderId: String, name: String, subscriber: DisposableSubscriber<Boolean>) {
        val map = HashMap<String, Any>(3)
        map.put("parent_id", folderId)
        map.put("folder_name", name)
        map.put("project_id", projectId)
        service.newDirectory(map)
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun renameFile(fileType: String, fileId: String, newName: String, subscriber: DisposableSubscriber<Boolean>) {
        val map = HashMap<String, Any>()
        map.put("node_id", fileId)
        // fileType must be a decimal integer string; for any other text toInt throws
        // NumberFormatException synchronously, in the caller, before any request is made.
        map.put("node_type", fileType.toInt())
        map.put("new_name", newName)
        service.renameFile(map)
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun deleteFile(folderIds: ArrayList<String>?, fileIds: ArrayList<String>?, subscriber: DisposableSubscriber<Boolean>) {
        val map = HashMap<String, Any>(3)
        // A null id list becomes an empty list, so the request always carries both keys; is_real
        // is always false.
        map.put("folders", folderIds ?: emptyList<String>())
        map.put("files", fileIds ?: emptyList<String>())
        map.put("is_real", false)
        service.deleteFile(map)
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun checkOCRStatus(ocrId: String, subscriber: DisposableSubscriber<Int>) {
        // Removes every OCR_ substring, so OCR_42 becomes 42 before the call.
        val id = ocrId.replace("OCR_", "")
        // The reply's json text must hold an integer status. If that key is missing, getInt throws
        // JSONException, which reaches the subscriber as an error without a retry because that map
        // comes after retryWhen.
        service.checkOCRStatus(id)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map { JSONObject(it.json).getInt("status") }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun pdfToWord(id: String, wordType: Int, subscriber: DisposableSubscriber<Boolean>) {
        // Built as an anonymous HashMap subclass whose init block adds both entries, giving the
        // same two-key map as a plain literal would.
        val map = object : HashMap<String, Any>() {
            init {
                put("id", id)
                put("wordType", wordType)
            }
        }
        service.pdfToWord(map)
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun onCheckRepeat(parentId: String, newName: String, isFolder: Boolean, subscriber: DisposableSubscriber<Boolean>) {
        // The result is true when the body comes back non-empty and false when it is empty.
        service.checkMoveRepeat(HashMap<String, Any>().apply {
            put("parent_id", parentId)
            // The name goes into files or folders depending on isFolder, and the other list is
            // sent empty; for example, isFolder true with Reports sends folders [Reports] and
            // files [].
            put("files", if (!isFolder) arrayListOf(newName) else arrayListOf<String>())
            put("folders", if (isFolder) arrayListOf(newName) else arrayListOf<String>())
        })
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map { it.isNotEmpty() }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}
