/*
 * Shows the upload records kept by the OCR upload service, and can pin the file passed in the
 * launch intent at the top. initView binds the service. Once it connects, the recycler view is
 * built around a status wrapper over an adapter that needs the bound service, and the presenter
 * loads the list, which comes back through showUploadList. A tapped item is either deleted through
 * the presenter or opened by its icon code in a web preview, image gallery, file list or generic
 * preview; "3000" files have their OCR status checked first. On destroy the adapter's progress
 * listeners are removed from the service before unbinding.
 */
package com.sysator.cicada.tools.ocr.upload.history

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Canvas
import android.graphics.Rect
import android.os.IBinder
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.WebViewActivity
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.lawcase.file.preview.image.ImagePreviewActivity
import com.sysator.cicada.lawcase.file.preview.image.Picture
import com.sysator.cicada.lawcase.file.preview.others.ExcelPreviewActivity
import com.sysator.cicada.lawcase.file.preview.others.PreviewActivity
import com.sysator.cicada.ocrPreview
import com.sysator.cicada.singleClick
import com.sysator.cicada.startHomePage
import com.sysator.cicada.tools.ocr.upload.upload.OCRUploadService
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.iconfont.IconFontTextView

class UploadListActivity: PresenterActivity<UploadListContract.Presenter>(), UploadListContract.View {

    companion object {
        private const val EXTRA_FILE = "currentFile"

        /**
         * Target codes matched against the value the adapter passes to ItemClick; readable from
         * outside, settable only here.
         */
        var STATE_UPLOAD_PREVIEW: Int = 16
            private set
        var STATE_UPLOAD_DELETE: Int = 9
            private set

        private const val REQUEST_EDIT = 1
        private const val REQUEST_MOVE_TO = 2
        private const val REQUEST_SEARCH = 3
        private const val REQUEST_CAMERA = 4
        private const val REQUEST_OPTIONS_PREVIEW = 5
        private const val REQUEST_LOAD_TEMPLATE = 6
        /**
         * Follow-up codes passed to the presenter's OCR status check and handed back to
         * showOCRStatus to pick what runs next.
         */
        private const val ACTION_SHEET = 7
        private const val ACTION_PREVIEW = 8

        fun open(context: Context): Intent = Intent(context, UploadListActivity::class.java)
        /**
         * The attached file becomes currentFile, which is pinned as the first row and switches the
         * title text.
         */
        fun open(context: Context, currentFile: FileBean): Intent = open(context).putExtra(EXTRA_FILE, currentFile)
    }

