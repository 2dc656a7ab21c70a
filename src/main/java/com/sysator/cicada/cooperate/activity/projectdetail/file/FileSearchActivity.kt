/*
 * Provides a file search screen scoped to one project. Text typed into the search box is debounced
 * for one second and passed to the presenter. Results come back through onFolderRefreshSuccess and
 * fill an adapter wrapped in a StatusWrapper, which switches between blank, loading, error, empty
 * and list views. Tapping a row opens a folder in ProjectFileFolderActivity or a file through
 * FileOpenUtils, and the row's more button offers move, rename, delete or share after a project
 * access check. A successful rename, delete or move sets RESULT_OK and closes the screen, while
 * coming back from a folder with RESULT_OK reruns the current search.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.file

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.jakewharton.rxbinding2.widget.RxTextView
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.cooperate.activity.projectdetail.ProjectDetailActivity
import com.sysator.cicada.cooperate.activity.projectdetail.overview.ProjectOperateAccess
import com.sysator.cicada.cooperate.entity.OptionFile
import com.sysator.cicada.cooperate.entity.ProjectFileBean
import com.sysator.cicada.cooperate.entity.ProjectFileResponse
import com.sysator.cicada.cooperate.entity.TaskShareInfo
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.FileIconUtils
import com.sysator.cicada.utils.FileOpenUtils
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.iconfont.DrawIconFontTextView
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_coop_file_search.*
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * 项目文件搜索界面
 */
class FileSearchActivity : PresenterActivity<ProjectFilePresenter>(),ProjectFileContract.View {

    /**
     * The extra key and request code here are shared by buildIntent, the projectId reader and
     * onActivityResult.
     */
    companion object {
        private const val PROJECT_ID = "project_id"
        private const val REQUEST_REFRESH = 100
        /**
         * Start the screen through this builder so projectId can be read back from the same extra;
         * any other intent leaves projectId null.
         */
        fun buildIntent(context: Context, projectId: String): Intent = Intent(context, FileSearchActivity::class.java)
            .putExtra(PROJECT_ID, projectId)
    }

    /**
     * Read lazily because the intent is not available during construction. It can be null: the
     * delete, rename and move actions then skip their calls through projectId?.let, while search
     * and share pass it on as it is.
     */
    private val projectId by lazy {
        intent.getStringExtra(PROJECT_ID)
    }

