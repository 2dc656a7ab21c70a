/*
 * Shows one folder of a project's file tree as a list and turns the presenter's results into list
 * contents, status pages and footer counts. The presenter loads data; the fragment answers through
 * the FileExplorerContract.View callbacks, which write into the adapter that sits innermost under
 * a StatusWrapper and a HeaderAndFooterWrapper. User actions (sort, add, rename, delete, preview,
 * camera upload) are shown as popups and dialogs, gated by project permission checks, and then
 * handed back to the presenter or to other activities. Results from those activities come back
 * through onActivityResult, keyed by the REQUEST_ codes, and usually end in a reload or in
 * removing rows. Local broadcasts registered in onViewCreated trigger a fresh subscribe while the
 * view exists.
 */
package com.sysator.cicada.lawcase.file.list

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.InputFilter
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Space
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener
import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.HeaderAndFooterWrapper
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.WebViewActivity
import com.sysator.cicada.base.adapter.DrawableItemDecoration
import com.sysator.cicada.base.exception.TemplateStatusException
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.base.permission.Permissions
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.closeInputMethod
import com.sysator.cicada.closeInputMethodAndClearFocus
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.lawcase.OnProjectStatusChangedListener
import com.sysator.cicada.lawcase.ProjectDetailActivity
import com.sysator.cicada.lawcase.file.preview.image.ImagePreviewActivity
import com.sysator.cicada.lawcase.file.preview.image.Picture
import com.sysator.cicada.lawcase.file.preview.others.ExcelPreviewActivity
import com.sysator.cicada.lawcase.file.preview.others.PreviewActivity
import com.sysator.cicada.lawcase.file.upload.list.UploadListActivity
import com.sysator.cicada.lawcase.file.upload.list.UploadSQLite
import com.sysator.cicada.lawcase.file.upload.local.UploadActivity
import com.sysator.cicada.lawcase.template.TemplateActivity
import com.sysator.cicada.ocrPreview
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.R
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.calculator.getUriForFile
import com.sysator.cicada.utils.NetworkUtils
import com.sysator.cicada.utils.PictureUtils
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.TitleAndMessageDialog
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow
import kotlinx.android.synthetic.main.fragment_file_explorer.view.*
import kotlinx.android.synthetic.main.layout_dialog_new_directory.*
import kotlinx.android.synthetic.main.layout_dialog_new_directory.view.*
import java.io.File
import java.io.IOException
import java.net.SocketException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Acts as the presenter's view, as the refresh layout's pull listener and as a listener for
 * project status changes.
 */