    /**
     * Set only in onServiceConnected; the lazy adapter reads it, so nothing may touch adapter or
     * statusWrapper before the connection, and onDestroy checks isInitialized for the same reason.
     */
    internal lateinit var service: OCRUploadService
    private val adapter: AutoRefreshAdapter<CacheViewHolder, FileBean> by lazy {
        // With no file passed, currentFile is the emptyFile sentinel and its path is passed as
        // given, falling back to an empty string only when null.
        val adapter = UploadListAdapter(service, currentFile?.path ?: "")
        // Every insert, remove or change reruns the empty check, so the empty view appears or
        // disappears with the data.
        adapter.registerAdapterDataObserver(object :RecyclerView.AdapterDataObserver(){
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                onChanged()
            }

            override fun onChanged() {
                // -2 is the key the empty view is registered under in statusWrapper.
                statusWrapper.setCurrentStatusIf(-2){ adapter.isEmpty() }
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                onChanged()
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                onChanged()
            }
        })
        adapter.itemCLickDeleteOrPreview(object :UploadListAdapter.ClickPreviewOrDelete{
            override fun ItemClick(target: Int?, fileBean: FileBean, itemPosition: Int) {
                when(target){
                    STATE_UPLOAD_DELETE->{
                        try {
                            // The row is removed only when the presenter reports success; a
                            // missing upload info or object key throws, and the catch leaves the
                            // list as it was.
                            if (presenter.deleteFile(fileBean?.uploadInfo?.objectKey!!)){
                                adapter.removeAt(itemPosition)
                                statusWrapper.setCurrentStatusIf(-2){ adapter.isEmpty() }
                            }
                        } catch (e: Exception) {
                        }

                    }
                    STATE_UPLOAD_PREVIEW->{
                        if (fileBean != null) {
                            // Files marked deleted only show a toast and are not opened.
                            if (fileBean.deleteStatus == 1/*已删除*/) {
                                ToastUtils.showToast(getString(R.string.file_is_deleted))
                                return
                            }
                        } else {
                            return
                        }
                        // "3000" files wait for the presenter's status reply, which arrives in
                        // showOCRStatus with ACTION_PREVIEW; all other icons open at once.
                        if (fileBean.icon == "3000") {
                            presenter.onCheckOCRStatus(fileBean, ACTION_PREVIEW)
                        } else {
                            skipActivity(fileBean)
                        }
                    }
                }
            }

        })
        return@lazy adapter
    }


    /**
     * This wrapper, not the adapter, is what the recycler view shows, so it can swap in the empty
     * view; building it also builds the adapter.
     */
    internal val statusWrapper: StatusWrapper<CacheViewHolder> by lazy {
        val wrapper = StatusWrapper<CacheViewHolder>()
        wrapper.setClient(adapter)

        // empty status view
        val emptyHolder = GlobeStatusViewHolder.globalEmptyHolder(findViewById(R.id.recyclerView))
        val iftEmpty = emptyHolder.containerView.findViewById(R.id.iftEmpty) as IconFontTextView
        iftEmpty.setIcon(0,70,R.string.icon_no_record)

        val title = emptyHolder.containerView.findViewById(R.id.txtEmptyMessage) as TextView
        title.text = "还没有上传记录哦"

        wrapper.addStatusView(-2, emptyHolder)
        return@lazy wrapper
    }
    /**
     * Sentinel compared by identity (=== / !==) to tell that no file came with the intent.
     */
    private val emptyFile:FileBean = FileBean()
    internal val currentFile: FileBean by lazy {
        intent.getParcelableExtra<FileBean>(EXTRA_FILE) ?:emptyFile
    }

    private val connection = object :ServiceConnection{
        override fun onServiceDisconnected(name: ComponentName) {}

        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            // service must be assigned before initRecyclerView, because attaching statusWrapper
            // builds the adapter from it.
            service = (binder as OCRUploadService.UploadBinder).service
            initRecyclerView()
            presenter.onLoadUploadList()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        if (this::service.isInitialized) {
            // Each listed record's progress listener is detached from the service, which may
            // outlive this screen.
            for (bean in adapter) service.removeProgressListener(bean.id)
        }
        unbindService(connection)
    }
    override fun showUploadList(fileBeen: MutableList<FileBean>) {
        // The passed list is mutated: with currentFile c and loaded [a, b], the rows become [c, a,
        // b]; if a already has c's path they stay [a, b].
        adapter.clear()
        //添加当前文件隶属文件项
        if (currentFile?.takeIf { it !== emptyFile }?.apply {
                if (!fileBeen.any { it.path == currentFile.path }){
                    fileBeen.add(0,currentFile)
                }
            }!=null) {}
        adapter.addAll(fileBeen)
    }
    override fun showOCRStatus(fileBean: FileBean, action:Int, status: Int) {
        // Any status other than 7 shows a wait message; with status 7 only ACTION_PREVIEW opens
        // the file, ACTION_SHEET does nothing.
        if (status != 7/*已完成*/) {
            ToastUtils.showToast("正在识别中请稍后", true)
        } else {
            when (action) {
                ACTION_PREVIEW -> {
                    skipActivity(fileBean)
                }
                ACTION_SHEET -> {
                }
            }
        }
    }

    override fun skipToFileListActivity(intent: Intent) {
        startActivityWithTransition(intent)
    }


    internal fun skipActivity(fileBean: FileBean) {
        try {
            // Records without their own id borrow the upload target id; if uploadInfo is null the
            // exception is caught and the id stays empty.
            if (TextUtils.isEmpty(fileBean.id) && !TextUtils.isEmpty(fileBean.uploadInfo!!.targetId)) {
                fileBean.id = fileBean.uploadInfo!!.targetId!!
            }
        } catch (e: Exception) {
        }
        when(fileBean.icon){
            "3000"->{
                startActivityWithTransition(WebViewActivity.open(this, fileBean.name, ocrPreview(fileBean.id)))
                return
            }
            "2000"->{
                //图片文件：把所有可预览的图片文件传给预览界面
                val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
                val srcAdapter = recyclerView.adapter ?: return
                var targetAdapter: RecyclerView.Adapter<*>? = srcAdapter
                // Walks down nested adapter wrappers until the AutoRefreshAdapter holding the rows
                // is found; if none is found an IllegalStateException is thrown.
                while (targetAdapter is AbsAdapterWrapper<*> && targetAdapter !is AutoRefreshAdapter<*, *>) {
                    targetAdapter = targetAdapter.wrappedAdapter
                }
                if (targetAdapter !is AutoRefreshAdapter<*, *>) throw IllegalStateException("there are less than 1 ${AutoRefreshAdapter::class} instance")
                val autoRefreshAdapter = targetAdapter as AutoRefreshAdapter<CacheViewHolder, FileBean> ?: return
                //所有可预览的图片文件
                val imagePreviewList = ArrayList(autoRefreshAdapter.filter {
                    it.icon == "2000" && it.canView
                }.map {
                    Picture(fileBean.projectId, it.id, it.path, it.name)
                })
                //当前文件
                val currentPosition = imagePreviewList.indexOfFirst {  picture-> picture.id == fileBean.id  }
                //进入预览界面
                startActivityWithTransition(ImagePreviewActivity.open(this, imagePreviewList, currentPosition, "FileSystem", fileBean.projectId), REQUEST_OPTIONS_PREVIEW)
                return
            }
            "1000"->{
                // The presenter builds the intent and returns it through skipToFileListActivity.
                presenter.onSkipToFileListActivity(this, fileBean)
                return
            }
        }
        // Icons other than the three above fall through to here; office-online files use the Excel
        // preview, other viewable files the generic one.
        if (fileBean.canView) {
            startActivityWithTransition(if (fileBean.isOfficeOnline) ExcelPreviewActivity.open(this, fileBean) else PreviewActivity.open(this, fileBean))
        } else {
            ToastUtils.showToast("不支持打开该类型文件", false)
        }
    }
    override fun createPresenter(): UploadListContract.Presenter = UploadListPresenter( this, UploadListModule())

    override fun initView() {
        // Binding starts first; the list only fills after the connection callback.
        initService()
        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0,14,R.string.icon_left_allow)
            singleClick {
                onBackPressed()
            }
        }
        findViewById<IconFontTextView>(R.id.iftTitle).apply {
            text = if (currentFile===emptyFile) "历史记录" else "上传记录"
        }
        findViewById<IconFontTextView>(R.id.iftActionRight).apply {
            visibility = View.GONE
        }
    }

    private fun initService() {
        bindService(Intent(this,OCRUploadService::class.java),connection, Context.BIND_AUTO_CREATE)
    }

    private fun initRecyclerView(){
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = object: LinearLayoutManager(this@UploadListActivity){
                // Predictive animations and all animator durations are turned off, so row updates
                // redraw in place without moving or fading.
                override fun supportsPredictiveItemAnimations(): Boolean {
                    return false
                }
            }
            (itemAnimator as SimpleItemAnimator).apply {
                supportsChangeAnimations = false
                moveDuration = 0L
                changeDuration = 0L
                removeDuration = 0L
                addDuration = 0L
            }
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                var drawable = ContextCompat.getDrawable(this@UploadListActivity, R.drawable.shape_divider_file_explorer)
                var mBound = Rect()

                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    val itemPosition = parent.getChildAdapterPosition(view)
                    // The pinned current-file row gets no divider gap.
                    if (currentFile!==emptyFile && itemPosition ==0 ){
                        outRect.set(0,0,0,0)
                        return
                    }
                    // Every row but the last gets a bottom gap the height of the divider drawable;
                    // with 3 rows, positions 0 and 1 get it and 2 does not.
                    if (itemPosition != (parent.adapter?.itemCount ?: 0) - 1) {
                        outRect.set(0, 0, 0, drawable?.intrinsicHeight ?: 0)
                    }
                }

                override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                    mBound.left = if (parent.clipToPadding) parent.paddingLeft else 0
                    mBound.right = if (parent.clipToPadding) parent.width - parent.paddingRight else parent.width

                    (0 until parent.childCount).forEach { index ->
                        val childAt = parent.getChildAt(index)
                        // Takes the child's full decorated bounds, then moves the top to the
                        // child's bottom, so the drawable fills only the gap below the row.
                        parent.getDecoratedBoundsWithMargins(childAt, mBound)
                        mBound.top = childAt.bottom
                        drawable?.bounds = mBound
                        drawable?.draw(c)
                    }
                }
            })
            // The wrapper is attached last, after layout manager, animator and divider are set.
            adapter = statusWrapper
        }
    }
    override fun onBackPressed() {
        // As the only activity in the task, it opens the home page before finishing so the app
        // does not close.
        if (isTaskRoot) {
            startHomePage(this, true)
        }
        super.onBackPressed()
    }



    override fun getContentViewLayoutId(): Int  = R.layout.activity_upload_list
}