    /**
     * dateParser reads time strings shaped as yyyy-MM-dd HH:mm:ss, and dateFormatter rewrites them
     * as month.day hour:minute for the rows; a string in any other shape makes parse throw
     * ParseException.
     */
    private val dateFormatter by lazy { SimpleDateFormat("MM.dd HH:mm", Locale.getDefault()) }
    private val dateParser by lazy { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()) }

    private val searchResultAdapter by lazy { FileSearchResultAdapter() }

    private val gestureDetectorHolder by lazy {
        GestureDetectorHolder(this).apply {
            this.closeWhenScroll = true
            this.shouldClearFocus = false
        }
    }

    // status codes: -2 empty, -5 error, -3 loading, -6 blank placeholder
    private val statusWrapper by lazy{
        // setClient makes the search adapter the list that is shown whenever no status view is
        // selected.
        StatusWrapper<CacheViewHolder>().apply {
            this.setClient(searchResultAdapter)
            this.addStatusView(
                -2,
                GlobeStatusViewHolder.globalEmptyHolder(rvSearchResult).apply {
                    this.containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 108, R.string.icon_no_search_result)
                    this.containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "没有搜索到相关文件哦"
                }
            )
            this.addStatusView(
                -5,
                GlobeStatusViewHolder.globalSingleActionHolder2(rvSearchResult).apply {
                    this.containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0, 108, R.string.icon_network_error)
                    this.containerView.findViewById<TextView>(R.id.txtActionMessage).text = "加载失败，点击重试"
                    this.containerView.findViewById<Button>(R.id.txtAction).background =
                        ResourcesCompat.getDrawable(resources, R.drawable.bg_btn_border_blue, theme)
                    this.containerView.findViewById<Button>(R.id.txtAction).setTextColor(
                        ResourcesCompat.getColor(resources, R.color.cooperate_color_fachan_blue, theme))
                    this.containerView.findViewById<Button>(R.id.txtAction).text = "重试"
                    // Retry runs the search again with the current box text, or only shows a toast
                    // when the box is blank, so no request is sent with an empty keyword.
                    this.containerView.findViewById<Button>(R.id.txtAction).singleClick {
                        if (this@FileSearchActivity.editSearch.text.isNullOrBlank()){
                            ToastUtils.showToast("请输入你想搜索的关键字")
                        }else{
                            presenter.searchProjectFile(projectId, this@FileSearchActivity.editSearch.text.toString())
                        }
                    }
                }
            )
            this.addStatusView(
                -3,
                GlobeStatusViewHolder.globalLoadingHolder(rvSearchResult)
            )
            this.addStatusView(
                -6,
                CacheViewHolder(Space(this@FileSearchActivity))
            )
            // The wrapper starts on the blank Space placeholder, so neither the empty message nor
            // the list shows before the first search.
            this.setCurrentStatus(-6)
        }
    }

    /**
     * The presenter gets this activity as its view and a new module instance.
     */
    override fun createPresenter(): ProjectFilePresenter{
        return ProjectFilePresenter(this,
            ProjectFileModule()
        )
    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_coop_file_search
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Because && short-circuits, normal dispatch runs only when the gesture holder returns
        // true; a false result drops the event and this method returns false.
        return gestureDetectorHolder.dispatchMotionEvent(ev, iftActionRight) && super.dispatchTouchEvent(ev)
    }

    override fun onFolderCreateSuccess() {

    }

    /**
     * Clears the old rows, then adds folders before files, so folders are listed above files; a
     * null response or null lists add nothing. showEmpty then shows the empty view only if the
     * merged list is empty.
     */
    override fun onFolderRefreshSuccess(projectFileResponse: ProjectFileResponse?, selectedFolderId: String?) {
        searchResultAdapter.clear()
        val tempList = ArrayList<ProjectFileBean>()
        projectFileResponse?.folders?.let{tempList.addAll(it)}
        projectFileResponse?.files?.let { tempList.addAll(it) }
        searchResultAdapter.refresh(tempList, null)
        showEmpty()
    }

    override fun onFileRenameSuccess(newName: String, folder: Int, id: String) {
        // A successful rename ends the search screen with RESULT_OK so the caller can reload,
        // instead of refreshing the results here.
        setResult(Activity.RESULT_OK)
        onBackPressed()
    }

    override fun onFileDeleteSuccess() {
        // A delete is handled the same way as a rename: RESULT_OK is set and the screen closes.
        setResult(Activity.RESULT_OK)
        onBackPressed()
    }

    override fun initView() {
        iftActionRight.singleClick {
            onBackPressed()
        }
        editSearch.hint = "请输入你想搜索的关键字"
        editSearch.singleClick {
            editSearch.openInputMethod()
        }
        // debounce waits for a one-second pause in typing before acting, and observeOn moves
        // handling to the main thread because it touches the adapter and the status wrapper. The
        // subscription is kept so onDestroy can dispose it.
        searchDisposable = RxTextView.afterTextChangeEvents(editSearch)
            .debounce(1000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // RxBinding's afterTextChangeEvents emits the current text as soon as it is
                // subscribed. initFlag lets that first blank event keep the blank placeholder, and
                // any later blank text, such as after the clear button, shows the empty view.
                if (it.editable()?.toString().isNullOrBlank()){
                    searchResultAdapter.clear()
                    if (initFlag){
                        showEmpty()
                    }
                    initFlag = true
                } else {
                    // The template turns the Editable into the keyword string for the search.
                    presenter.searchProjectFile(projectId, "${it.editable()}")
                }
            },{
                it.printStackTrace()
            })
        iftClear.singleClick {
            // Setting empty text goes through the debounced blank branch above, which clears the
            // results and shows the empty view.
            editSearch.setText("")
        }
        rvSearchResult.layoutManager = LinearLayoutManager(this)
        rvSearchResult.adapter = statusWrapper
        // post delays the keyboard request until the box has been attached and laid out.
        editSearch.post {
            editSearch.openInputMethod()
        }
    }

    /**
     * Stays false until the first blank text event has been handled.
     */
    private var initFlag = false

    /**
     * Disposing this in onDestroy stops debounced events from calling the presenter after the
     * activity is gone.
     */
    private var searchDisposable: Disposable? = null

    override fun onDestroy() {
        searchDisposable?.dispose()
        super.onDestroy()
    }

    /**
     * Only show=true changes the status; hiding is left to the result and error callbacks, which
     * set the next status themselves.
     */
    override fun showLoadingView(show: Boolean) {
        if (show){
            statusWrapper.currentStatus = -3
        }
    }

    override fun showError(t: Throwable?) {
        super.showError(t)
        // Shows the error view, whose button reruns the search with the current keyword.
        statusWrapper.currentStatus = -5
    }

    private fun showEmpty(){
        // Switches to the empty view only when the adapter holds no rows; otherwise the current
        // status is kept.
        statusWrapper.setCurrentStatusIf(-2){
            searchResultAdapter.size() == 0
        }
    }

    /**
     * Binds search results into the shared project file row layout, with the check icon hidden and
     * the more button shown.
     */
    inner class FileSearchResultAdapter : AutoRefreshAdapter<CacheViewHolder, ProjectFileBean>(){
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
            return CacheViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_coop_project_file, parent, false))
        }

        override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
            // INVISIBLE hides the check icon but keeps its space, so row layout matches other file
            // lists.
            holder.containerView.findViewById<IconFontTextView>(R.id.iftCheck).visibility = View.INVISIBLE
            holder.containerView.findViewById<View>(R.id.divider).visibility = View.VISIBLE
            val iftMore = holder.containerView.findViewById<DrawIconFontTextView>(R.id.iftMore)
            iftMore.visibility = View.VISIBLE
            val element = get(position)
            if (element.isFolder == false) {
                holder.containerView.findViewById<TextView>(R.id.tvFileName).text = "${element.name}"
            } else {
                holder.containerView.findViewById<TextView>(R.id.tvFileName).text = element.name
            }
            // Folders show only the formatted update time, or nothing when it is missing. Files
            // show the time, then a space, then size, so a file without updateTime shows a leading
            // space before its size.
            if (element.isFolder == true) {
                holder.containerView.findViewById<TextView>(R.id.tvTime).text = ""
                element.updateTime?.let {
                    dateParser.parse(it)?.let {
                        holder.containerView.findViewById<TextView>(R.id.tvTime).text = dateFormatter.format(it)
                    }
                }
            }else{
                holder.containerView.findViewById<TextView>(R.id.tvTime)
                    .text = "${element.updateTime?.let { dateParser.parse(it)?.let { dateFormatter.format(it) } ?: "" } ?: ""} ${element.size}"
            }
            if (element.isFolder == true){
                holder.containerView.findViewById<ImageView>(R.id.ivFileIcon)
                    .setImageResource(R.mipmap.ic_file_dirctory)
            }else{
                // An extension missing from the bean is passed as an empty string when choosing
                // the icon.
                holder.containerView.findViewById<ImageView>(R.id.ivFileIcon)
                    .setImageResource(FileIconUtils.mapFileIconBySuffix(element.extension ?: ""))
            }

            iftMore.singleClick {
                BottomActionPopupWindow(
                    this@FileSearchActivity
                ).apply {
                    // The item is read from holder.adapterPosition at click time, so the menu
                    // matches the row's current position rather than the position it was bound at.
                    val item = get(holder.adapterPosition)
                    // Maps a menu index to an operation, because the three menu variants put the
                    // same action at different indexes. For example, index 0 is RENAME in the OCR
                    // menu but MOVE in the others.
                    val fileOperates = HashMap<Int, FileOperate>()
                    // Document files that are not folders get all four actions including share.
                    // OCR files that are not folders get only rename and delete. Folders and all
                    // other files get move, rename and delete.
                    if (item.isFolder == false && FileIconUtils.isDocument(item.extension ?: "")){
                        this.setItems(arrayListOf("移动到", "重命名", "删除", "分享"))
                        fileOperates[0] = FileOperate.MOVE
                        fileOperates[1] = FileOperate.RENAME
                        fileOperates[2] = FileOperate.DELETE
                        fileOperates[3] = FileOperate.SHARE
                    }else{
                        if (item.isFolder == false && FileIconUtils.isOCR(item.extension)){
                            this.setItems(arrayListOf("重命名", "删除"))
                            fileOperates[0] = FileOperate.RENAME
                            fileOperates[1] = FileOperate.DELETE
                        }else{
                            this.setItems(arrayListOf("移动到", "重命名", "删除"))
                            fileOperates[0] = FileOperate.MOVE
                            fileOperates[1] = FileOperate.RENAME
                            fileOperates[2] = FileOperate.DELETE
                        }
                    }
                    this.setItemCheckedListener{
                        // Each action first checks project access by the name of the matching
                        // ProjectOperateAccess entry and shows a toast when access is missing. An
                        // index with no mapping reaches else and does nothing.
                        when(fileOperates[it]){
                            FileOperate.DELETE -> {
                                if (ProjectDetailActivity.hasAccess(ProjectOperateAccess.DELETE_FILE.name)) {
                                    val toDeleteFileIds = arrayListOf<String>()
                                    val toDeleteFolderIds = arrayListOf<String>()
                                    val toDeleteOCRIds = arrayListOf<Pair<String, String>>()
                                    // Exactly one list receives the item. An OCR file goes in as a
                                    // fileId and name pair, with empty strings for missing values;
                                    // other files go in by fileId and folders by folderId. The
                                    // presenter delete runs inside the lambda given to
                                    // ProjectFileUtils.deleteFile, and success arrives in
                                    // onFileDeleteSuccess.
                                    if (FileIconUtils.isOCR(element.extension)) {
                                        toDeleteOCRIds.add(Pair(element.fileId ?: "", element.name ?: ""))
                                    } else if (element.isFolder == false) {
                                        element.fileId?.let { toDeleteFileIds.add(it) }
                                    } else if (element.isFolder == true) {
                                        element.folderId?.let { toDeleteFolderIds.add(it) }
                                    }
                                    projectId?.let {
                                        ProjectFileUtils.deleteFile(
                                            {
                                                presenter.deleteFile(
                                                    toDeleteFileIds,
                                                    toDeleteFolderIds,
                                                    toDeleteOCRIds, it
                                                )
                                            },
                                            supportFragmentManager
                                        )
                                    }
                                } else {
                                    ToastUtils.showToast("你没有该项目的操作权限")
                                }
                            }
                            FileOperate.RENAME -> {
                                if (ProjectDetailActivity.hasAccess(ProjectOperateAccess.EDIT_FILE.name)) {
                                    ProjectFileUtils.renameFile(element, supportFragmentManager) { newName ->
                                        val fileType = when(element.isFolder == true) {
                                            true -> 2
                                            false -> if (element.extension?.let{
                                                    it.endsWith("ocr", true)
                                                } == true) 3 else 1
                                        }
                                        projectId?.let {
                                            presenter.renameFolder(
                                                it,
                                                newName,
                                                fileType,
                                                if(element.isFolder == true) element.folderId else element.fileId
                                            )
                                        }
                                    }
                                } else {
                                    ToastUtils.showToast("你没有该项目的操作权限")
                                }
                            }
                            FileOperate.MOVE -> {
                                if (ProjectDetailActivity.hasAccess(ProjectOperateAccess.MOVE_FILE.name)) {
                                    // The single id goes into the file or folder list depending on
                                    // isFolder. The completion lambda given to moveFile sets
                                    // RESULT_OK and closes the screen directly, with no presenter
                                    // callback in between.
                                    val moveFileIds = arrayListOf<String>()
                                    val moveFolderIds = arrayListOf<String>()
                                    if (element.isFolder == false) {
                                        element.fileId?.let { moveFileIds.add(it) }
                                    } else if (element.isFolder == true) {
                                        element.folderId?.let { moveFolderIds.add(it) }
                                    }
                                    projectId?.let {
                                        ProjectFileUtils.moveFile(
                                            moveFileIds,
                                            moveFolderIds, it,
                                            {
                                                setResult(Activity.RESULT_OK)
                                                onBackPressed()
                                            }, supportFragmentManager
                                        )
                                    }
                                }else{
                                    ToastUtils.showToast("你没有该项目的操作权限")
                                }
                            }
                            FileOperate.SHARE -> {
                                if (ProjectDetailActivity.hasAccess(ProjectOperateAccess.SHARE_FILE.name)){
                                    // Asks the presenter for share info, which comes back through
                                    // onFileShareUrlLoad together with this file.
                                    presenter.getFileShareUrl(element, projectId)
                                }else{
                                    ToastUtils.showToast("你没有该项目的操作权限")
                                }
                            }
                            else -> {}
                        }
                    }
                }.show(window.decorView)
            }
            holder.itemView.singleClick {
                val item = get(holder.adapterPosition)
                // Folders open with REQUEST_REFRESH so that onActivityResult can rerun the search;
                // an empty string stands in for a null projectId.
                if (item.isFolder == true){
                    ProjectFileFolderActivity.buildIntent(
                        this@FileSearchActivity,
                        item,
                        projectId ?: ""
                    ).let {
                        startActivityWithTransition(
                            it,
                            REQUEST_REFRESH
                        )
                    }
                }else{
                    // A file whose uploadStatus is anything other than 4 is not opened; only a
                    // toast is shown.
                    if (item.uploadStatus != 4){
                        ToastUtils.showToast("不能预览这个文件")
                        return@singleClick
                    }
                    // The row's fields are copied into an OptionFile, with empty strings for a
                    // missing extension or name.
                    FileOpenUtils.openFile(
                        OptionFile(
                            extension = item.extension ?: "",
                            fileId = item.fileId,
                            imageThumbnail = item.imageThumbnail,
                            imageUrl = item.imageUrl,
                            name = item.name ?: ""
                        ),
                        this@FileSearchActivity
                    )

                }
            }
        }

    }

    /**
     * Operations offered by the row menu, looked up from the clicked menu index through
     * fileOperates.
     */
    enum class FileOperate{
        MOVE,
        DELETE,
        RENAME,
        SHARE
    }

    override fun onFilePreviewUrlLoaded(url: String, name: String) {

    }

    override fun onFileShareUrlLoad(t: TaskShareInfo?, file: ProjectFileBean) {
        // The share dialog opens only when both the share info and the file name are non-null. Its
        // title joins name and extension directly with no separator, so name a and extension b
        // give ab.
        t?.let {it1 ->
            file.name?.let {
                BottomShareDialog.newInstance(
                    it1, it,
                    "${file.name}${file.extension}",
                    true,
                    file.extension
                ).show(
                    supportFragmentManager,
                    BottomShareDialog::class.java.simpleName
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When a folder opened from here returns RESULT_OK, the search reruns with the current box
        // text so changes made inside the folder show up in the results.
        if (requestCode == REQUEST_REFRESH && resultCode == Activity.RESULT_OK){
            presenter.searchProjectFile(projectId, editSearch.text.toString())
        }
    }
}