class FileListFragment : PresenterFragment<FileExplorerContract.Presenter>(), FileExplorerContract.View,
        OnPullListener, OnProjectStatusChangedListener {

    /**
     * Index last picked in the sort sheet, so the sheet opens with that row checked again; it
     * starts at 0.
     */
    private var orderPosition: Int = 0
    /**
     * Camera target file, created in takePicture and read again in the REQUEST_CAMERA branch; it
     * may be swapped for the file PictureUtils.checkFile returns.
     */
    private var file: File? = null
    /**
     * Held so that onDestroyView can unregister the same instance onViewCreated registered.
     */
    private var receiver: BroadcastReceiver? = null
    private var isFirstInit = true

    /**
     * Footer row that shows the folder and file counts; it is inflated lazily against the list so
     * it takes the list's layout params without being attached.
     */
    private val footerHolder: CacheViewHolder by lazy {
        CacheViewHolder(activityOrThrowable.layoutInflater.inflate(R.layout.layout_footer_file_explorer,
                requireView().recyclerView, false))
    }

    /**
     * A null or empty "folderId" argument becomes "0", which initView treats as the root and hides
     * the title bar for.
     */
    private val folderId: String by lazy {
        val folderId = arguments?.getString("folderId")
        // Local extension lambda; calling it on a null receiver gives true, so the !! in the false
        // branch can't see null.
        val emptyCheck: String?.() -> Boolean = { isNullOrEmpty() }
        when (folderId.emptyCheck()) {
            true -> "0"
            false -> folderId!!
        }
    }

    internal val projectId: String by lazy {
        arguments?.getString("projectId") ?: ""
    }

    private val projectScope: String by lazy {
        arguments?.getString("projectScope") ?: ""
    }

    /**
     * Missing or empty titles fall back to the default label.
     */
    private val title by lazy {
        arguments?.getString("title")?.takeIf { it.isNotEmpty() } ?: "文件"
    }

    private val layoutId = R.layout.fragment_file_explorer

    /**
     * Built on first use by invoking FileListAdapterFactory with this fragment; initView places it
     * innermost in the wrapper chain.
     */
    internal val adapter by lazy(FileListAdapterFactory(this))

    /**
     * Set only by showFileRenameDialog; showRepeatName reads it, so calling that before any rename
     * dialog throws UninitializedPropertyAccessException.
     */
    internal lateinit var holder: CacheViewHolder

    /**
     * Holds only the rename dialog, so showCurrentFileDirectory can dismiss it once a reload
     * arrives; the new-folder dialog is local and isn't stored here.
     */
    internal var dialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Switched off before the base class creates the view.
        useLazy = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both registered actions do the same thing: ask the presenter to load again and update
        // the upload dot from the count of rows in UploadSQLite.
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                presenter.subscribe()
                requireView().imgDot.visibility = if (UploadSQLite.getInstance().count() > 0) View.VISIBLE else View.GONE
            }
        }
        // Registered with the view and unregistered in onDestroyView, so requireView() inside
        // onReceive runs while a view exists.
        LocalBroadcastManager.getInstance(activityOrThrowable).registerReceiver(receiver!!, IntentFilter("ACTION_REFRESH").also {
            it.addAction("onTemplateLoaded")
        })
    }

    override fun onResume() {
        super.onResume()
        presenter.onActivityResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (receiver != null) {
            LocalBroadcastManager.getInstance(activityOrThrowable).unregisterReceiver(receiver!!)
        }
    }

    /**
     * Only a ProjectDetailActivity host is told to show its action; any other host is left alone.
     */
    fun showAction() {
        val activity = activity
        if (activity is ProjectDetailActivity) {
            activity.showAction()
        }
    }

    /**
     * Called after a successful load: puts the rows into the innermost adapter, then brings back
     * the controls that initView and error states hide.
     */
    override fun showCurrentFileDirectory(list: List<FileBean>, folderCount: Int, fileCount: Int) {
        showAction()
        // unwrapped walks StatusWrapper then HeaderAndFooterWrapper to reach the list adapter; a
        // null adapter skips the refresh.
        requireView().recyclerView.adapter.unwrapped<AutoRefreshAdapter<CacheViewHolder, FileBean>>()?.refresh(list, null)
        // Asks for the empty page without forcing; StatusAdapterCheck receives the wrapper, this
        // fragment, the status and the flag and decides if it applies.
        showStatusIf(-2, false)
        (footerHolder.itemView as TextView).also {
            it.text = String.format(Locale.CHINESE, "共%d个文件夹，%d个文件", folderCount, fileCount)
        }
        requireView().imgDot.visibility = if (UploadSQLite.getInstance().count() > 0) View.VISIBLE else View.GONE
        requireView().bottomToolBar.visibility = View.VISIBLE
        // The multi-select button appears when the user may move or delete files; editing needs
        // one of the two.
        when (Permissions.hasWritePermission(projectId, "MOVE_FILE")
                || Permissions.hasWritePermission(projectId, "DELETE_FILE")) {
            true -> requireView().iftFloatingAction.visibility = View.VISIBLE
            false -> requireView().iftFloatingAction.visibility = View.GONE
        }
        // Ends any rename in progress: the keyboard is closed and the stored rename dialog
        // dismissed.
        requireView().editFileName?.closeInputMethodAndClearFocus()
        dialog?.dismiss()
    }

    /**
     * Drops the first row whose id matches; an unknown id removes nothing but the footer is still
     * recomputed.
     */
    override fun showDelete(removedId: String) {
        val adapter = requireView().recyclerView.adapter.unwrapped<AutoRefreshAdapter<CacheViewHolder, FileBean>>() ?: return
        adapter.firstOrNull { it.id == removedId }?.also {
            adapter.remove(it)
        }
        showStatusIf(-2, false)
        // Icon "1000" marks a folder
        val folderCount = adapter.count { it.icon == "1000" }
        (footerHolder.itemView as TextView).also {
            // Files are every row that isn't a folder; with 5 rows of which 2 carry icon "1000",
            // the footer reads 2 folders and 3 files. itemCount is taken from the inner adapter,
            // so the footer row isn't counted.
            it.text = String.format(Locale.CHINESE, "共%d个文件夹，%d个文件", folderCount, adapter.itemCount - folderCount)
        }
    }

    /**
     * Opening a subfolder or the upload screen passes no request code, so onActivityResult
     * receives nothing from them.
     */
    override fun skipToFileListActivity(intent: Intent) {
        startActivityWithTransition(intent)
    }

    /**
     * The request codes here send results back to the first branch of onActivityResult, which
     * reads the "operation" extra.
     */
    override fun skipToMoveToActivity(intent: Intent) {
        startActivityWithTransition(intent, REQUEST_MOVE_TO)
    }

    override fun skipToEditActivity(intent: Intent) {
        startActivityWithTransition(intent, REQUEST_EDIT)
    }

    override fun skipToSearchActivity(intent: Intent) {
        startActivityWithTransition(intent, REQUEST_SEARCH)
    }

    override fun skipToUploadActivity(intent: Intent) {
        startActivityWithTransition(intent)
    }

    /**
     * Only status 7 with ACTION_PREVIEW opens the file; status 7 with any other action does
     * nothing, and every other status shows a toast.
     */
    override fun showOCRStatus(fileBean: FileBean, action: Int, status: Int) {
        when (status) {
            7 -> when (action) {
                ACTION_PREVIEW -> skipActivity(fileBean)
            }
            else -> {
                ToastUtils.showToast("正在识别中请稍后", true)
            }
        }
    }

    /**
     * rootFolderId defaults to an empty string when the argument is missing, while folderId goes
     * through the "0" fallback above.
     */
    override fun createPresenter(): FileExplorerContract.Presenter {
        return FileListPresenter(this, FileExplorerModule(),
                projectId, projectScope, arguments?.getString("rootFolderId") ?: "",
                folderId)
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    /**
     * Builds the list once: decorations, the wrapper chain and its status pages, then the toolbar
     * buttons, all gated by permissions.
     */
    override fun initView() {
        // The root folder has no title bar; only nested folders show back navigation and a title.
        requireView().titleBar.visibility = when (folderId == "0") {
            true -> View.GONE
            false -> View.VISIBLE
        }
        requireView().iftActionLeft.also { iconLeft ->
            iconLeft.setIcon(0, 14, getString(R.string.icon_left_allow))
            iconLeft.singleClick {
                activity?.onBackPressed()
            }
        }
        requireView().iftTitle.text = title
        requireView().iftActionRight.visibility = View.GONE
        // Only pull-to-refresh is used; onLoading is left empty because load-more is disabled
        // here.
        requireView().refreshLayout.setPullLoadEnable(false)
        requireView().refreshLayout.setOnLoadingListener(this)
        requireView().recyclerView.also { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(activity)
            recyclerView.addItemDecoration(DrawableItemDecoration(AppCompatResources.getDrawable(activityOrThrowable, R.drawable.shape_divider_file_explorer)!!, 2))
            // Wrapper chain from outside in: StatusWrapper, HeaderAndFooterWrapper with the count
            // footer, then the file adapter; unwrapped relies on this nesting.
            val wrapper = StatusWrapper<CacheViewHolder>().apply {
                setClient(HeaderAndFooterWrapper<CacheViewHolder>().apply {
                    setClient(this@FileListFragment.adapter)
                    addFooter(1, footerHolder)
                })
            }
            // Status views: -2 empty, -3 loading, -4 no template assigned, -5 network error
            GlobeStatusViewHolder.globalSingleActionHolder2(recyclerView).also { holder ->
                holder.containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0, 70, getString(R.string.icon_network_error))
                holder.containerView.findViewById<TextView>(R.id.txtActionMessage).text = getString(R.string.network_error)
                holder.containerView.findViewById<Button>(R.id.txtAction).text = getString(R.string.retry_loading)
                // Retry switches to the blank loading page first, then asks the presenter to load
                // again.
                holder.containerView.findViewById<Button>(R.id.txtAction).singleClick {
                    showStatusIf(-3, false)
                    presenter.subscribe()
                }
            }.also {
                wrapper.addStatusView(-5, it)
            }
            GlobeStatusViewHolder.globalEmptyHolder(recyclerView).also { holder ->
                holder.containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 70, getString(R.string.icon_no_file))
                holder.containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "暂无文件"
            }.also {
                wrapper.addStatusView(-2, it)
            }
            GlobeStatusViewHolder.globalSingleActionHolder2(recyclerView).also { holder ->
                holder.containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0, 70, getString(R.string.icon_no_template))
                holder.containerView.findViewById<TextView>(R.id.txtActionMessage).text = "未指定模板，暂无项目文件"
                // Without APPOINT_TASK_TEMPLATE the no-template page shows only its message, with
                // the button hidden.
                if (Permissions.hasWritePermission(projectId, "APPOINT_TASK_TEMPLATE")) {
                    holder.containerView.findViewById<Button>(R.id.txtAction).visibility = View.VISIBLE
                    holder.containerView.findViewById<Button>(R.id.txtAction).also { action ->
                        action.text = "指定任务模板"
                        action.singleClick {
                            // REQUEST_LOAD_TEMPLATE brings the result back to onActivityResult,
                            // where a successful result reloads the folder.
                            startActivityWithTransition(TemplateActivity.open(activityOrThrowable, projectId, projectScope), REQUEST_LOAD_TEMPLATE)
                        }
                    }
                } else {
                    holder.containerView.findViewById<Button>(R.id.txtAction).visibility = View.GONE
                }
            }.also {
                wrapper.addStatusView(-4, it)
            }
            // The loading status is a blank Space, so nothing is drawn in the list while the first
            // load runs.
            wrapper.addStatusView(-3, CacheViewHolder(Space(activity)))
            // Starts in the loading status until showCurrentFileDirectory or showError picks
            // another page.
            wrapper.setCurrentStatus(-3)
            recyclerView.adapter = wrapper
        }
        requireView().bottomToolBar.visibility = View.GONE
        requireView().iftSort.singleClick {
            showOrderSheet()
        }
        // The add button shows when either permission is granted; showFileAddActionSheet then
        // lists only the entries that permission allows.
        when (Permissions.hasWritePermission(projectId, "UPLOAD_FILE")
                || Permissions.hasWritePermission(projectId, "ADD_FILE")) {
            true -> requireView().iftAdd.also {
                it.visibility = View.VISIBLE
            }.singleClick {
                showFileAddActionSheet()
            }
            false -> requireView().iftAdd.visibility = View.GONE
        }

        requireView().iftSearch.singleClick {
            presenter.onSkipToSearchActivity(activityOrThrowable)
        }

        requireView().iftUpload.singleClick {
            startActivityWithTransition(Intent(activityOrThrowable, UploadListActivity::class.java))
        }

        requireView().iftFloatingAction.also {
            it.visibility = View.GONE
            it.setIcon(0, 16, getString(R.string.icon_multiple_operate))
            it.singleClick {
                // Hands the presenter a copy of the current rows, so later list changes don't
                // alter what the edit screen receives.
                presenter.onSkipToEditActivity(activityOrThrowable, ArrayList(adapter))
            }
        }
    }

    /**
     * The base loading view is shown only when neither pull-to-refresh nor load-more is running,
     * so two spinners never show at once.
     */
    override fun showLoadingView(show: Boolean) {
        super.showLoadingView(show && requireView().refreshLayout?.isRefreshing == false &&
                requireView().refreshLayout?.isLoadingMore == false)
        // Hiding also ends any refresh animation, whichever path started the load.
        if (!show) {
            requireView().refreshLayout?.onLoadFinished()
        }
    }

    /**
     * Picks a status page from the error: template code 241, then network errors, then anything
     * else.
     */
    override fun showError(t: Throwable?) {
        when ((t as? TemplateStatusException)?.code) {
            // No template assigned to the project
            241 -> {
                // Forced, so this page replaces the current one even when StatusAdapterCheck would
                // otherwise keep it.
                showStatusIf(-4, true)
                showAction()
            }
            else -> {
                // A null throwable counts as not a network error and takes the generic branch.
                when (t?.isNetWorkError ?: false) {
                    true -> showStatusIf(-5, false)
                    false -> {
                        // Other errors go to the base handler and leave the empty page behind.
                        super.showError(t)
                        showStatusIf(-2, false)
                    }
                }
            }
        }
    }

    /**
     * Statuses 2, 3 and 6 show the badge; 2 uses the stop image, 6 the approving image, and 3
     * falls to the archive image.
     */
    override fun onStatusChanged(newStatus: Int) {
        val show = when (newStatus) {
            2, 3, 6 -> true
            else -> false
        }
        view?.imgStatus?.also {
            it.visibility = if (show) View.VISIBLE else View.GONE
            it.setImageResource(when (newStatus) {
                2 -> R.drawable.icon_status_stop
                6 -> R.drawable.icon_status_approving
                else -> R.drawable.icon_status_archive
            })
        }
    }

    /**
     * Opening a row depends on its icon code: "3000" opens a web page, folders open a new list,
     * "2000" opens the image gallery, the rest open a file preview.
     */
    internal fun skipActivity(fileBean: FileBean) {
        when (fileBean.icon) {
            "3000" -> {
                // The page URL comes from ocrPreview with the file id and is shown with the file
                // name as title.
                startActivityWithTransition(WebViewActivity.open(activityOrThrowable, fileBean.name, ocrPreview(fileBean.id)))
            }
            "1000" -> presenter.onSkipToFileListActivity(activityOrThrowable, fileBean)
            "2000" -> {
                // The gallery holds every viewable "2000" row of the current list, not only the
                // tapped one, so the user can swipe between them.
                val adapter = requireView().recyclerView.adapter.unwrapped<AutoRefreshAdapter<CacheViewHolder, FileBean>>() ?: return
                val pictures = ArrayList(adapter
                        .filter { it.icon == "2000" && it.canView }
                        .map { Picture(projectId, it.id, it.path, it.name) }
                        .toList())
                // The start index is the tapped picture's place in that filtered list; a tapped
                // image that can't be viewed isn't in it, giving -1.
                startActivityWithTransition(ImagePreviewActivity.open(activityOrThrowable, pictures,
                        pictures.indexOfFirst { it.id == fileBean.id }, "FileSystem", projectId), REQUEST_OPTIONS_PREVIEW)
            }
            else -> {
                // Rows with canView false only show a toast; the isOfficeOnline flag picks which
                // preview screen opens.
                if (fileBean.canView) {
                    when (fileBean.isOfficeOnline) {
                        true -> startActivityWithTransition(ExcelPreviewActivity.open(activityOrThrowable, fileBean))
                        false -> startActivityWithTransition(PreviewActivity.open(activityOrThrowable, fileBean))
                    }
                } else {
                    ToastUtils.showToast("不支持打开该类型文件", false)
                }
            }
        }
    }

    internal fun showSingleOperationActionSheet(fileBean: FileBean) {
        // Entries depend on permissions, so with none granted the sheet shows only cancel.
        BottomActionPopupWindow(activity!!).apply {
            setCancel("取消")
            items.clear()
            if (Permissions.hasWritePermission(projectId, "RENAME_FILE")) {
                items.add("重命名")
            }
            // Rows with icon "3000" never get the move entry, whatever the permissions.
            if (fileBean.icon != "3000" && Permissions.hasWritePermission(projectId, "MOVE_FILE")) {
                items.add("移动到")
            }
            if (Permissions.hasWritePermission(projectId, "DELETE_FILE")) {
                items.add("删除")
            }
            setColor(R.color.colorDarkGray)
            // SingleOperationAction receives the popup, this fragment and the row, so it can act
            // on the chosen entry.
            setItemCheckedListener(SingleOperationAction(this, this@FileListFragment, fileBean))
            show(requireView().recyclerView)
        }
    }

    /**
     * Nothing is shown when the fragment has no fragment manager.
     */
    internal fun showDeleteDialog(fileBean: FileBean) {
        fragmentManager?.apply {
            TitleAndMessageDialog.newInstance(
                    "确认删除", "删除的文件可以在15天内通过示例Web版回收站进行还原",
                    "删除", "取消")
                    .setOnClickListener { _, which ->
                        when (which) {
                            // Only the positive button deletes; the presenter is given the whole
                            // bean, not just its id.
                            DialogInterface.BUTTON_POSITIVE -> {
                                presenter.onDeleteFile(fileBean)
                            }
                        }
                    }.show(this, "delete")
        }
    }

    /**
     * Kept in the holder and dialog fields so showRepeatName and showCurrentFileDirectory can
     * reach this dialog later.
     */
    internal fun showFileRenameDialog(fileBean: FileBean) {
        val isFolder = fileBean.icon == "1000"
        // Uses the same layout as the new-folder dialog with changed texts and limits.
        holder = CacheViewHolder(activity!!.layoutInflater.inflate(R.layout.layout_dialog_new_directory,
                requireView().recyclerView, false))
        // Not cancelable, so it closes only through its buttons or a dismiss call; any dismissal
        // also closes the keyboard.
        dialog = AlertDialog.Builder(activity!!).setView(holder.itemView).setOnDismissListener {
            requireView().recyclerView.closeInputMethod()
        }.setCancelable(false).create()
        holder.txtTitle.text = if (isFolder) "重命名文件夹" else "重命名文件"
        holder.editFileName.also {
            it.hint = if (isFolder) "请输入新文件夹名称" else "请输入新文件名称"
            it.setText(fileBean.name)
            it.setSelection(it.length())
            // Folder names may be up to 100 characters, file names up to 20.
            it.filters = arrayOf(InputFilter.LengthFilter(if (isFolder) 100 else 20))
            it.singleClick(RenameDialogInputOpener)
            it.addTextChangedListener(RenameTextWatcher(holder, this, isFolder, fileBean))
        }
        holder.txtNegative.singleClick(RenameCancelClickListener(holder, this, isFolder, fileBean))
        holder.txtPositive.also {
            it.singleClick(RenameConfirmClickListener(holder, this, isFolder, fileBean))
            // Confirm starts disabled; RenameTextWatcher gets the holder and the bean, so it can
            // reach this button as the text changes.
            it.isEnabled = false
        }
        dialog?.show()
        // The keyboard is opened 250 ms later, after the dialog is shown, by posting through the
        // list view.
        requireView().recyclerView.postDelayed({
            holder.editFileName?.openInputMethod(true)
        }, 250)
    }

    /**
     * Called for a duplicate name: shows the error text and marks the input as activated, leaving
     * the dialog open for another try.
     */
    override fun showRepeatName() {
        holder.txtErrorInfo.visibility = View.VISIBLE
        (holder.editFileName as EditText).isActivated = true
    }

    /**
     * Position 0 sorts by the key "2" and position 1 by "1"; the presenter receives the adapter
     * itself to reorder.
     */
    private fun showOrderSheet() {
        BottomActionPopupWindow(activity!!).also {
            it.setTitle("排序")
            it.setCancel("取消")
            it.setItems(arrayListOf("以修改时间倒序排序", "以文件名A-Z排序"))
            it.setColorStateList(R.color.common_bottom_action_textcolor)
            // Restores the last choice; the listener stores the new one before sorting.
            it.setCheckedPosition(orderPosition)
            it.setItemCheckedListener { position ->
                orderPosition = position
                if (position == 0) {
                    presenter.onSortFileList(adapter, "2")
                } else if (position == 1) {
                    presenter.onSortFileList(adapter, "1")
                }
            }
            it.show(requireView().recyclerView)
        }
    }


    /**
     * Entries follow the permissions: folder creation needs ADD_FILE, and both upload entries need
     * UPLOAD_FILE.
     */
    private fun showFileAddActionSheet() {
        BottomActionPopupWindow(activity!!).also {
            it.setCancel("取消")
            it.items.clear()
            if (Permissions.hasWritePermission(projectId, "ADD_FILE")) {
                it.items.add("新建文件夹")
            }
            if (Permissions.hasWritePermission(projectId, "UPLOAD_FILE")) {
                it.items.add("上传文件")
                it.items.add("拍照上传")
            }
            it.setColor(R.color.colorDarkGray)
            // FileAddActionSelection gets the popup as well as the fragment, since the entries and
            // their positions change with the permissions.
            it.setItemCheckedListener(FileAddActionSelection(it, this))
            it.show(requireView().recyclerView)
        }
    }

    /**
     * Passes the folder title as "targetName" so the upload screen can show where files will go.
     */
    internal fun skipToUploadActivity() {
        presenter.onSkipToUploadActivity(Intent(activity, UploadActivity::class.java).putExtra("targetName", title))
    }

    /**
     * Unlike the rename dialog, holder and dialog stay local here and are passed to the click
     * handlers, which close it themselves.
     */
    internal fun showNewDirectoryDialog() {
        // The new folder name is limited to 100 characters and confirm starts disabled until
        // FileNameWatcher, which gets the holder, sees input.
        val holder = CacheViewHolder(activity!!.layoutInflater.inflate(R.layout.layout_dialog_new_directory,
                requireView().recyclerView, false))
        val dialog = AlertDialog.Builder(activity!!).setView(holder.itemView).setOnDismissListener {
            requireView().recyclerView.closeInputMethod()
        }.setCancelable(false).create()
        holder.txtTitle.text = "新建文件夹"
        holder.editFileName.also {
            it.hint = "请输入文件夹名称"
            it.filters = arrayOf(InputFilter.LengthFilter(100))
            it.singleClick(NewDirectoryInputOpener)
            it.addTextChangedListener(FileNameWatcher(holder))
        }
        holder.txtNegative.singleClick(NewDirectoryCancelClick(holder, this, dialog))
        holder.txtPositive.also {
            it.singleClick(NewDirectoryConfirmClick(holder, this, dialog))
            it.isEnabled = false
        }
        dialog.show()
        // Same 250 ms delay as the rename dialog, done through NewDirectoryFocusTask.
        requireView().recyclerView.postDelayed(NewDirectoryFocusTask(holder), 250)
    }

    /**
     * The StatusWrapper is the outermost adapter, so unwrapped returns it without walking the
     * chain.
     */
    override fun showStatusIf(status: Int, force: Boolean) {
        requireView().recyclerView?.also { recyclerView ->
            recyclerView.adapter.unwrapped<StatusWrapper<CacheViewHolder>>()?.also { wrapper ->
                wrapper.setCurrentStatusIf(status, StatusAdapterCheck(wrapper, this, status, force))
                // The right title action shows only when the wrapper ends up in status -1; every
                // other status hides it.
                requireView().iftActionRight.visibility = when (wrapper.currentStatus) {
                    -1 -> View.VISIBLE
                    else -> View.GONE
                }
            }
        }
    }

    /**
     * Prepares a file for the camera to write into, then starts the capture with REQUEST_CAMERA.
     */
    internal fun takePicture() {
        try {
            // Uses a "temp" folder under the app's external pictures directory when storage is
            // mounted, else under internal files.
            val dir = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED)
                File(activity?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath, "temp")
            else File(activity!!.filesDir, "temp")
            if (!dir.exists()) {
                // mkdir makes only the last level, which is enough because the parent comes from
                // the platform.
                dir.mkdir()
            }
            // The name is "IMG_" plus the time down to the second in yyyyMMddHHmmss form, so two
            // shots in the same second use the same name.
            file = File(dir, "IMG_${SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().time)}.jpeg").also {
                it.createNewFile()
            }
            startActivityForResult(Intent().apply {
                action = MediaStore.ACTION_IMAGE_CAPTURE
                // The camera writes to the URI made from this file, so the result intent carries
                // no image data; the REQUEST_CAMERA branch reads the file field instead.
                putExtra(MediaStore.EXTRA_OUTPUT, activity!!.getUriForFile(file!!))
            }, REQUEST_CAMERA)
        } catch (e: IOException) {
            // On failure the camera isn't started and only the stack trace is printed.
            e.printStackTrace()
        }
    }

    /**
     * A pull reloads only the current folder.
     */
    override fun onRefresh(listLoader: AbsRefreshLayout) {
        presenter.onRefreshCurrentDirectory()
    }

    override fun onLoading(listLoader: AbsRefreshLayout) {
    }

    /**
     * Every branch needs RESULT_OK; cancelled or failed results are dropped before the request
     * code is checked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            REQUEST_EDIT, REQUEST_MOVE_TO, REQUEST_SEARCH -> {
                // The edit, move and search screens report what changed through the "operation"
                // extra; a missing extra ends handling.
                if (data == null) return
                when (data.getStringExtra("operation") ?: return) {
                    "delete" -> {
                        presenter.onRefreshCurrentDirectory()
                    }
                    "moveTo" -> {
                        // The presenter is told which folder changed before the current one
                        // reloads.
                        presenter.onFolderChanged(data.getStringExtra("changedFolderId")!!)
                        presenter.onRefreshCurrentDirectory()
                    }
                }
            }
            // A null file means takePicture failed or nothing was prepared, so no upload happens.
            REQUEST_CAMERA -> {
                if (file == null) return
                // With a usable connection, a photo of 52428800 bytes (50 × 1024 × 1024) or less,
                // or any size on Wi-Fi, uploads at once; larger photos on mobile data need
                // confirmation.
                when (NetworkUtils.isNetworkValid()) {
                    true -> {
                        // Photos over 50MB need confirmation before uploading over mobile data
                        when (file!!.length() > 52428800L && !NetworkUtils.isWifi()) {
                            false -> {
                                requireView().imgDot.visibility = View.VISIBLE
                                file?.apply {
                                    // checkFile may give back a different file; the original is
                                    // then deleted and the field points to the new one before
                                    // upload.
                                    PictureUtils.checkFile(context as Activity, this).also {
                                        if (it != this) {
                                            delete()
                                        }
                                    }.also {
                                        file = it
                                    }.also {
                                        presenter.onUploadPicture(activity!!, it)
                                    }
                                }
                            }
                            true -> {
                                // With no fragment manager no dialog is shown and the photo isn't
                                // uploaded.
                                fragmentManager?.apply {
                                    TitleAndMessageDialog.newInstance(
                                            "确认继续上传", "选择的文件超过50MB，是否继续使用流量上传？", "取消", "继续上传"
                                    ).setOnClickListener { _, which ->
                                        when (which) {
                                            // The upload runs only on BUTTON_NEGATIVE; other
                                            // buttons leave the photo in place without uploading.
                                            DialogInterface.BUTTON_NEGATIVE -> {
                                                file?.apply {
                                                    PictureUtils.checkFile(context as Activity, this).also {
                                                        if (it != this) {
                                                            delete()
                                                        }
                                                    }.also {
                                                        file = it
                                                    }.also {
                                                        presenter.onUploadPicture(activity!!, it)
                                                    }
                                                }
                                                requireView().imgDot.visibility = View.VISIBLE
                                            }
                                        }
                                    }.show(this, "upload")
                                }
                            }
                        }
                    }
                    else -> {
                        // Without a connection a SocketException is sent through showError, whose
                        // isNetWorkError check decides the page.
                        showError(SocketException())
                    }
                }
            }
            REQUEST_OPTIONS_PREVIEW -> {
                if (data == null) return
                // The preview screen returns in "image_paths" the pictures to drop; each is
                // matched to a row by id and removed.
                val delete = data.getParcelableArrayListExtra<Picture>("image_paths")
                requireView().recyclerView.adapter.unwrapped<AutoRefreshAdapter<CacheViewHolder, FileBean>>().also { adapter ->
                    delete!!.forEach { picture ->
                        if (adapter != null) {
                            adapter.firstOrNull { picture.id == it.id }?.also {
                                adapter.remove(it)
                            }
                        }
                    }
                }
            }
            // After a template is assigned the whole folder is loaded again through subscribe.
            REQUEST_LOAD_TEMPLATE -> {
                presenter.subscribe()
            }
        }
    }

    /**
     * Request codes 1 to 6 are distinct among themselves, so onActivityResult can tell each result
     * apart.
     */
    companion object {

        private const val ACTION_SHEET = 1
        private const val ACTION_PREVIEW = 2
        private const val REQUEST_EDIT = 1
        private const val REQUEST_MOVE_TO = 2
        private const val REQUEST_SEARCH = 3
        private const val REQUEST_CAMERA = 4
        private const val REQUEST_OPTIONS_PREVIEW = 5
        private const val REQUEST_LOAD_TEMPLATE = 6

        /**
         * rootFolderId has a default but folderId after it doesn't, so callers must pass folderId
         * by name to use that default.
         */
        fun newInstance(projectId: String, projectScope: String, title: String, rootFolderId: String = "0", folderId: String): FileListFragment {
            return FileListFragment().apply {
                arguments = Bundle().also {
                    it.putString("projectId", projectId)
                    it.putString("projectScope", projectScope)
                    it.putString("title", title)
                    it.putString("rootFolderId", rootFolderId)
                    it.putString("folderId", folderId)
                }
            }
        }
    }
}

/**
 * Walks down the wrapper chain until an adapter of type [T] is found.
 * Returns null when there is no adapter and throws when none of the wrapped adapters is a [T].
 */
private inline fun <reified T : Any> RecyclerView.Adapter<*>?.unwrapped(): T? {
    // A null adapter returns null at once, before any cast or throw.
    var adapter: RecyclerView.Adapter<*>? = this ?: return null
    // Stops at the first adapter that is a T or isn't a wrapper; reified T makes the is-check
    // possible at runtime. For AutoRefreshAdapter it steps StatusWrapper, then
    // HeaderAndFooterWrapper, then the list adapter.
    while (adapter is AbsAdapterWrapper<*> && adapter !is T) {
        adapter = adapter.wrappedAdapter
    }
    return adapter as? T
            ?: throw IllegalStateException("there are less than 1 ${T::class} instance")
}
