/*
 * Shows the folders and files of one project folder as a selectable list, with a bottom button bar
 * that changes with the selection. The presenter loads a folder, onFolderRefreshSuccess rebuilds
 * the unsorted `files` list and clears the selection, and sortAndRefreshList orders the rows into
 * fileAdapter, which is displayed through statusWrapper. Upload state arrives through the event
 * bus while the fragment is attached: START adds a placeholder row, later events update that row
 * in place, and COMPLETE reloads the folder. The selection lives in checkedFile, keyed by folder
 * or file id. The adapter reads it when binding, updateCheckedCount turns it into the count, the
 * select-all state and the button set, and the move, delete, rename and share actions read it.
 * Opening a folder rewrites the FOLDER_ID argument, so every later reload targets that folder.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.file

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.R
import com.sysator.cicada.WebViewActivity
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.cooperate.activity.create.FileUploadFragment
import com.sysator.cicada.cooperate.activity.projectdetail.ProjectDetailActivity
import com.sysator.cicada.cooperate.activity.projectdetail.RefreshAgent
import com.sysator.cicada.cooperate.activity.projectdetail.overview.ProjectOperateAccess
import com.sysator.cicada.cooperate.entity.FileUploadChangeEvent
import com.sysator.cicada.cooperate.entity.FileUploadChangeEvent.UploadStatus.*
import com.sysator.cicada.cooperate.entity.ProjectFileBean
import com.sysator.cicada.cooperate.entity.ProjectFileResponse
import com.sysator.cicada.cooperate.entity.TaskShareInfo
import com.sysator.cicada.login.CharacterParser
import com.sysator.cicada.singleClick
import com.sysator.cicada.task.upload.OptionsUploadService
import com.sysator.cicada.utils.CicadaEventBus
import com.sysator.cicada.utils.FileIconUtils
import com.sysator.cicada.utils.FileUtils
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.iconfont.DrawIconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.android.synthetic.main.fragment_coop_project_file.*
import kotlinx.android.synthetic.main.item_coop_project_file.*
import org.simple.eventbus.Subscriber

class ProjectFileFragment : PresenterFragment<ProjectFilePresenter>(), ProjectFileContract.View, RefreshAgent {

    override fun createPresenter(): ProjectFilePresenter = ProjectFilePresenter(this, ProjectFileModule())

    /**
     * 刷新
     */
    override fun refresh(isLoading: Boolean) {
        // Ignores isLoading and reloads the folder held in the arguments; the result comes back
        // through onFolderRefreshSuccess or showError.
        presenter.loadProjectFiles(projectId, currentFolderId)
    }

    /**
     * 获取文件分享链接成功
     */
    override fun onFileShareUrlLoad(t: TaskShareInfo?, file: ProjectFileBean) {
        // A null share info ends here without any message; a file with a null name also shows no
        // dialog.
        if (t==null){
            return
        }
        // The second text appends the extension string exactly as the bean holds it, with no
        // separator added between name and extension.
        file.name?.let {name->
            BottomShareDialog.newInstance(t, name, name + file.extension, true)
                .show(childFragmentManager, BottomShareDialog::class.java.simpleName)
        }
    }

    /**
     * Delivery depends on the register call in onAttach and stops after unregister in onDetach.
     */
    @Subscriber
    fun onUploadEvent(event: FileUploadChangeEvent) {
        when (event.state) {
            SHOW_PROGRESS -> {
                showLoadingView(true)
            }
            HIDE_PROGRESS -> {
                showLoadingView(false)
            }
            START -> {
                val jobInfo = event.jobInfo
                // Placeholder row for an upload that has just started. Status defaults to idle and
                // progress to 0, so the row binds with its progress bar showing until PROGRESS
                // events arrive.
                val bean = ProjectFileBean(
                    jobInfo?.fileExt,
                    jobInfo?.fileId,
                    jobInfo?.imageThumbnail,
                    jobInfo?.imageUrl,
                    jobInfo?.showName,
                    jobInfo?.size,
                    null,
                    null,
                    false,
                    null,
                    false,
                    jobInfo?.updateStatus ?: OptionsUploadService.STATUS_IDLE,
                    jobInfo?.updateProgress ?: 0
                )
                // The bean goes into both the adapter and the unsorted source list, so re-sorting
                // through sortAndRefreshList keeps the uploading row until the next folder load
                // replaces it.
                fileAdapter.add(bean)
                files.add(bean)
                // Runs after the add, so status -2 is applied only if the adapter is still empty.
                statusWrapper.setCurrentStatusIf(-2) { fileAdapter.isEmpty() }
                // Posted so the scroll runs after the new row is laid out; scrolling scrollParent
                // to its bottom brings the appended row into view.
                scrollParent.post { scrollParent.fullScroll(View.FOCUS_DOWN) }
            }
            PROGRESS -> {
                // Rows are matched by the job's fileId and only the first match is updated; an
                // event whose id matches no row is dropped.
                val index = fileAdapter.indexOfFirst { it.fileId == event.jobInfo?.fileId }
                if (index != -1) {
                    // A missing job status falls back to STATUS_RUNNING and a missing progress to
                    // 0.
                    fileAdapter[index].uploadStatus = event.jobInfo?.updateStatus ?: OptionsUploadService.STATUS_RUNNING
                    fileAdapter[index].uploadProgress = event.jobInfo?.updateProgress ?: 0
                    fileAdapter.notifyItemChanged(index)
                }
            }
            // A cancelled upload is shown the same way as a failed one.
            FAIL, CANCEL -> {
                // Only the status changes here; the row keeps its last progress value.
                val index = fileAdapter.indexOfFirst { it.fileId == event.jobInfo?.fileId }
                if (index != -1) {
                    fileAdapter[index].uploadStatus = event.jobInfo?.updateStatus ?: OptionsUploadService.STATUS_ERROR
                    fileAdapter.notifyItemChanged(index)
                }
            }
            SUCCESS -> {
                val index = fileAdapter.indexOfFirst { it.fileId == event.jobInfo?.fileId }
                if (index != -1) {
                    // This switches the row to the finished layout with time and size, before
                    // COMPLETE reloads the folder.
                    fileAdapter[index].uploadStatus = event.jobInfo?.updateStatus ?: OptionsUploadService.STATUS_SUCCESS
                    // notifyItemChanged rebinds only this row, so the rest of the list is not
                    // redrawn.
                    fileAdapter.notifyItemChanged(index)
                }

            }
            COMPLETE -> {
                // Posted to the list's queue so the load starts after pending layout work; its
                // result replaces every placeholder row with server data and clears the selection.
                rvFileList.post {
                    presenter.loadProjectFiles(projectId, currentFolderId)
                }
            }
            else -> {
            }
        }
    }

    override fun showError(t: Throwable?) {
        // The base class handles the error first; status -5 is then applied only when the list has
        // no rows, so a failed reload leaves existing rows visible.
        super.showError(t)
        statusWrapper.setCurrentStatusIf(-5) { fileAdapter.itemCount == 0 }
    }

    /**
     * As an inner class it reads and writes the fragment's checkedFile, date formats and presenter
     * directly, so a check made on a row reaches updateCheckedCount and the button bar without any
     * callback.
     */
    inner class ProjectFileAdapter : AutoRefreshAdapter<CacheViewHolder, ProjectFileBean>() {
        val fragment get() = this@ProjectFileFragment
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_coop_project_file, parent, false)
            return CacheViewHolder(view)
        }

        override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
            val projectFileBean = get(position)
            // Only the last row hides its divider; with 3 rows, position 2 (size - 1) is the one
            // without it.
            holder.divider.visibility = if (position == size - 1) View.GONE else View.VISIBLE
            when {
                // Only isFolder == true selects this branch; false or null falls through to the
                // file branch.
                projectFileBean.isFolder == true -> {//文件夹
                    holder.ivFileIcon.setImageResource(R.mipmap.ic_file_dirctory)
                    holder.tvFileName.text = projectFileBean.name
                    holder.tvTime.visibility = View.VISIBLE
                    // Reset first so a recycled view never keeps an earlier row's time when
                    // parsing yields nothing.
                    holder.tvTime.text = ""
                    // A null folderId shows updateTime exactly as received; any other folder has
                    // it parsed with dateParser and rewritten with dateFormatter.
                    if (projectFileBean.folderId == null) {
                        holder.tvTime.text = projectFileBean.updateTime
                    } else {
                        projectFileBean.updateTime?.let {
                            dateParser.parse(it)?.let { b ->
                                holder.tvTime.text = dateFormatter.format(b)
                            }
                        }
                    }
                    holder.progressBar.visibility = View.GONE
                    // Folders are selected under their folderId, the same key that select-all in
                    // initView uses.
                    val folderIsChecked = checkedFile.containsKey(projectFileBean.folderId)
                    val fileCheckButtonIcon =
                        if (folderIsChecked) getString(R.string.icon_checked) else getString(R.string.icon_unchecked)
                    holder.iftCheck.replaceIcon(0, fileCheckButtonIcon)
                    holder.iftCheck.setTextColor(
                        ResourcesCompat.getColor(
                            resources,
                            if (folderIsChecked) R.color.cooperate_color_fachan_blue else R.color.cooperate_color_text_assist_trans_66,
                            requireContext().theme
                        )
                    )
                    holder.itemView.isSelected = folderIsChecked
                    // The listener captures folderIsChecked from this bind, so notifyItemChanged
                    // afterwards is what rebinds the row with a new icon and a listener holding
                    // the new state.
                    holder.iftCheck.singleClick {
                        if (folderIsChecked) {
                            checkedFile.remove(projectFileBean.folderId)
                            if (checkedFile.size == 0) {
                                showButtonGroup(false)
                            }
                        } else {
                            // A null folderId is stored under the empty-string key.
                            checkedFile[projectFileBean.folderId ?: ""] = projectFileBean
                        }
                        updateCheckedCount()
                        notifyItemChanged(position)
                    }
                    holder.itemView.singleClick {
                        // Rows flagged isFakeBack ignore row taps, though their check icon still
                        // toggles selection.
                        if (projectFileBean.isFakeBack) {
                            return@singleClick
                        }
                        // 已有选中项时，点击条目切换选中状态
                        if (checkedFile.isNotEmpty()) {
                            if (checkedFile.containsKey(projectFileBean.folderId)) {
                                checkedFile.remove(projectFileBean.folderId)
                                if (checkedFile.size == 0) {
                                    showButtonGroup(false)
                                }
                            } else {
                                checkedFile[projectFileBean.folderId ?: ""] = projectFileBean
                            }
                            updateCheckedCount()
                            notifyItemChanged(position)

                        } else {
                            // Outside selection mode a tap opens the folder: writing FOLDER_ID
                            // first makes currentFolderId, and so every later refresh, upload
                            // reload and delete reload, point at this folder.
                            arguments?.putString(FOLDER_ID, projectFileBean.folderId)
                            presenter.loadProjectFiles(projectId, projectFileBean.folderId)
                        }
                    }
                }
                else -> {//文件
                    // A null extension is passed as an empty string when the icon is picked.
                    holder.ivFileIcon.setImageResource(FileIconUtils.mapFileIconBySuffix(projectFileBean.extension ?: ""))
                    holder.tvFileName.text = projectFileBean.name.toString()
                    // Files are selected under their fileId, while folders use folderId.
                    val fileIsChecked = checkedFile.containsKey(projectFileBean.fileId)
                    val fileCheckButtonIcon =
                        if (fileIsChecked) getString(R.string.icon_checked) else getString(R.string.icon_unchecked)
                    holder.iftCheck.replaceIcon(0, fileCheckButtonIcon)
                    holder.iftCheck.setTextColor(
                        ResourcesCompat.getColor(
                            resources,
                            if (fileIsChecked) R.color.cooperate_color_fachan_blue else R.color.cooperate_color_text_assist_trans_66,
                            requireContext().theme
                        )
                    )
                    holder.itemView.isSelected = fileIsChecked
                    // uploadStatus picks the second line: 0, 1 and 2 show the progress bar with
                    // uploadProgress, 3 shows the failure text, 4 shows date and size; any other
                    // value changes neither view.
                    when (projectFileBean.uploadStatus) {
                        0, 1, 2 -> {
                            holder.progressBar.visibility = View.VISIBLE
                            holder.progressBar.progress = projectFileBean.uploadProgress
                            holder.tvTime.visibility = View.GONE
                        }
                        3 -> {
                            holder.progressBar.visibility = View.GONE
                            holder.tvTime.visibility = View.VISIBLE
                            holder.tvTime.isActivated = false
                            holder.tvTime.text = "上传失败"
                        }
                        4 -> {
                            holder.progressBar.visibility = View.GONE
                            holder.tvTime.visibility = View.VISIBLE
                            holder.tvTime.isActivated = false
                            // Date part, a space, then size: a size of "1024" goes to
                            // FileUtils.fileSize as 1024L, a size that is not a whole number is
                            // shown as stored, and a null updateTime leaves the date part empty.
                            holder.tvTime.text =
                                "${projectFileBean.updateTime?.let { dateParser.parse(it)?.let { b -> dateFormatter.format(b) } }
                                    ?: ""} ${projectFileBean.size?.toLongOrNull()?.let { FileUtils.fileSize(it) } ?: projectFileBean.size}"
                        }
                    }
                    // Same capture-and-rebind pattern as the folder check icon, keyed by fileId.
                    holder.iftCheck.singleClick {
                        if (fileIsChecked) {
                            checkedFile.remove(projectFileBean.fileId)
                            if (checkedFile.size == 0) {
                                showButtonGroup(false)
                            }

                        } else {
                            checkedFile[projectFileBean.fileId ?: ""] = projectFileBean
                        }
                        updateCheckedCount()
                        notifyItemChanged(position)
                    }
                    holder.itemView.singleClick {
                        // Row taps act only when uploadStatus is 4; rows that are still uploading
                        // or have failed respond only through the check icon.
                        when (projectFileBean.uploadStatus) {
                            4 -> {
                                // 已有选中项时，点击条目切换选中状态
                                if (checkedFile.isNotEmpty()) {
                                    if (checkedFile.containsKey(projectFileBean.fileId)) {
                                        checkedFile.remove(projectFileBean.fileId)
                                        if (checkedFile.size == 0) {
                                            showButtonGroup(false)
                                        }

                                    } else {
                                        checkedFile[projectFileBean.fileId ?: ""] = projectFileBean
                                    }
                                    updateCheckedCount()
                                    notifyItemChanged(position)
                                } else {
                                    // With no selection active, the extension picks the viewer; a
                                    // null extension makes the tap do nothing.
                                    projectFileBean.extension?.let { ext ->
                                        when {
                                            FileIconUtils.isPicture(ext) -> {
                                                // The preview gets every named picture row in the
                                                // adapter, in display order, and starts at this
                                                // bean's index in that list, so paging follows the
                                                // current sort.
                                                ArrayList<ProjectFileBean>().apply {
                                                    addAll(fileAdapter.filter { it.name != null && FileIconUtils.isPicture(it.extension ?: "") })
                                                }.also { pictures ->
                                                    PreviewImageActivity.open(
                                                        requireActivity(),
                                                        pictures,
                                                        pictures.indexOf(projectFileBean)
                                                    )
                                                }
                                            }
                                            FileIconUtils.isOffice(ext) -> {
                                                // Office files open only when previewUrl is present;
                                                // otherwise the tap has no effect.
                                                projectFileBean.previewUrl?.let {
                                                    FileOfficePlayActivity.open(
                                                        requireActivity(),
                                                        projectFileBean.name ?: "",
                                                        it
                                                    )
                                                }
                                            }
                                            FileIconUtils.isAudio(ext) -> {
                                                // Built the same way as the picture list, with the
                                                // audio rows of the adapter in display order.
                                                ArrayList<ProjectFileBean>().apply {
                                                    addAll(fileAdapter.filter { it.name != null && FileIconUtils.isAudio(it.extension ?: "") })
                                                }.also { audios ->
                                                    AudioActivity.open(
                                                        requireActivity(),
                                                        audios,
                                                        audios.indexOf(projectFileBean)
                                                    )
                                                }
                                            }
                                            else -> {
                                                // Other types ask the presenter for a preview URL;
                                                // the answer arrives in onFilePreviewUrlLoaded,
                                                // which opens it in WebViewActivity.
                                                presenter.getFilePreviewUrl(
                                                    projectFileBean.fileId ?: "",
                                                    projectFileBean.name ?: ""
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                            else -> {
                            }
                        }
                    }
                }
            }
        }
    }


    companion object {
        private const val PROJECT_ID = "project_id"
        private const val FOLDER_ID = "folder_id"
        private const val REQUEST_REFRESH = 100

        /**
         * Held in the companion object, so the chosen order is shared by every instance of this
         * fragment and lasts as long as the process; it is not stored in arguments.
         */
        var currentSortType = FileSortType.DEFAULT

        /**
         * 创建fragment
         */
        fun newInstance(projectId: String, folderId: String? = null): ProjectFileFragment {
            // projectId is read once from these arguments, while FOLDER_ID is read again on every
            // access and is rewritten when a folder row is opened.
            return ProjectFileFragment().apply {
                arguments = Bundle().apply {
                    putString(PROJECT_ID, projectId)
                    putString(FOLDER_ID, folderId)
                }
            }
        }

    }


    /**
     * Copied from the host in initView only when the host is ProjectDetailActivity; otherwise it
     * stays null.
     */
    private var userAccess: ArrayList<String>? = null
    /**
     * Unsorted rows of the current folder: folders first, then files as received, plus any upload
     * placeholders appended; every sort starts from this list.
     */
    private val files = ArrayList<ProjectFileBean>()
    internal val fileAdapter by lazy { ProjectFileAdapter() }
    /**
     * Read once on first use; a missing argument becomes an empty string.
     */
    internal val projectId by lazy { arguments?.getString(PROJECT_ID) ?: "" }
    /**
     * A getter rather than a stored value: each read goes back to arguments, so it follows the
     * folder written by a folder-row tap.
     */
    internal val currentFolderId: String? get() = arguments?.getString(FOLDER_ID)


    /**
     * Built on first use from this fragment and a presenter supplier; it is the adapter set on
     * rvFileList, and setCurrentStatusIf applies status -2 or -5 only when its condition lambda
     * returns true.
     */
    private val statusWrapper: StatusWrapper<CacheViewHolder> by lazy { ProjectFileFragmentStatusWrapper(this) { presenter }.invoke() }
    private val pinConvertor: CharacterParser by lazy { PinyinConverter() }
    private val dateFormatter: SimpleDateFormat by lazy { MonthDayTimeFormat() }
    /**
     * Parses updateTime strings for folder rows, finished file rows and the update-time sort;
     * dateFormatter turns the parsed dates back into display text.
     */
    private val dateParser: SimpleDateFormat by lazy { FullDateTimeParser() }
    /**
     * Current selection, keyed by folderId for folders and fileId for files, with a null id stored
     * under the empty string. It is cleared on every folder load, so no selection carries across
     * folders or reloads.
     */
    internal val checkedFile = HashMap<String, ProjectFileBean>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registration follows attach and detach, so upload events reach onUploadEvent only while
        // the fragment has a host.
        CicadaEventBus.register(this)
    }

    override fun onDetach() {
        super.onDetach()
        CicadaEventBus.unregister(this)
    }


    /**
     * 成功加载文件
     */
    override fun onFolderRefreshSuccess(projectFileResponse: ProjectFileResponse?, selectedFolderId: String?) {
        // Clearing both collections first means a reload drops upload placeholders and selections;
        // folders are added ahead of files, which is the order DEFAULT sort shows.
        files.clear()
        checkedFile.clear()
        projectFileResponse?.folders?.let { files.addAll(it) }
        projectFileResponse?.files?.let { files.addAll(it) }
        sortAndRefreshList()
        // With the selection now empty, this hides the count bar and resets the select-all state
        // before the default button bar is rebuilt.
        updateCheckedCount()
        showButtonGroup(false)
        // Status -2 is applied only when the freshly loaded folder has no rows.
        statusWrapper.setCurrentStatusIf(-2) { fileAdapter.itemCount == 0 }
    }

    /**
     * 创建文件夹成功回调
     */
    override fun onFolderCreateSuccess() {
        presenter.loadProjectFiles(projectId, currentFolderId)
    }

    /**
     * 重命名成功回调
     */
    override fun onFileRenameSuccess(newName: String, folder: Int, id: String) {
        // The new name and ids are not applied to the rows here; the reload brings the renamed
        // entry from the server.
        presenter.loadProjectFiles(projectId, currentFolderId)
    }

    /**
     * 删除文件成功回调
     */
    override fun onFileDeleteSuccess() {
        presenter.loadProjectFiles(projectId, currentFolderId)
    }

    /**
     * 获取预览地址，返回成功
     */
    override fun onFilePreviewUrlLoaded(url: String, name: String) {
        // Final step of the preview request started from a file row whose type has no built-in
        // viewer.
        startActivityWithTransition(WebViewActivity.open(requireContext(), name, url))
    }

    override fun getLayoutId(): Int = R.layout.fragment_coop_project_file

    override fun initView() {
        rvFileList.layoutManager = LinearLayoutManager(requireContext())
        // The list shows statusWrapper instead of fileAdapter directly, so the status views can be
        // drawn inside the list.
        rvFileList.adapter = statusWrapper
        if (activity is ProjectDetailActivity) {
            userAccess = (activity as ProjectDetailActivity).userProjectAccess
        }
        // Puts a FileUploadFragment for this project into fakeFileFragmentContainer, replacing any
        // fragment already there; commitAllowingStateLoss lets the commit go through even after
        // state has been saved.
        childFragmentManager.beginTransaction().replace(
            R.id.fakeFileFragmentContainer,
            FileUploadFragment.newInstance(
                null,
                null,
                projectId,
                11,
            ),
            FileUploadFragment::class.java.simpleName
        ).commitAllowingStateLoss()
        diftSelectAll.singleClick {
            // The toggle reads diftSelectAll.isSelected, which updateCheckedCount also sets
            // whenever the checked count equals the row count. Unchecking clears the selection;
            // checking adds every adapter row, upload placeholders included, under the same keys
            // the rows use.
            if (diftSelectAll.isSelected) {
                diftSelectAll.isSelected = false
                diftSelectAll.setIcon(getString(R.string.icon_unchecked))
                diftSelectAll.setColor(
                    ResourcesCompat.getColor(
                        requireContext().resources,
                        R.color.cooperate_color_text_weak,
                        requireContext().theme
                    )
                )
                checkedFile.clear()
                // Rebinding every row refreshes both the check icons and the state captured by
                // their click listeners.
                fileAdapter.notifyItemRangeChanged(0, fileAdapter.size)
                updateCheckedCount()
            } else {
                diftSelectAll.isSelected = true
                diftSelectAll.setIcon(getString(R.string.icon_checked))
                diftSelectAll.setColor(
                    ResourcesCompat.getColor(
                        requireContext().resources,
                        R.color.cooperate_color_fachan_blue,
                        requireContext().theme
                    )
                )
                fileAdapter.forEach {
                    if (it.isFolder == true) {
                        checkedFile[it.folderId ?: ""] = it
                    } else {
                        checkedFile[it.fileId ?: ""] = it
                    }
                }
                fileAdapter.notifyItemRangeChanged(0, fileAdapter.size)
                updateCheckedCount()
            }
        }
        // First load of the folder; the default button bar is shown before any result arrives.
        presenter.loadProjectFiles(projectId, currentFolderId)
        showButtonGroup(false)
        // Posted so parent.measuredHeight is known after layout; if the scroll view measures 600
        // px and WindowUtils.dip2Px(16f) returns 48, the list is kept at least 552 px tall.
        rvFileList.post {
            val parent = rvFileList.parent
            if (parent is NestedScrollView) {
                rvFileList.minimumHeight = parent.measuredHeight - WindowUtils.dip2Px(16f)
            }
        }

    }

    /**
     * 显示按钮组
     *
     * @param isFileChecked 是否选择文件
     * @param isMultiChoice 是否多选文件
     */
    private fun showButtonGroup(isFileChecked: Boolean, isMultiChoice: Boolean = false) {
        // The bar is rebuilt from scratch on every call, so its buttons always match the current
        // checkedFile.
        btnContainer.removeAllViews()
        if (!isFileChecked) {
            addButton(getString(R.string.icon_sort), "排序") {
            showSortDialog()
            }
            addButton(getString(R.string.icon_new_file), "新增") {
                showUploadDialog()
            }
            addButton(getString(R.string.icon_search), "搜索") {
                goSearchFile()
            }
            addButton(getString(R.string.icon_upload_history), "历史") {
                showUploadHistoryDialog()
            }
        } else {
            // True only when no selected item has an extension ending in "ocr", compared without
            // case, so "x.OCR" also counts; any such item removes the move button.
            val ocrFileSelect = !checkedFile.values.any { it.extension?.endsWith("ocr", true) == true }
            if (isMultiChoice) {
                // 根目录下全选时不提供移动
                if (!(checkedFile.size == fileAdapter.size && currentFolderId.isNullOrBlank())) {
                    if (ocrFileSelect) {
                        addButton(getString(R.string.icon_move), "移动到") {
                            showSelectMoveDestFolderDialog()
                        }
                    }
                }
                addButton(getString(R.string.icon_delete), "删除") {
                    showConfirmDeleteDialog()
                }
            } else {
                if (ocrFileSelect) {
                    addButton(getString(R.string.icon_move), "移动到") {
                        showSelectMoveDestFolderDialog()
                    }
                }
                addButton(getString(R.string.icon_edit), "重命名") {
                    showInputFileNameDialog()
                }
                addButton(getString(R.string.icon_delete), "删除") {
                    showConfirmDeleteDialog()
                }
                // The single-choice branch is reached only from updateCheckedCount with exactly
                // one entry, so first() finds an item. Share appears only when isFolder is exactly
                // false and FileIconUtils.isDocument accepts the extension.
                val file = checkedFile.values.first()
                if (file.isFolder == false) {
                    if (FileIconUtils.isDocument(file.extension ?: "")) {
                        addButton(getString(R.string.icon_cal_share), "分享") {
                            requestShareUrl()
                        }
                    }
                }
            }
        }


    }


    /**
     * 启动上传记录页
     */
    private fun showUploadHistoryDialog() {
        startActivityWithTransition(FileUploadRecordActivity.buildIntent(requireContext(), projectId))
    }

    /**
     * (搜索文件)
     *
     */
    private fun goSearchFile() {
        // Started with REQUEST_REFRESH, so onActivityResult reloads the folder when the search
        // screen returns RESULT_OK.
        startActivityWithTransition(
            FileSearchActivity.buildIntent(requireContext(), projectId),
            REQUEST_REFRESH
        )
    }

    /**
     * 显示新增菜单
     *
     */
    internal fun showUploadDialog() {
        val popupWindow =BottomActionPopupWindow(requireContext())
        val items= arrayListOf("新建文件夹","上传附件","拍照上传")
        popupWindow.setItems(items)
        // The choice is handled by UploadChoiceHandler, which receives this fragment itself.
        popupWindow.setItemCheckedListener(UploadChoiceHandler(this))
        popupWindow.show(requireView())
    }

    /**
     * 对列表排序,并且刷新视图
     */
    private fun sortAndRefreshList() {
        // Every branch starts from files, never from the adapter, so switching back to DEFAULT
        // restores the loaded order.
        when (currentSortType) {
            FileSortType.DEFAULT -> {
                fileAdapter.refresh(files)
            }
            FileSortType.NAME_ASCII -> {
                // Folders and files are sorted separately and then joined, so folders always come
                // first; an item whose isFolder is null lands in neither list and is left out
                // under this sort.
                val fileFolderList = files.filter { it.isFolder == true }
                val singleFileList = files.filter { it.isFolder == false }
                val compareTo = object : Comparator<ProjectFileBean> {
                    override fun compare(o1: ProjectFileBean?, o2: ProjectFileBean?): Int {
                        return if (o1 == null || o2 == null) {
                            -1
                        } else when {
                            // A row flagged isFakeBack outranks every other row (MIN_VALUE puts o1
                            // first, MAX_VALUE puts o2 first), so a back row stays at the top of
                            // the folders.
                            o1.isFakeBack -> Int.MIN_VALUE
                            o2.isFakeBack -> Int.MAX_VALUE
                            else -> {
                                // Names are compared as the strings pinConvertor.parse returns,
                                // with null names treated as empty.
                                val a = pinConvertor.parse(o1.name.orEmpty())
                                val b = pinConvertor.parse(o2.name.orEmpty())
                                a.compareTo(b)
                            }
                        }

                    }

                }
                val mockFileList = ArrayList<ProjectFileBean>().apply {
                    addAll(fileFolderList.sortedWith(compareTo))
                    addAll(singleFileList.sortedWith(compareTo))
                }
                fileAdapter.refresh(mockFileList)
            }
            FileSortType.UPDATE_TIME -> {
                // Split the same way as the name sort, so folders again precede files.
                val fileFolderList = files.filter { it.isFolder == true }
                val singleFileList = files.filter { it.isFolder == false }
                val compareTo = object : Comparator<ProjectFileBean> {
                    override fun compare(o1: ProjectFileBean?, o2: ProjectFileBean?): Int {
                        return if (o1 == null || o2 == null) {
                            -1
                        } else when {
                            o1.isFakeBack -> Int.MIN_VALUE
                            o2.isFakeBack -> Int.MAX_VALUE
                            else -> {
                                // A missing updateTime counts as the current time, so undated rows
                                // sort as the newest; b.compareTo(a) puts a row updated later
                                // ahead of one updated earlier.
                                val a = o1.updateTime?.let { dateParser.parse(it) } ?: Date()
                                val b = o2.updateTime?.let { dateParser.parse(it) } ?: Date()
                                b.compareTo(a)
                            }
                        }

                    }

                }
                val mockFileList = ArrayList<ProjectFileBean>().apply {
                    addAll(fileFolderList.sortedWith(compareTo))
                    addAll(singleFileList.sortedWith(compareTo))
                }
                fileAdapter.refresh(mockFileList)
            }
        }
    }

    /**
     * 显示排序菜单
     */
    private fun showSortDialog() {
        val popupWindow=BottomActionPopupWindow(requireContext())
        val sortTitles= arrayListOf("默认排序","按修改时间排序","按文件名排序")
        popupWindow.setItems(sortTitles)
        // Marks the active order in blue; menu positions 0, 1 and 2 map to DEFAULT, UPDATE_TIME
        // and NAME_ASCII by hand, both here and in the listener.
        when (currentSortType) {
            FileSortType.DEFAULT -> {
                popupWindow.textColorsMap.add(Pair(0,ContextCompat.getColor(requireContext(),R.color.cooperate_color_fachan_blue)))
            }
            FileSortType.UPDATE_TIME -> {
                popupWindow.textColorsMap.add(Pair(1,ContextCompat.getColor(requireContext(),R.color.cooperate_color_fachan_blue)))
            }
            FileSortType.NAME_ASCII -> {
                popupWindow.textColorsMap.add(Pair(2,ContextCompat.getColor(requireContext(),R.color.cooperate_color_fachan_blue)))
            }
        }
        popupWindow.setItemCheckedListener {position->
            when(position){
                0->currentSortType= FileSortType.DEFAULT
                1->currentSortType= FileSortType.UPDATE_TIME
                2->currentSortType= FileSortType.NAME_ASCII
            }
            // The new order applies at once to the rows already loaded; no reload is made.
            sortAndRefreshList()
        }
        popupWindow.show(requireView())
    }

    /**
     * 排序类型
     */
    enum class FileSortType {
        /**
         * Shows rows in the order of the files list, without sorting.
         */
        DEFAULT,
        UPDATE_TIME,
        NAME_ASCII    }

    /**
     * 添加按钮到按钮组
     *
     * @param iconName 图标文字
     * @param title 按钮文字
     * @param clickListener 按键监听器
     */
    private fun addButton(iconName: String, title: String?, clickListener: View.OnClickListener?) {
        val button = DrawIconFontTextView(requireContext()).apply{
            // Zero width with weight 1 makes the buttons share the container's width equally, so
            // four buttons each take a quarter.
            layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                weight = 1f
            }
            setTextColor(ResourcesCompat.getColor(this@ProjectFileFragment.resources, R.color.cooperate_color_text_weak, requireContext().theme))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setSize(WindowUtils.dip2Px(14f))
            setColor(ResourcesCompat.getColor(this@ProjectFileFragment.resources, R.color.cooperate_color_text_weak, requireContext().theme))
            setSpace(WindowUtils.dip2Px(8f))
            setPosition(DrawIconFontTextView.IconPosition.TOP)
            gravity = Gravity.CENTER
            text = title
            setIcon(iconName)
        }
        // A null listener gives a button that does nothing when tapped.
        button.singleClick{
            clickListener?.onClick(it)
        }
        btnContainer.addView(button)
    }

    /**
     * (弹起输入文件名称对话框)
     *
     */
    private fun showInputFileNameDialog() {
        // Permission checks go through ProjectDetailActivity.hasAccess with the enum entry's name;
        // without access only a toast is shown.
        if (!ProjectDetailActivity.hasAccess(ProjectOperateAccess.EDIT_FILE.name)) {
            ToastUtils.showToast("你没有该项目的操作权限")
            return
        }
        // Only the first selected entry is renamed; RenameFolderCallback receives that entry and
        // this fragment.
        checkedFile.values.firstOrNull()?.let { projectFile ->
            ProjectFileUtils.renameFile(
                projectFile,
                childFragmentManager,
                RenameFolderCallback(projectFile, this)
            )
        }
    }

    /**
     * 删除文件前的弹窗提醒
     */
    private fun showConfirmDeleteDialog() {
        if (!ProjectDetailActivity.hasAccess(ProjectOperateAccess.DELETE_FILE.name)) {
            ToastUtils.showToast("你没有该项目的操作权限")
            return
        }
        // The selection is split three ways: folders by folderId, files whose extension ends in
        // "ocr" as (fileId, name) pairs, other files by fileId; items missing the needed id or
        // name are skipped.
        val deleteFiles = ArrayList<String>()
        val deleteFolders = ArrayList<String>()
        val renameFiles= arrayListOf<Pair<String /*fileId*/, String /*fileName*/>>()
        checkedFile.values.forEach {
            if (it.isFolder == true) {
                it.folderId?.let { folderId ->
                    deleteFolders.add(folderId)
                }
            } else {
                if(it.extension?.endsWith("ocr",true) == true){
                    val id = it.fileId
                    val name = it.name
                    if(id!=null && name!=null) {
                        renameFiles.add(Pair(id,name))
                    }
                }else{
                    it.fileId?.let { fileId -> deleteFiles.add(fileId) }
                }

            }
        }
        // When nothing usable remains, no confirmation dialog appears.
        if (deleteFiles.isEmpty() && deleteFolders.isEmpty() && renameFiles.isEmpty()) {
            return
        }
        // The presenter call runs only after the dialog is confirmed; success arrives in
        // onFileDeleteSuccess, which reloads the folder.
        ProjectFileUtils.deleteFile({
            presenter.deleteFile(deleteFiles, deleteFolders,renameFiles, projectId)
        }, childFragmentManager)


    }

    /**
     * 弹出选择菜单 移动到
     */
    private fun showSelectMoveDestFolderDialog() {
        if (!ProjectDetailActivity.hasAccess(ProjectOperateAccess.MOVE_FILE.name)) {
            ToastUtils.showToast("你没有该项目的操作权限")
            return
        }
        // These lists hold the ids to move, with folders and files kept apart.
        val deleteFiles = ArrayList<String>()
        val deleteFolders = ArrayList<String>()
        checkedFile.values.forEach {
            if (it.isFolder == true) {
                it.folderId?.let { folderId ->
                    deleteFolders.add(folderId)
                }
            } else {
                it.fileId?.let { fileId -> deleteFiles.add(fileId) }
            }
        }
        // The callback reloads the current folder once the move is done.
        ProjectFileUtils.moveFile(deleteFiles, deleteFolders, projectId, {
            presenter.loadProjectFiles(projectId, currentFolderId)
        }, childFragmentManager)

    }

    /**
     * 分享(请求分享链接)
     */
    private fun requestShareUrl() {
        if (!ProjectDetailActivity.hasAccess(ProjectOperateAccess.SHARE_FILE.name)) {
            ToastUtils.showToast("你没有该项目的操作权限")
            return
        }
        // Reads the only selected entry, since the share button exists only in the single-choice
        // bar; the link arrives in onFileShareUrlLoaded.
        presenter.getFileShareUrl(checkedFile.values.first(), projectId)
    }

    internal fun updateCheckedCount() {
        val checkedCount = checkedFile.size
        tvCheckedCount.text = "已选${checkedCount}项"
        when {
            checkedCount==0 -> {
                // Visibility is written only when it actually changes.
                if (llChooseCountContainer.visibility!=View.GONE) {
                    llChooseCountContainer.visibility = View.GONE
                    dividerCount.visibility = View.GONE
                }
                showButtonGroup(false)
            }
            else -> {
                if (llChooseCountContainer.visibility!=View.VISIBLE) {
                    llChooseCountContainer.visibility = View.VISIBLE
                    dividerCount.visibility = View.VISIBLE
                }
                // Select-all shows as checked only when every adapter row is selected: 5 of 5
                // checks it, 4 of 5 does not.
                diftSelectAll.isSelected=checkedCount==fileAdapter.itemCount
                if (diftSelectAll.isSelected) {
                    diftSelectAll.setIcon(getString(R.string.icon_checked))
                    diftSelectAll.setColor(
                        ResourcesCompat.getColor(
                            requireContext().resources,
                            R.color.cooperate_color_fachan_blue,
                            requireContext().theme
                        )
                    )
                } else {
                    diftSelectAll.setIcon(getString(R.string.icon_unchecked))
                    diftSelectAll.setColor(
                        ResourcesCompat.getColor(
                            requireContext().resources,
                            R.color.cooperate_color_text_weak,
                            requireContext().theme
                        )
                    )
                }
                // More than one selected entry switches to the multi-choice button set.
                showButtonGroup(isFileChecked = true, checkedCount > 1)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_REFRESH -> {
                // Only a RESULT_OK from the search screen triggers a reload.
                if (Activity.RESULT_OK == resultCode) {
                    presenter.loadProjectFiles(projectId, currentFolderId)
                }
            }
        }
    }

}
