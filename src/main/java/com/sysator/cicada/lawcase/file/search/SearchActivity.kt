/*
 * Searches the files and folders of one project and shows the results in a RecyclerView, where the
 * file adapter is wrapped by a StatusWrapper that swaps in a blank, empty-result or network-error
 * view. A search starts from the keyboard's search action and goes to the presenter. Results come
 * back through showCurrentFileDirectory, and errors come back through showError. Taps on items
 * open previews or a folder list, and the more button opens an action sheet for rename, move or
 * delete. The presenter carries these actions out and reports back through the View callbacks. The
 * rename dialog's holder and dialog fields are shared with showRepeatName and
 * showCurrentFileDirectory.
 */
package com.sysator.cicada.lawcase.file.search

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.branezo.recyclerviewhelper.adapter.getWrappedPosition
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.WebViewActivity
import com.sysator.cicada.base.adapter.DrawableItemDecoration
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.base.permission.Permissions
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.closeInputMethod
import com.sysator.cicada.closeInputMethodAndClearFocus
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.lawcase.file.preview.image.ImagePreviewActivity
import com.sysator.cicada.lawcase.file.preview.image.Picture
import com.sysator.cicada.lawcase.file.preview.others.ExcelPreviewActivity
import com.sysator.cicada.lawcase.file.preview.others.PreviewActivity
import com.sysator.cicada.ocrPreview
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.glide.loadFileIcon
import com.sysator.cicada.view.TitleAndMessageDialog
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow
import kotlinx.android.synthetic.main.activity_file_search.*
import kotlin.collections.arrayListOf
import kotlin.collections.hashSetOf

class SearchActivity : PresenterActivity<SearchContract.Presenter>(), SearchContract.View {

    /**
     * Replaced on every showFileRenameDialog call and read by showRepeatName, so showRepeatName
     * may only run after a rename dialog has been built, or the lateinit access throws.
     */
    private lateinit var holder: CacheViewHolder
    /**
     * The current rename dialog; showCurrentFileDirectory dismisses it if it is still showing, so
     * a refreshed result list closes it.
     */
    private var dialog: AlertDialog? = null

    /**
     * Each extra is read once, lazily, from the launching intent under the key that open writes;
     * getStringExtra gives null when a key is absent.
     */
    private val projectId by lazy { intent.getStringExtra("projectId") }
    private val projectScope by lazy { intent.getStringExtra("projectScope") }
    private val rootFolderId by lazy { intent.getStringExtra("rootFolderId") }
    private val currentFolderId by lazy { intent.getStringExtra("currentFolderId") }
    private val gestureDetectorHolder by lazy { GestureDetectorHolder(this) }

    override fun getContentViewLayoutId(): Int = R.layout.activity_file_search

    /**
     * Wires up the search box, the clear icon, the back action and the result list; the list's
     * adapter is the status wrapper, not the data adapter itself.
     */
    override fun initView() {
        iftClear.setOnClickListener {
            editSearch.text = null
        }

        // 编辑输入框
        editSearch.let {
            it.hint = "文件夹名/文件名"
            it.inputType = EditorInfo.TYPE_CLASS_TEXT
            // Search input is capped at 30 characters.
            it.filters = arrayOf(InputFilter.LengthFilter(30))
            it.setOnClickListener { v -> openInputMethod(v) }
            it.addTextChangedListener(object : TextWatcherAdapter() {
                override fun afterTextChanged(s: Editable) {
                    // The clear icon shows only while the text is non-empty and the box is
                    // focused; the focus listener below covers focus changes, so both kinds of
                    // change keep the icon in step.
                    iftClear.visibility = if (s.isNotEmpty() && it.isFocused) View.VISIBLE else View.GONE
                }
            })
            it.setOnFocusChangeListener { _, hasFocus ->
                iftClear.visibility = if (it.text.isNotEmpty() && hasFocus) View.VISIBLE else View.GONE
            }
            // Returning true consumes only the search action; any other action returns false and
            // keeps the default handling.
            it.setOnEditorActionListener { view, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The trim predicate strips spaces and control characters, and blank input
                    // becomes null so nothing is sent; for example "  " trims to "" and then
                    // becomes null.
                    val query = view.text.toString().trim { c -> c <= ' ' }.ifEmpty { null }
                    if (query != null) {
                        closeInputMethodAndClearFocus(editSearch)
                        // The search runs 250 ms after the keyboard is closed; the -3 status (the
                        // blank Space view) replaces the list only when the adapter is empty.
                        editSearch.postDelayed({
                            showStatusIf(-3, false)
                            presenter.onSearch(query)
                        }, 250L)
                    }
                    true
                } else {
                    false
                }
            }
        }

