/*
 * Shows the attachment list for a form, lets the user add files by camera, by the file picker or
 * by linking existing project files, and reflects each upload's state. New files go to
 * UploadFilePresenter, and the UploadFileView callbacks (start, progress, success, fail, all done)
 * report job state as FileBean objects. In normal mode those callbacks edit the adapter row whose
 * fileId matches. In agentMode they only broadcast FileUploadChangeEvents on CicadaEventBus.
 * linkRecord tracks the ids already present so linked picks skip them, and success and failure
 * each also store a FileUploadRecord in the local database.
 */
package com.sysator.cicada.cooperate.activity.create

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.WebViewActivity
import com.sysator.cicada.base.mvp.NoSpecificPresenterFragment
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.cooperate.db.CicadaDataBase
import com.sysator.cicada.cooperate.db.FileUploadRecord
import com.sysator.cicada.cooperate.entity.FileUploadChangeEvent
import com.sysator.cicada.cooperate.entity.OptionFile
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.lawcase.file.upload.local.UploadActivity
import com.sysator.cicada.singleClick
import com.sysator.cicada.task.upload.OptionsUploadService
import com.sysator.cicada.tools.calculator.getUriForFile
import com.sysator.cicada.utils.CicadaEventBus
import com.sysator.cicada.utils.FileIconUtils
import com.sysator.cicada.utils.FileOpenUtils
import com.sysator.cicada.utils.FileUtils
import com.sysator.cicada.utils.PermissionHelper
import com.sysator.cicada.utils.PictureUtils
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.subscribers.DisposableSubscriber
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Host screens configure this fragment through newInstance arguments plus the public callback and
 * interceptor fields. Those fields must be set before the matching event happens, because each is
 * read only at call time.
 */
class FileUploadFragment : NoSpecificPresenterFragment(), UploadFileView {

    /**
     * Starts as the OPTION_FILES argument list, and updateFileBean can replace it. It stays null
     * when no list was passed, and then the safe calls skip adding uploaded or linked files to it.
     */
    private var files: ArrayList<OptionFile>? = null
    /**
     * Read from arguments in initView and replaceable through setupProjectId. When null, the link
     * dialog does nothing, and records and the picker intent get an empty string instead.
     */
    private var projectId: String? = null
    /**
     * Sent with every onUploadFile call, so a change through setupBizId affects only uploads
     * started afterwards.
     */
    private var bizId: String? = null

    /**
     * The adapter is both what is shown and the store the upload callbacks search by fileId. As an
     * inner class it reads showUnLink, interceptDelete and linkRecord straight from this fragment.
     */
    private val adapter = FileAdapter()

    private val uploadFilePresenter: UploadFilePresenter by lazy { UploadFilePresenter(this) }

    /**
     * Falls back to 11 when the argument is absent or the fragment has no arguments. The value is
     * passed unchanged to every onUploadFile call.
     */
    private val uploadType by lazy {
        arguments?.getInt(UPLOAD_TYPE, 11)
            ?: 11
    }

    /**
     * When true, the upload callbacks never touch the adapter, so the list shows only argument
     * rows, linked rows and rows added through linkFileSuccess.
     */
    private val agentMode by lazy {
        arguments?.getBoolean(AGENT_MODE, false)
            ?: false
    }

    //已关联的文件是否显示取消关联图标
    private val showUnLink by lazy {
        arguments?.getBoolean(SHOW_UNLINK) ?: false
    }

    /**
     * Overwritten from arguments in initView, so a value set before the view is created is lost.
     * When true, the delete icon calls deleteInterceptor instead of removing the row; the host can
     * then call deleteFileSuccess.
     */
    var interceptDelete = false//是否拦截删除

    /**
     * Target of the last camera capture, created in realTakePicture and read back in
     * onActivityResult. It is not cleared after use.
     */
    var file: File? = null

    var allFileUploadSuccess: (() -> Unit)? = null  // 所有文件上传完毕回调
    /**
     * Invoked only in normal mode. It receives the OptionFile built on success, which is a
     * different object from the adapter row.
     */
    var uploadSuccessCallback: ((optionFile: OptionFile) -> Unit)? = null  // 上传成功回调


