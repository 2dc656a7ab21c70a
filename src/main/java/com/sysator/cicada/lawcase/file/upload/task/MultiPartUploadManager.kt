/*
 * Runs resumable multipart uploads of local files to Alibaba Cloud OSS on a five-thread pool,
 * storing each upload's uploadId in a small record file so that an interrupted upload can resume.
 * asyncUpload builds a PauseableUploadRequest and a PauseableUploadTask and registers the task in
 * a queue keyed by FileBean. It then reuses a stored uploadId, or starts a new upload, before
 * sending the parts. pause, pauseByConnectivity, cancel and cancelById find tasks in that queue
 * and remove them, and both cancel paths also delete the record file. A record's name is the MD5
 * of the file's MD5, the bucket, the object key and the part size joined together.
 */
package com.sysator.cicada.lawcase.file.upload.task

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil
import com.sysator.cicada.CicadaApp
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.tools.ocr.upload.upload.OCRUploadService
import com.sysator.cicada.utils.LogUtils

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * recordDirectory holds one record file per upload and is created in init if it does not exist.
 */
class MultiPartUploadManager(private val recordDirectory: String) {

    private lateinit var oss: OSS
    var bucket = "sysator-doc-public"
    /**
     * Parts are 150 KiB, which is 153600 bytes. This number is part of every record key, so
     * changing it leaves existing records unreachable and those uploads start over.
     */
    private val partSize = 150 * 1024

    /**
     * 上传线程池
     */
    private val executorService: ExecutorService

    /**
     * 文件与上传任务的队列
     */
    private val queue: ConcurrentHashMap<FileBean, PauseableUploadTask> = ConcurrentHashMap()

    init {
        // At most five uploads run at once; further submissions wait in the pool until a thread is
        // free.
        executorService = Executors.newFixedThreadPool(5)
        initOSS()

        val dir = File(recordDirectory)
        if (!dir.exists()) {
            dir.mkdirs()
        }
    }

    fun asyncUpload(
            fileBean: FileBean, progressCallback: OSSProgressCallback<PauseableUploadRequest>,
            completedCallback: OSSCompletedCallback<PauseableUploadRequest, PauseableUploadResult>,
            onPauseListener: PauseableUploadTask.OnPauseListener
    ) {
        val localFile = fileBean.path
        val objectKey = fileBean.uploadInfo.objectKey
        val bucket = fileBean.uploadInfo.bucketName
        // The shared bucket field is overwritten with this file's bucket, while the local val
        // shadows it for the task built below.
        this.bucket = bucket
        fileBean.uploadInfo.callbackBody = fileBean.uploadInfo.callbackBody.toString()

        executorService.submit(Runnable {
            try {
                // The key is MD5(file) + bucket + objectKey + "153600", and hashing it again gives
                // a fixed-format file name. The same file sent to the same key therefore maps to
                // the same record.
                val recordFileName = BinaryUtil.calculateMd5Str(localFile) + bucket + objectKey + partSize.toString()
                val md5Key = BinaryUtil.calculateMd5Str(recordFileName.toByteArray())
                val oss = this.oss
                val req = PauseableUploadRequest(bucket, objectKey, localFile, partSize)
                val callbackParam = HashMap<String, String>()

                // Callback parameters are set only when callbackUrl is non-null, and a null body
                // is sent as an empty string.
                fileBean.uploadInfo.callbackUrl?.let {
                    callbackParam["callbackUrl"] = it
                    callbackParam["callbackBody"] = fileBean.uploadInfo.callbackBody ?: ""
                }
                // 设置回调地址和回调参数
                req.setCallbackParam(callbackParam)
                req.progressCallback = progressCallback
                val task = PauseableUploadTask(oss, req, completedCallback, onPauseListener)
                // The task is registered before any network call, so pause and cancel can reach it
                // while initUpload or upload are still running.
                queue.put(fileBean, task)

                // A missing or empty record reads as null. In that case a new multipart upload is
                // started, and its id is saved before any part is sent so that an interruption can
                // resume with it.
                var uploadId: String? = getUploadId(md5Key)
                if (uploadId == null) {
                    uploadId = task.initUpload()
                    saveUploadId(md5Key, uploadId)
                }
                task.upload(uploadId!!)

                // When the task stops without completing, for example when paused or cancelled,
                // the record is kept so a later asyncUpload of the same file resumes it.
                if (task.isComplete) {
                    deleteUploadId(md5Key)
                }
            } catch (e: ServiceException) {
                e.printStackTrace()
                completedCallback.onFailure(null, null, null)
            } catch (e: ClientException) {
                e.printStackTrace()
                completedCallback.onFailure(null, null, null)
            } catch (e: IOException) {
                e.printStackTrace()
                completedCallback.onFailure(null, null, null)
            }
        })
    }

    /**
     * 暂停上传任务（暂停所有/暂停某一个任务）
     */
    fun pause(fileBean: FileBean?) {
        // A null argument pauses every active task.
        if (fileBean == null) {
            val elements = queue.elements()
            while (elements.hasMoreElements()) {
                val task = elements.nextElement()
                if (task != null && !task.isComplete && !task.isPause) {
                    task.pause()
                }
            }
            // The whole queue is cleared, including tasks that were already complete or paused.
            queue.clear()
        } else {
            val task = queue[fileBean]
            // A single task is removed only if it was actually paused here; a finished or
            // already-paused task stays in the queue.
            if (task != null && !task.isComplete && !task.isPause) {
                task.pause()
                queue.remove(fileBean)
            }
        }
    }