        iftActionRight.setOnClickListener {
            onBackPressed()
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        // The !! throws if the divider drawable cannot be loaded.
        ContextCompat.getDrawable(this, R.drawable.shape_divider_file_explorer)!!
                .let { DrawableItemDecoration(it, 1) }
                .let { recyclerView.addItemDecoration(it) }
        // Reading the lazy statusWrapper here also creates the lazy adapter, because the wrapper
        // calls setClient(adapter).
        recyclerView.adapter = statusWrapper
    }

    override fun onResume() {
        super.onResume()
        // The keyboard is reopened on the search box 250 ms after every resume, including a return
        // from a preview or a move screen.
        recyclerView.postDelayed({ openInputMethod(editSearch) }, 250L)
    }

    override fun createPresenter(): SearchContract.Presenter =
            SearchPresenter(this, SearchModule(), projectId, projectScope, rootFolderId, currentFolderId)

    /**
     * Replaces all shown results; the -2 status (the empty-result view) takes effect only when the
     * new list is empty.
     */
    override fun showCurrentFileDirectory(list: List<FileBean>, folderCount: Int, fileCount: Int) {
        adapter.refresh(list, null)
        showStatusIf(-2, false)
        dialog?.takeIf { it.isShowing }?.dismiss()
    }

    override fun showDelete(removedId: String) {
        // Removes the first item whose id matches; nothing happens if no item matches.
        adapter.firstOrNull { it.id == removedId }?.let { adapter.remove(it) }
    }

    override fun showOCRStatus(fileBean: FileBean, action: Int, status: Int) {
        // Only status 7 lets the action go on; any other value shows a toast and stops.
        if (status != 7) {
            ToastUtils.showToast("正在识别中请稍后", true)
            return
        }
        when (action) {
            ACTION_SHEET -> showSingleOperationActionSheet(fileBean)
            ACTION_PREVIEW -> skipActivity(fileBean)
        }
    }

    override fun skipToFileListActivity(intent: Intent) {
        startActivityWithTransition(intent)
    }

    override fun skipToUploadActivity(intent: Intent) {

    }

    override fun skipToSearchActivity(intent: Intent) {

    }

    override fun skipToEditActivity(intent: Intent) {

    }

    /**
     * The move screen's result comes back under REQUEST_MOVE_TO and is forwarded in
     * onActivityResult.
     */
    override fun skipToMoveToActivity(intent: Intent) {
        startActivityWithTransition(intent, REQUEST_MOVE_TO)
    }

    private fun showSingleOperationActionSheet(fileBean: FileBean) {
        val actionSheet = BottomActionPopupWindow(this)
        actionSheet.setCancel("取消")
        // Items with icon "3000" get two choices, and all other items get three.
        actionSheet.setItems(if (fileBean.icon == "3000") arrayListOf("重命名", "删除") else arrayListOf("重命名", "移动到", "删除"))
        actionSheet.setColor(R.color.colorDarkGray)
        actionSheet.setItemCheckedListener {
            // The order of the branches matters. With two items, index 1 is also the last index,
            // so it reaches delete before the move branch. With three items, index 1 is move and
            // index 2 is delete.
            when {
                it == 0 -> showFileRenameDialog(fileBean)
                it == actionSheet.items.size - 1 -> showDeleteDialog(fileBean)
                it == 1 -> presenter.onSkipToMoveToActivity(this, fileBean)
            }
        }
        actionSheet.show(recyclerView)
    }