    /**
     * Used only when interceptDelete is true. Any cancel of a running upload has already been
     * requested before it runs.
     */
    var deleteInterceptor: ((OptionFile) -> Unit)? = null
    /**
     * Overwritten from arguments in initView, the same way as interceptDelete.
     */
    var linkIntercept = false //是否拦截选择的关联附件
    /**
     * Receives linked picks whose ids are not in linkRecord, but this branch does not add them to
     * linkRecord. Until linkFileSuccess registers an id, the same file passes the duplicate filter
     * on the next pick.
     */
    var linkInterceptor: ((ArrayList<OptionFile>) -> Unit)? =
        null

    /**
     * Normal mode sets only the row's status, so its last progress value remains. A missing row,
     * for example one already deleted by the user, is ignored. Agent mode sends a FAIL event
     * instead. In both modes a record with success flag false is stored afterwards.
     */
    override fun onFileUploadFail(jobInfo: FileBean) {
        if (!agentMode) {
            val index = adapter.indexOfFirst { it.fileId == jobInfo.fileId }
            if (index != -1) {
                adapter[index].updateStatus = jobInfo.uploadInfo.state
                adapter.notifyItemChanged(index)
            }
        } else {
            CicadaEventBus.send(
                FileUploadChangeEvent(
                    FileUploadChangeEvent.UploadStatus.FAIL, jobInfo.uploadInfo.progress,
                    OptionFile(
                        1,
                        jobInfo.uploadInfo.state,
                        jobInfo.uploadInfo.progress,
                        null,
                        null,
                        jobInfo.size,
                        jobInfo.suffix,
                        jobInfo.fileId,
                        jobInfo.thumbnail,
                        jobInfo.path,
                        FileUtils.getFileNameWithoutSuffix(jobInfo)
                    )
                )
            )
        }

        // 添加记录到本地数据库
        Flowable.create(FlowableOnSubscribe<Any> {
            // Runs inside the Flowable on the schedulers applied by SchedulersTransformer. If
            // getInstance returns null, nothing is inserted but the stream still completes.
            // Exceptions, including requireContext on a detached fragment, reach the empty onError
            // and are dropped.
            CicadaDataBase.getInstance(requireContext())?.fileUploadDao()
                ?.insertUploadRecord(
                    FileUploadRecord(
                        0L,
                        jobInfo.name,
                        jobInfo.suffix,
                        SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss",
                            Locale.getDefault()
                        ).format(Date()),
                        SessionProvider.get().userId,
                        false,
                        projectId ?: "",
                        jobInfo.size,
                    )
                )
            // One item then completion; nothing downstream uses the value.
            it.onNext(Any())
            it.onComplete()
        }, BackpressureStrategy.ERROR)
            .compose(SchedulersTransformer())
            .subscribe(object : DisposableSubscriber<Any>() {
                // The subscriber is not stored, so this write cannot be disposed and keeps running
                // after the fragment is gone.
                override fun onComplete() {
                }

                override fun onNext(t: Any?) {
                }

                override fun onError(t: Throwable?) {
                }
            })
    }

    /**
     * Setting status together with progress lets a row that was created idle switch to running or
     * paused while keeping its bar visible.
     */
    override fun onFileUploadProgressChange(jobInfo: FileBean) {
        if (!agentMode) {
            // 遍历找到当前文件的位置
            val index = adapter.indexOfFirst { it.fileId == jobInfo.fileId }
            if (index != -1) {
                // 更新上传进度
                adapter[index].updateStatus = jobInfo.uploadInfo.state
                adapter[index].updateProgress = jobInfo.uploadInfo.progress
                // Rebinds only this row; onBindViewHolder then picks the progress bar or status
                // text from updateStatus.
                adapter.notifyItemChanged(index)
            }
        } else {
            CicadaEventBus.send(
                FileUploadChangeEvent(
                    FileUploadChangeEvent.UploadStatus.PROGRESS, jobInfo.uploadInfo.progress,
                    OptionFile(
                        1,
                        jobInfo.uploadInfo.state,
                        jobInfo.uploadInfo.progress,
                        null,
                        null,
                        jobInfo.size,
                        jobInfo.suffix,
                        jobInfo.fileId,
                        jobInfo.thumbnail,
                        jobInfo.path,
                        FileUtils.getFileNameWithoutSuffix(jobInfo)
                    )
                )
            )
        }
    }

    /**
     * Rows for uploads exist only from this callback on, because the later callbacks just look
     * them up. If two starts arrive with the same fileId, two rows are added and indexOfFirst
     * keeps updating only the first.
     */
    override fun onFileUploadStart(jobInfo: FileBean) {
        val optionFile = OptionFile(
            1,
            jobInfo.uploadInfo.state,
            jobInfo.uploadInfo.progress,
            null,
            null,
            jobInfo.size,
            jobInfo.suffix,
            jobInfo.fileId,
            jobInfo.thumbnail,
            jobInfo.path,
            FileUtils.getFileNameWithoutSuffix(jobInfo)
        )
        if (!agentMode) {
            adapter.add(optionFile)
        } else {
            CicadaEventBus.send(
                FileUploadChangeEvent(
                    FileUploadChangeEvent.UploadStatus.START,
                    jobInfo.uploadInfo.progress,
                    optionFile
                )
            )
        }
    }

    /**
     * The id enters linkRecord before the mode check, so in both modes the uploaded file is
     * filtered out of later link picks. Unlike the other callbacks, the size argument here is
     * null.
     */
    override fun onFileUploadSuccess(jobInfo: FileBean) {
        linkRecord.add(jobInfo.fileId)
        val file = OptionFile(
            1,
            jobInfo.uploadInfo.state,
            jobInfo.uploadInfo.progress,
            null,
            null,
            null,
            jobInfo.suffix,
            jobInfo.fileId,
            jobInfo.thumbnail,
            jobInfo.path,
            FileUtils.getFileNameWithoutSuffix(jobInfo)
        )

        if (!agentMode) {
            val index = adapter.indexOfFirst { it.fileId == jobInfo.fileId }
            if (index != -1) {
                adapter[index].updateStatus = jobInfo.uploadInfo.state
                // Only status changes. The row keeps the size it got at start, so the success
                // branch of onBindViewHolder still has a size to format.
                adapter.notifyItemChanged(index)
            }
            // The entry appended to files is the new OptionFile with a null size, not the
            // adapter's row.
            files?.add(file)

            uploadSuccessCallback?.invoke(file)
        } else {
            // Progress is sent as a fixed 100, whatever jobInfo reports.
            CicadaEventBus.send(
                FileUploadChangeEvent(
                    FileUploadChangeEvent.UploadStatus.SUCCESS,
                    100,
                    file
                )
            )
        }

        /**
         * 添加记录到数据库
         */
        Flowable.create(FlowableOnSubscribe<Any> {
            // The same insert as in onFileUploadFail, but with the success flag true.
            CicadaDataBase.getInstance(requireContext())?.fileUploadDao()
                ?.insertUploadRecord(
                    FileUploadRecord(
                        0L,
                        jobInfo.name,
                        jobInfo.suffix,
                        SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss",
                            Locale.getDefault()
                        ).format(Date()),
                        SessionProvider.get().userId,
                        true,
                        projectId ?: "",
                        jobInfo.size,
                    )
                )
            it.onNext(Any())
            it.onComplete()
        }, BackpressureStrategy.ERROR)
            .compose(SchedulersTransformer())
            .subscribe(object : DisposableSubscriber<Any>() {
                override fun onComplete() {
                }

                override fun onNext(t: Any?) {
                }

                override fun onError(t: Throwable?) {
                }
            })
    }

    /**
     * Ids treated as already in the list. Success, dialog links, linkFileSuccess and
     * updateFileBean add to it; the delete icon and deleteFileSuccess remove from it. initView
     * does not seed it from the argument files, so those files can be linked again until
     * updateFileBean runs.
     */
    private val linkRecord = arrayListOf<String>()

    override fun onResume() {
        super.onResume()

        // Runs on every resume, including the first one after the view is created.
        uploadFilePresenter.resetStatusHandler()
    }

    override fun getActivityInstance(): Activity {
        return requireActivity()
    }

    override fun unsubscribePresenter() {
        uploadFilePresenter.unSubscribe()
    }

    override fun subscribePresenter() {
        uploadFilePresenter.subscribe()
    }

    /**
     * Empty, so a cancelled job's row keeps its last status. Rows leave the list only through the
     * delete icon or deleteFileSuccess.
     */
    override fun onUploadCancled(jobInfo: FileBean) {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_coop_upload_file_list
    }

    /**
     * Every flag and id here comes from the bundle built in newInstance. A fragment created
     * without arguments gets null ids and false flags.
     */
    override fun initView() {
        interceptDelete = arguments?.getBoolean(DELETE_INTERCEPT) ?: false
        linkIntercept = arguments?.getBoolean(LINK_INTERCEPT) ?: false
        bizId = arguments?.getString(BIZ_ID)
        projectId = arguments?.getString(PROJECT_ID)

        val fileList = requireView().findViewById<RecyclerView>(R.id.rvFiles)
        fileList.layoutManager = LinearLayoutManager(requireContext())
        // The adapter is attached before the refresh, so the argument rows appear as soon as
        // refresh runs.
        fileList.adapter = adapter
        files = arguments?.getParcelableArrayList<OptionFile>(OPTION_FILES)
        files?.also { adapter.refresh(it, null) }
    }

    /**
     * Normal mode calls allFileUploadSuccess, and agent mode sends a COMPLETE event that carries
     * no file.
     */
    override fun onAllFileUpload() {
        if (!agentMode) {
            allFileUploadSuccess?.invoke()
        } else {
            CicadaEventBus.send(
                FileUploadChangeEvent(
                    FileUploadChangeEvent.UploadStatus.COMPLETE
                )
            )
        }
    }

    /**
     * Replaces both the list and the duplicate record. linkRecord is rebuilt from the new ids,
     * skipping null ones. For example, files [A with id "1", B with no id] leave linkRecord as
     * ["1"].
     */
    fun updateFileBean(files: ArrayList<OptionFile>) {
        this.adapter.refresh(files, null)
        this.files = files
        linkRecord.clear()
        files.forEach {
            it.fileId?.also { id ->
                linkRecord.add(id)
            }
        }
    }

    /**
     * Keeps no state of its own. Rows come from refresh and add, and every bind reads fragment
     * fields for icons and delete behaviour.
     */
    inner class FileAdapter : AutoRefreshAdapter<CacheViewHolder, OptionFile>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
            return CacheViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_coop_approval_file, parent, false
                )
            )
        }

        /**
         * Each bind sets the icon, the name and the visibility of both the progress bar and the
         * status text. This is needed because recycled views carry the previous row's state.
         */
        override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
            val file = get(position)
            holder.containerView.findViewById<ImageView>(R.id.iftFileIcon)
                .setImageResource(FileIconUtils.getFileIcon(file))

            holder.containerView.findViewById<TextView>(R.id.tvFileName).also {
                // The two parts are joined with no separator, so any dot must already be part of
                // the extension value.
                it.text = file.showName + file.fileExt
            }

            // The cancel-link icon appears only when showUnLink is on and active equals 1. Every
            // other case, including a null active, gets the delete icon.
            if (showUnLink) {
                if (file.active != null && file.active == 1) {
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftDelete)
                        .replaceIcon(0, getString(R.string.icon_cancel_link))
                } else {
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftDelete)
                        .replaceIcon(0, getString(R.string.icon_delete))
                }
            } else {
                holder.containerView.findViewById<IconFontTextView>(R.id.iftDelete)
                    .replaceIcon(0, getString(R.string.icon_delete))
            }

            // The listener is replaced on each bind. It captures this bind's file for the cancel
            // and the interceptor, but removal uses the holder's current position.
            holder.containerView.findViewById<IconFontTextView>(R.id.iftDelete).singleClick {
                // Cancel is skipped for finished, failed or linked rows, which are only removed.
                // The cancel runs before the delete or interceptor.
                if (file.updateStatus != OptionsUploadService.STATUS_SUCCESS && file.updateStatus != OptionsUploadService.STATUS_ERROR && file.updateStatus != OptionsUploadService.STATUS_CANCELED) {
                    // 执行文件取消功能
                    uploadFilePresenter.cancelTask(file.fileId)
                }

                if (interceptDelete) {
                    deleteInterceptor?.invoke(file)
                } else {
                    // Reads the position at click time rather than the bound position, so earlier
                    // removals do not make it remove the wrong row.
                    val fileId = get(holder.adapterPosition).fileId
                    linkRecord.remove(fileId)
                    removeAt(holder.adapterPosition)
                }
            }

            // Idle, running and paused rows show the bar, error and success rows show the text,
            // and any other status hides both views.
            when (file.updateStatus) {
                // 上传中
                OptionsUploadService.STATUS_IDLE, OptionsUploadService.STATUS_RUNNING, OptionsUploadService.STATUS_PAUSE -> {
                    holder.containerView.findViewById<ProgressBar>(R.id.progressBar).also {
                        it.visibility = View.VISIBLE
                        it.progress = file.updateProgress
                    }
                    holder.containerView.findViewById<TextView>(R.id.tvStatus).also {
                        it.visibility = View.GONE
                    }
                }
                // 上传失败
                OptionsUploadService.STATUS_ERROR -> {
                    holder.containerView.findViewById<ProgressBar>(R.id.progressBar).also {
                        it.visibility = View.GONE
                    }
                    holder.containerView.findViewById<TextView>(R.id.tvStatus).also {
                        it.visibility = View.VISIBLE
                        it.isActivated = false

                        it.text = "上传失败"
                    }
                }
                // 显示文件大小
                OptionsUploadService.STATUS_SUCCESS -> {
                    holder.containerView.findViewById<ProgressBar>(R.id.progressBar).also {
                        it.visibility = View.GONE
                    }
                    holder.containerView.findViewById<TextView>(R.id.tvStatus).also {
                        it.visibility = View.VISIBLE
                        it.isActivated = false

                        // A numeric size string such as "2048" is formatted with
                        // FileUtils.fileSize. Any other string is shown raw, and a null size
                        // leaves the text empty.
                        val size = file.size?.toLongOrNull()
                        it.text =
                            if (size != null) FileUtils.fileSize(size) else file.size
                    }
                }
                else -> {
                    holder.containerView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    holder.containerView.findViewById<TextView>(R.id.tvStatus).visibility = View.GONE
                }
            }

            // Opens the file only when the host activity is an AppCompatActivity; otherwise the
            // tap does nothing.
            holder.itemView.singleClick {
                (requireActivity() as? AppCompatActivity)?.also {
                    FileOpenUtils.openFile(file, it)
                }
            }
        }

    }

    /**
     * Opens the preview URL in WebViewActivity, titled with showName.
     */
    override fun onPreviewUrlLoaded(url: String, showName: String) {
        startActivityWithTransition(WebViewActivity.open(requireContext(), url, showName))
    }

    /**
     * The base loading view is always updated, and agent mode also mirrors it with SHOW_PROGRESS
     * and HIDE_PROGRESS events.
     */
    override fun showLoadingView(show: Boolean) {
        super.showLoadingView(show)

        if (agentMode) {
            CicadaEventBus.send(
                if (show) FileUploadChangeEvent(
                    FileUploadChangeEvent.UploadStatus.SHOW_PROGRESS
                ) else FileUploadChangeEvent(
                    FileUploadChangeEvent.UploadStatus.HIDE_PROGRESS
                )
            )
        }
    }

    /**
     * Once storage permission is granted, opens UploadActivity for the current projectId (empty
     * string when null). The result comes back in onActivityResult under REQUEST_CHOOSE_FILE. The
     * cast throws if the fragment is not attached.
     */
    fun goSelectFile() {
        PermissionHelper.request(
            activity as FragmentActivity,
            object : PermissionHelper.PermissionCallback {
                override fun onSuccess() {
                    startActivityForResult(
                        UploadActivity.getIntent(
                            activityOrThrowable, projectId ?: ""
                        ), REQUEST_CHOOSE_FILE
                    )
                }
            },
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    /**
     * Requests camera permission as well as storage, and starts the capture only through
     * realTakePicture once permission is granted.
     */
    fun takePicture() {
        PermissionHelper.request(
            activity as FragmentActivity,
            object : PermissionHelper.PermissionCallback {
                override fun onSuccess() {
                    realTakePicture()
                }
            },
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.CAMERA
        )
    }

    /**
     * Builds a temp folder under the app's external pictures directory when storage is mounted, or
     * under filesDir otherwise. mkdir creates only the last level. It then creates an empty IMG_
     * file named with a 14-digit timestamp and hands its content URI to the camera through
     * EXTRA_OUTPUT. An IOException is printed and no camera is started.
     */
    private fun realTakePicture() {

        try {
            val targetDir = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                val localDir = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                File(localDir?.absolutePath, "temp")
            } else {
                File(activityOrThrowable.filesDir, "temp")
            }

            if (!targetDir.exists()) {
                targetDir.mkdir()
            }

            val fileNameFormatter = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
            val currentTime = Calendar.getInstance()
            val fileName = "IMG_" + fileNameFormatter.format(currentTime.time) + ".jpeg"
            // Two shots in the same second share a name. createNewFile then leaves the existing
            // file in place, and the camera writes over it.
            file = File(targetDir, fileName)
            file?.createNewFile()

            val contentUri = getUriForFile(activityOrThrowable, file!!)
            val intent = Intent()
            intent.action = MediaStore.ACTION_IMAGE_CAPTURE
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri)
            startActivityForResult(intent, REQUEST_CAMERA)

        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * Any result other than RESULT_OK returns at once. A cancelled capture therefore leaves the
     * empty temp file behind and file still pointing at it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode != Activity.RESULT_OK)
            return

        when (requestCode) {
            REQUEST_CAMERA -> {
                file?.also {
                    // The upload uses whatever PictureUtils.checkFile returns. If that is a
                    // different file, the original is deleted only after the upload was requested,
                    // and file is moved to the checked one.
                    var checkFile: File = PictureUtils.checkFile(activityOrThrowable, it)
                    uploadFilePresenter.onUploadFile(
                        arrayListOf(
                            FileBean(
                                name = checkFile.name,
                                localPath = checkFile.path,
                                size = checkFile.length().toString(),
                                suffix = FileUtils.getSuffix(checkFile),
                                extension = FileUtils.getFileSuffixName(checkFile),
                                projectId = projectId ?: "",
                                path = checkFile.path,
                                uploadInfo = FileBean.UploadInfo(
                                    localPath = checkFile.path
                                )
                            )
                        ), bizId, projectId, uploadType
                    )

                    if (checkFile != it) {
                        it.delete()
                        file = checkFile
                    }
                }
            }
            REQUEST_CHOOSE_FILE -> {
                // Each picked name containing a dot gets its suffix reset from the last dot, dot
                // included; for example "scan.v2.pdf" becomes ".pdf". Names without a dot keep
                // their suffix. A null list is passed on as is.
                val files = data?.getParcelableArrayListExtra<FileBean>("files")
                files?.forEach {
                    it.name.takeIf { fileName -> fileName.contains(".") }?.also { fileName ->
                        it.suffix = fileName.substring(fileName.lastIndexOf("."))
                    }
                }

                uploadFilePresenter.onUploadFile(files, bizId, projectId, uploadType)
            }
        }
    }

    /**
     * The JvmName keeps this getter from clashing with getFileIds on the JVM. Both return a new
     * list on each access.
     */
    val fileIds: ArrayList<String> @JvmName("fileIdsProp") get() = getFileIds()

    /**
     * Collects the ids of the displayed rows, skipping null ones. In agent mode uploads never
     * appear here, because the adapter is not updated.
     */
    fun getFileIds(): ArrayList<String> {
        val ids = arrayListOf<String>()
        adapter.forEach {
            it.fileId?.also { id ->
                ids.add(id)
            }
        }

        return ids
    }

    fun setupBizId(currentFolderId: String?) {
        this.bizId = currentFolderId
    }

    companion object {

        private const val OPTION_FILES = "options_files"
        private const val BIZ_ID = "biz_Id"
        private const val PROJECT_ID = "project_id"
        private const val UPLOAD_TYPE = "upload_type"
        private const val DELETE_INTERCEPT = "delete_intercept"
        private const val LINK_INTERCEPT = "link_intercept"
        private const val SHOW_UNLINK = "show_un_link"
        private const val AGENT_MODE = "agent_mode"

        /**
         * Both request codes are matched only in this fragment's onActivityResult.
         */
        private const val REQUEST_CHOOSE_FILE = 0x01
        private const val REQUEST_CAMERA = 0x02

        /**
         * Only uploadType is required. files may be null, and every flag defaults to false.
         */
        fun newInstance(
            files: ArrayList<OptionFile>?,
            bizId: String? = null,
            projectId: String? = null,
            uploadType: Int,
            deleteIntercept: Boolean = false,
            linkIntercept: Boolean = false,
            showUnLink: Boolean = false,
            agentMode: Boolean = false
        ): FileUploadFragment {
            val bundle = Bundle()
            bundle.putParcelableArrayList(OPTION_FILES, files)
            bundle.putString(BIZ_ID, bizId)
            bundle.putString(PROJECT_ID, projectId)
            bundle.putInt(UPLOAD_TYPE, uploadType)
            bundle.putBoolean(DELETE_INTERCEPT, deleteIntercept)
            bundle.putBoolean(LINK_INTERCEPT, linkIntercept)
            bundle.putBoolean(SHOW_UNLINK, showUnLink)
            bundle.putBoolean(AGENT_MODE, agentMode)
            return FileUploadFragment().also { it.arguments = bundle }
        }
    }

    /**
     * Item positions depend on which entries exist. With showTakePicture false and showLink true
     * the items are ["上传附件", "关联附件"], so position 1 opens the link dialog. Position 2 is reachable
     * only when both flags are true.
     */
    fun showSelectFileUploadTypeDialog(
        showLink: Boolean,
        showTakePicture: Boolean
    ) {
        BottomActionPopupWindow(requireContext()).also {
            if (showTakePicture) {
                it.items = arrayListOf("拍照上传", "上传附件")
            } else {
                it.items = arrayListOf("上传附件")
            }
            if (showLink) {
                it.items.add("关联附件")
            }
            it.setItemCheckedListener { position ->
                if (showTakePicture) {
                    when (position) {
                        0 -> {
                            takePicture()
                        }
                        1 -> {
                            goSelectFile()
                        }
                        2 -> {
                            showSelectLinkFileDialog()
                        }
                    }
                } else {
                    when (position) {
                        0 -> {
                            goSelectFile()
                        }
                        1 -> {
                            showSelectLinkFileDialog()
                        }
                    }
                }
            }
            it.show(requireView())
        }
    }

    // 展示关联文件选择的弹窗
    private fun showSelectLinkFileDialog() {
        // Without a projectId no dialog opens.
        projectId?.also {
            SelectProjectFileDialog.newInstance(it).also { dialog ->
                dialog.resultListener = { files ->
                    if (linkIntercept) {
                        linkInterceptor?.invoke(ArrayList(files.filter { file ->
                            !linkRecord.contains(file.fileId)
                        }.map { file ->
                            OptionFile(
                                null,
                                OptionsUploadService.STATUS_SUCCESS,
                                0,
                                null,
                                null,
                                file.size,
                                file.extension ?: "",
                                file.fileId,
                                file.imageThumbnail,
                                file.imageUrl,
                                file.name ?: "",
                                false
                            )
                        }))
                    } else {
                        // This branch adds each pick to the adapter and to linkRecord but not to
                        // files, so it differs from linkFileSuccess.
                        files.filter { file ->
                            !linkRecord.contains(file.fileId)
                        }.forEach { file ->
                            adapter.add(
                                OptionFile(
                                    null,
                                    OptionsUploadService.STATUS_SUCCESS,
                                    0,
                                    null,
                                    null,
                                    file.size,
                                    file.extension ?: "",
                                    file.fileId,
                                    file.imageThumbnail,
                                    file.imageUrl,
                                    file.name ?: "",
                                    false
                                )
                            )
                            file.fileId?.also {
                                linkRecord.add(it)
                            }
                        }
                    }
                }
            }.show(childFragmentManager, SelectProjectFileDialog::class.java.simpleName)
        }
    }

    /**
     * Affects only later link dialogs, picker intents and records; uploads already started keep
     * their values.
     */
    fun setupProjectId(projectId: String) {
        this.projectId = projectId
    }

    /**
     * Looks the file up in files and in the adapter separately and removes it from each at its
     * own index. If files is null, nothing is removed
     * from the list, though the id still leaves linkRecord.
     */
    fun deleteFileSuccess(file: OptionFile) {
        file.fileId?.also {
            linkRecord.remove(it)
        }

        files?.also { files ->
            val index = files.indexOfFirst { it.fileId == file.fileId }
            if (index != -1) {
                files.removeAt(index)
                // The adapter is searched only after the file was found in files, so a row present
                // only in the adapter, such as a dialog link, stays shown.
                val position = adapter.indexOfFirst { it.fileId == file.fileId }
                if (position != -1) adapter.removeAt(position)
            }
        }
    }

    /**
     * No duplicate check is made here. Calling it twice with the same file adds two rows and two
     * list entries.
     */
    fun linkFileSuccess(optionFile: OptionFile) {
        optionFile.fileId?.also { linkRecord.add(it) }
        files?.add(optionFile)
        adapter.add(optionFile)
    }
}