    /**
     * 根据网络可用性，暂停所有任务
     */
    fun pauseByConnectivity(): List<FileBean> {
        val fileBeans = mutableListOf<FileBean>()
        val iterator = queue.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val fileBean = entry.key
            val task = entry.value

            // Only beans in the uploading or waiting state whose tasks are still active get
            // paused. They are returned so the caller knows which ones stopped.
            val state = fileBean.uploadInfo.state
            if ((state == OCRUploadService.STATE_UPLOAD_UPLOADING
                    || state == OCRUploadService.STATE_UPLOAD_WAITING)
                    && task != null && !task.isComplete && !task.isPause && !task.isCancel) {
                task.pause()

                fileBeans.add(fileBean)
                // Removing through the iterator is allowed while iterating a ConcurrentHashMap.
                iterator.remove()
            }
        }
        LogUtils.e("暂停的", fileBeans.toString())
        return fileBeans
    }

    /**
     * 取消某一个上传任务，并删除其uploadId记录
     */
    @Throws(IOException::class)
    fun cancel(fileBean: FileBean) {
        val task = queue[fileBean]
        if (task != null && !task.isComplete && !task.isCancel) {
            task.cancel()
            queue.remove(fileBean)
        }

        // The key must match asyncUpload's formula exactly, or the old record survives and a later
        // upload resumes the cancelled uploadId. The record is deleted even when no live task was
        // found.
        bucket = fileBean.uploadInfo.bucketName
        //recordFileName：用于生成删除文件的MD5值（同asyncUpload）
        val recordFileName = BinaryUtil.calculateMd5Str(fileBean.path) + bucket + fileBean.uploadInfo.objectKey + partSize.toString()
        val md5Key = BinaryUtil.calculateMd5Str(recordFileName.toByteArray())
        deleteUploadId(md5Key)
    }

    @Throws(IOException::class)
    private fun saveUploadId(recordFileName: String, uploadId: String?) {
        // The record is a one-line text file holding the uploadId, overwritten on each save.
        val recordFile = File("$recordDirectory/$recordFileName")

        if (!recordFile.exists() && !recordFile.createNewFile()) {
            throw FileNotFoundException(("Can't create file at path: " + recordFile.absolutePath
                    + "\nPlease make sure the directory exist!"))
        }

        val writer = BufferedWriter(FileWriter(recordFile))
        writer.write(uploadId!!)
        writer.close()
    }

    @Throws(IOException::class)
    private fun getUploadId(recordFileName: String): String? {
        val recordFile = File("$recordDirectory/$recordFileName")

        // A missing record is created empty, so the first lookup returns null.
        if (!recordFile.exists() && !recordFile.createNewFile()) {
            throw FileNotFoundException(("Can't create file at path: " + recordFile.absolutePath
                    + "\nPlease make sure the directory exist!"))
        }

        val reader = BufferedReader(FileReader(recordFile))
        var uploadId: String? = reader.readLine()
        reader.close()

        if (uploadId == null || uploadId.isEmpty()) {
            uploadId = null
        }
        return uploadId
    }

    @Throws(IOException::class)
    private fun deleteUploadId(recordFileName: String) {
        val recordFile = File("$recordDirectory/$recordFileName")

        // A missing record is created and then deleted, so either way no file remains afterwards.
        if (!recordFile.exists() && !recordFile.createNewFile()) {
            throw FileNotFoundException(("Can't create file at path: " + recordFile.absolutePath
                    + "\nPlease make sure the directory exist!"))
        }
        recordFile.delete()
    }

    private fun initOSS() {
        val credentialProvider = OSSPlainTextAKSKCredentialProvider("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET")
        val conf = ClientConfiguration()
        // Both the connect and socket timeouts are 15 seconds, with up to 3 retries per request.
        conf.connectionTimeout = 15 * 1000
        conf.socketTimeout = 15 * 1000
        conf.maxErrorRetry = 3
        // the OSS host: the system property cicada.oss.endpoint (as the API's cicada.api.baseUrl), else the region's host
        oss = OSSClient(CicadaApp.getMyApplicationContext(), System.getProperty("cicada.oss.endpoint", "http://oss-cn-beijing.aliyuncs.com"), credentialProvider, conf)
    }

    @Throws(IOException::class)
    fun cancelById(fileId: String?) {
        var bean: FileBean? = null
        // This is a linear scan that takes the first bean whose fileId is equal, so a null fileId
        // matches a bean whose fileId is null.
        for ((key) in queue) {
            if (key.fileId == fileId){
                bean = key
                break
            }
        }
        if (bean != null) {
            val task = queue[bean]
            if (task != null && !task.isComplete && !task.isCancel) {
                task.cancel()
                queue.remove(bean)
            }

            // The record key is built the same way as in cancel and asyncUpload, and it also
            // updates the shared bucket field.
            this.bucket = bean.uploadInfo.bucketName
            // uploadId：用于生成删除文件的MD5值
            val uploadId = BinaryUtil.calculateMd5Str(bean.path) + this.bucket + bean.uploadInfo.objectKey + this.partSize.toString()
            // md5judge：取uploadId的MD5
            val md5judge = BinaryUtil.calculateMd5Str(uploadId.toByteArray())
            this.deleteUploadId(md5judge)

        }

    }

}