    /**
     * Builds a new holder and dialog on each call, replacing the earlier ones that showRepeatName
     * and showCurrentFileDirectory refer to.
     */
    private fun showFileRenameDialog(fileBean: FileBean) {
        // isFolder picks the title, the hint and the length limit: 100 characters for icon "1000",
        // otherwise 20.
        val isFolder = fileBean.icon == "1000"
        holder = CacheViewHolder(layoutInflater.inflate(R.layout.layout_dialog_new_directory, recyclerView, false))
        dialog = AlertDialog.Builder(this, R.style.Dialog_Global)
                .setView(holder.itemView)
                .setOnDismissListener { closeInputMethod(recyclerView) }
                .setCancelable(false)
                .create()
        // 标题
        holder.containerView.findViewById<TextView>(R.id.txtTitle).let {
            it.text = if (isFolder) "重命名文件夹" else "重命名文件"
        }
        // 编辑输入框
        holder.containerView.findViewById<EditText>(R.id.editFileName).let {
            it.hint = if (isFolder) "请输入新文件夹名称" else "请输入新文件名称"
            it.setText(fileBean.name)
            // Puts the cursor after the prefilled current name.
            it.setSelection(it.length())
            it.filters = arrayOf(InputFilter.LengthFilter(if (isFolder) 100 else 20))
            it.setOnClickListener { v -> openInputMethod(v) }
            it.addTextChangedListener(object : TextWatcherAdapter() {
                override fun afterTextChanged(s: Editable) {
                    // The confirm button is enabled only when the trimmed name is non-empty.
                    val enabled = s.toString().trim { c -> c <= ' ' }.isNotEmpty()
                    holder.containerView.findViewById<TextView>(R.id.txtPositive).isEnabled = enabled
                    // Any edit clears the activated (error) state that showRepeatName sets.
                    holder.containerView.findViewById<EditText>(R.id.editFileName).isActivated = false
                }
            })
        }
        // 取消
        holder.containerView.findViewById<TextView>(R.id.txtNegative).let {
            it.setOnClickListener {
                closeInputMethodAndClearFocus(holder.containerView.findViewById<EditText>(R.id.editFileName))
                dialog?.dismiss()
            }
        }

        // 确定
        holder.containerView.findViewById<TextView>(R.id.txtPositive).let {
            it.setOnClickListener {
                val newName = holder.containerView.findViewById<EditText>(R.id.editFileName).text.toString()
                // 名称未改变
                if (newName == fileBean.name && dialog?.isShowing == true) {
                    closeInputMethodAndClearFocus(holder.containerView.findViewById<EditText>(R.id.editFileName))
                    dialog?.dismiss()
                } else {
                    closeInputMethodAndClearFocus(holder.containerView.findViewById<EditText>(R.id.editFileName))
                    presenter.onCheckRepeat(fileBean, newName)
                }
            }
            // The confirm button starts disabled, so it stays off until the prefilled name is
            // edited at least once.
            it.isEnabled = false
        }

        dialog?.show()
        // The keyboard opens 250 ms after the dialog is shown.
        recyclerView.postDelayed({ openInputMethod(holder.containerView.findViewById<EditText>(R.id.editFileName), true) }, 250L)
    }

    override fun showRepeatName() {
        // The error text and the activated state stay visible until the next edit clears the
        // activated state.
        holder.containerView.findViewById<TextView>(R.id.txtErrorInfo).let {
            it.visibility = View.VISIBLE
        }
        holder.containerView.findViewById<EditText>(R.id.editFileName).let {
            it.isActivated = true
        }
    }

    private fun showDeleteDialog(fileBean: FileBean) {
        TitleAndMessageDialog.newInstance(
                "确认删除",
                "删除的文件可以在15天内通过律舟Web版回收站进行还原",
                "删除",
                "取消")
                .setOnClickListener { _, which ->
                    when (which) {
                        // Only the positive button deletes; the presenter reports the removed id
                        // back through showDelete.
                        DialogInterface.BUTTON_POSITIVE -> presenter.onDeleteFile(fileBean)
                    }
                }
                .show(supportFragmentManager, "delete")
    }

    /**
     * Branches on icon first, in this order: "3000" opens a web view at ocrPreview(id), "1000"
     * goes through the presenter, and "2000" opens the image gallery. Any other item opens a
     * preview only if canView is true, or else shows a toast.
     */
    private fun skipActivity(fileBean: FileBean) {
        if (fileBean.icon == "3000") {
            val build = WebViewActivity.open(this, fileBean.name, ocrPreview(fileBean.id))
            startActivityWithTransition(build)
        } else if (fileBean.icon == "1000") {
            presenter.onSkipToFileListActivity(this, fileBean)
        } else if (fileBean.icon == "2000") {
            // The gallery holds every viewable "2000" item of the current results, in list order.
            // For example, results [A, doc, B not viewable, C] with C tapped give pictures [A, C]
            // and index 1. A tapped image that is not viewable gives index -1.
            val pictures = ArrayList(adapter.filter { it.icon == "2000" && it.canView }
                    .map { Picture(projectId, it.id, it.path, it.name) }
                    .toList())
            val index = pictures.indexOfFirst { it.id == fileBean.id }
            val build = ImagePreviewActivity.open(this, pictures, index, "FileSystem", projectId)
            // Started for a result so that images removed inside the preview are dropped here in
            // onActivityResult.
            startActivityWithTransition(build, REQUEST_OPTIONS_PREVIEW)
        } else if (fileBean.canView) {
            // isOfficeOnline chooses the Excel preview; otherwise the general preview opens.
            val build = if (fileBean.isOfficeOnline) ExcelPreviewActivity.open(this, fileBean) else PreviewActivity.open(this, fileBean)
            startActivityWithTransition(build)
        } else {
            ToastUtils.showToast("不支持打开该类型文件", false)
        }
    }

    /**
     * Registers three status views: -3 is a blank Space, -2 is the no-result view, and -5 is the
     * network-error view. setCurrentStatusIf switches between them and the adapter's rows.
     */
    private val statusWrapper by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            setClient(adapter)
            addStatusView(-3, CacheViewHolder(Space(this@SearchActivity)))
            // 空视图
            GlobeStatusViewHolder.globalEmptyHolder(recyclerView).also {
                it.containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 70, getString(R.string.icon_no_search_result))
                it.containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "无搜索结果"
                addStatusView(-2, it)
            }
            // 网络错误
            GlobeStatusViewHolder.globalSingleActionHolder2(recyclerView).also {
                it.containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0, 70, getString(R.string.icon_network_error))
                it.containerView.findViewById<TextView>(R.id.txtActionMessage).text = getString(R.string.network_error)
                it.containerView.findViewById<Button>(R.id.txtAction).let { button ->
                    button.text = getString(R.string.retry_loading)
                    button.singleClick {
                        // Retry shows the blank status and searches again with the box's current
                        // text.
                        showStatusIf(-3, false)
                        editSearch.let { presenter.onSearch(it.text.toString()) }
                    }
                }
                addStatusView(-5, it)
            }
        }
    }

    private val adapter by lazy {
        object : AutoRefreshAdapter<CacheViewHolder, FileBean>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
                return CacheViewHolder(layoutInflater.inflate(R.layout.item_file_explorer, parent, false)).also { viewHolder ->
                    viewHolder.containerView.findViewById<TextView>(R.id.txtName).let { textView ->
                        textView.paint.isFakeBoldText = true
                    }
                    // 操作
                    viewHolder.containerView.findViewById<IconFontTextView>(R.id.iftAction).let {
                        it.setIcon(0, 14, getString(R.string.icon_more))
                        it.singleClick {
                            // Users without write permission on "PRO_FILE" for this project get at
                            // most a toast and no action sheet.
                            if (!Permissions.hasWritePermission(projectId, "PRO_FILE")) {
                                if (Permissions.shouldToast(projectId)) {
                                    ToastUtils.showToast("你没有操作权限")
                                }
                                return@singleClick
                            }
                            // Walks down the wrapper chain from the RecyclerView's adapter to the
                            // first AutoRefreshAdapter. getWrappedPosition then maps the holder's
                            // outer position to a position in that adapter. The code throws if no
                            // AutoRefreshAdapter is found, and uses position 0 if the RecyclerView
                            // has no adapter.
                            recyclerView.adapter?.let { rootAdapter ->
                                // 逐层解开包装，找到实际的数据适配器
                                var wrapped: RecyclerView.Adapter<*>? = rootAdapter
                                while (wrapped is AbsAdapterWrapper<*> && wrapped !is AutoRefreshAdapter<*, *>) {
                                    wrapped = wrapped.wrappedAdapter
                                }
                                val fileAdapter = wrapped as? AutoRefreshAdapter<*, *>
                                        ?: throw IllegalStateException("there are less than 1 ${AutoRefreshAdapter::class} instance")
                                val fileBean = fileAdapter.get(recyclerView.adapter?.getWrappedPosition(fileAdapter, viewHolder.adapterPosition) ?: 0) as FileBean
                                if (fileBean.icon == "3000") {
                                    showSingleOperationActionSheet(fileBean)
                                } else {
                                    showSingleOperationActionSheet(fileBean)
                                }
                            }
                        }
                    }

                    // Icon "3000" items first ask the presenter for their OCR status with
                    // ACTION_PREVIEW, and the answer comes back through showOCRStatus; every other
                    // item goes straight to skipActivity.
                    viewHolder.itemView.setOnClickListener { view ->
                        val rootAdapter = recyclerView.adapter
                        var wrapped: RecyclerView.Adapter<*>? = this
                        while (wrapped is AbsAdapterWrapper<*> && wrapped !is AutoRefreshAdapter<*, *>) {
                            wrapped = (wrapped as AbsAdapterWrapper<*>).wrappedAdapter
                        }
                        val fileAdapter = wrapped as? AutoRefreshAdapter<*, *>
                                ?: throw IllegalStateException("there are less than 1 ${AutoRefreshAdapter::class} instance")
                        // Position lookup works as in the more button, using getWrappedPosition
                        // against the RecyclerView's adapter.
                        val fileBean = fileAdapter.get(rootAdapter?.getWrappedPosition(fileAdapter, viewHolder.adapterPosition) ?: 0) as FileBean
                        if (fileBean.icon == "3000") {
                            presenter.onCheckOCRStatus(fileBean, ACTION_PREVIEW)
                        } else {
                            skipActivity(fileBean)
                        }
                    }
                }
            }

            override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                val fileBean = get(position)

                holder.containerView.findViewById<ImageView>(R.id.iftIcon).let {
                    it.loadFileIcon(fileBean)
                }

                holder.containerView.findViewById<TextView>(R.id.txtName).let {
                    it.text = fileBean.name
                }

                holder.containerView.findViewById<TextView>(R.id.txtTime).let {
                    // Joins updateTime, two spaces and the size with every "--" removed, then
                    // trims the result. For example, updateTime "t" and size "--" give "t  ",
                    // which becomes "t"; both empty give "".
                    val fileTime = (fileBean.updateTime.takeIf { it.isNotEmpty() } ?: "") + "  " + fileBean.size.replace("--", "")
                    it.text = fileTime.trim()
                }
            }
        }
    }

    override fun showStatusIf(status: Int, force: Boolean) {
        // The status is applied only when the adapter has no items or force is true; otherwise the
        // current results keep showing.
        statusWrapper.setCurrentStatusIf(status, {
            adapter.isEmpty() || force
        })
    }

    override fun showError(t: Throwable?) {
        // Network errors show the -5 retry view; other errors go to the base handler and then the
        // -2 empty view.
        if (t != null && t.isNetWorkError()) {
            showStatusIf(-5, false)
        } else {
            super.showError(t)
            showStatusIf(-2, false)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        gestureDetectorHolder.excludeViews = hashSetOf<View?>(iftClear)
        // Because && short-circuits, the normal touch dispatch runs only when
        // gestureDetectorHolder.dispatchMotionEvent returns true; iftClear is set as an excluded
        // view before each event.
        return gestureDetectorHolder.dispatchMotionEvent(ev, iftActionRight) && super.dispatchTouchEvent(ev)
    }

    // 处理图片预览和移动页面返回的结果
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only OK results that carry data are handled.
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            REQUEST_OPTIONS_PREVIEW -> {
                // The preview returns its picture list under "image_paths", and each matching
                // result item is removed from the adapter.
                val pictures = data.getParcelableArrayListExtra<Picture>("image_paths")
                adapter.removeAll(pictures.map { picture -> adapter.firstOrNull { it.id == picture.id } })
            }
            // The move result is passed on with setResult, so this activity's caller receives the
            // data when this activity finishes.
            REQUEST_MOVE_TO -> setResult(Activity.RESULT_OK, data)
            else -> return
        }
    }

    companion object {
        private const val ACTION_SHEET = 1
        private const val ACTION_PREVIEW = 2
        private const val REQUEST_OPTIONS_PREVIEW = 3
        private const val REQUEST_MOVE_TO = 4
        /**
         * Builds the launch intent with the four extras that the lazy properties read back.
         */
        fun open(context: Context, projectId: String, projectScope: String, rootFolderId: String, currentFolderId: String): Intent =
                Intent(context, SearchActivity::class.java)
                        .putExtra("projectId", projectId)
                        .putExtra("projectScope", projectScope)
                        .putExtra("rootFolderId", rootFolderId)
                        .putExtra("currentFolderId", currentFolderId)
    }
}
