/*
 * Lists the files queued for upload and keeps each row in step with progress, speed and state
 * events from a bound UploadService. initView only starts the bind; when the connection delivers
 * the service, the RecyclerView is built and the presenter is asked to load the list, so adapter
 * callbacks that use service run after it is set. Each holder keeps one ProgressListener in its
 * itemView tag, registered under its file's id while attached and removed on detach, recycle,
 * completion and destroy. Events post to the UI thread, update the matching bean by id and call
 * set, whose payload redraws rows through updateProgress alone.
 */
package com.sysator.cicada.lawcase.file.upload.list

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.IBinder
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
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
import com.sysator.cicada.base.adapter.DrawableItemDecoration
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.lawcase.file.upload.task.UploadService
import com.sysator.cicada.utils.FileUtils
import com.sysator.cicada.utils.glide.loadFileIcon
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow
import java.text.SimpleDateFormat

class UploadListActivity : PresenterActivity<UploadListContract.Presenter>(), UploadListContract.View {
    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_upload_list
    }

    /**
     * Set only in onServiceConnected, so any code that reads it must run after the connection
     * arrives; this is why onDestroy checks isInitialized first.
     */
    private lateinit var service: UploadService

    private val connection = object :ServiceConnection{
        override fun onServiceDisconnected(name: ComponentName) {

        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The binder is cast to UploadService.UploadBinder, so a bound service whose binder is
            // any other type makes this line throw ClassCastException.
            this@UploadListActivity.service = (service as UploadService.UploadBinder).getService()
            // The list view and its adapter are created here rather than in initView, so the
            // adapter's attach, detach and recycle callbacks never meet an unset service.
            initRecyclerView()
            presenter.onLoadUploadList()
        }

    }

    /**
     * Lazy, so the adapter is created the first time initRecyclerView, showUploadList, showDelete
     * or onDestroy touches it.
     */
    private val adapter by lazy {
        object : AutoRefreshAdapter<CacheViewHolder, FileBean>() {
            /**
             * Payload sent with every change made through set; any non-null value works, because
             * the payload overload of onBindViewHolder only checks that payloads is non-empty.
             */
            private val refresh = "refresh"

            /**
             * Replaces the item in place and notifies with the payload. An index outside 0 until
             * itemCount changes nothing and returns a new empty FileBean instead of throwing; with
             * 3 items, set(3, x) is a no-op.
             */
            override fun set(index: Int, element: FileBean): FileBean {
                return (index.takeIf { it in 0 until itemCount })
                        ?.let { data.set(index, element).also { notifyItemChanged(index, refresh) } }
                        ?: FileBean()
            }

            /**
             * Every set produces a payload bind, which redraws only progress, state and label
             * through updateProgress and skips reloading the icon and name; an empty payload list
             * falls back to the full bind.
             */
            override fun onBindViewHolder(holder: CacheViewHolder, position: Int, payloads: List<Any>) {
                if (payloads.isEmpty()) {
                    onBindViewHolder(holder, position)
                } else {
                    get(position).apply { updateProgress(holder,this) }
                }
            }

            override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                val uploadBean = get(position)
                holder.containerView.findViewById<ImageView>(R.id.imgIcon).loadFileIcon(uploadBean)
                holder.containerView.findViewById<TextView>(R.id.txtName).text = uploadBean.name
                updateProgress(holder,uploadBean)
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
                // Click handlers and the ProgressListener are attached once per holder here; they
                // look up the current item by adapterPosition or file id when they fire, so they
                // stay correct after the holder is rebound to another file.
                val holder = CacheViewHolder(layoutInflater.inflate(R.layout.item_upload_list, parent, false))
                holder.containerView.findViewById<IconFontTextView>(R.id.iftAction).setOnClickListener {
                    // Starting the service as well as binding it means the service is not stopped
                    // just because this activity unbinds in onDestroy.
                    startService(Intent(this@UploadListActivity, UploadService::class.java))
                    val adapterPosition = holder.adapterPosition
                    // adapterPosition is -1 (NO_POSITION) while a row is being removed or not yet
                    // laid out; such clicks, and stale positions past the end of the list, are
                    // ignored.
                    if (adapterPosition < 0 || adapterPosition >= itemCount) return@setOnClickListener
                    val bean = get(adapterPosition)
                    // COMPLETE, CANCEL and any other state match no branch, so the click only
                    // starts the service.
                    when(bean.uploadInfo.state){
                        // failed or paused: resume
                        UploadService.STATE_UPLOAD_ERROR, UploadService.STATE_UPLOAD_PAUSE ->{
                            // isActivated marks the row as paused; updateProgress returns early
                            // for uploading rows while it is set, so late speed or progress
                            // events cannot flip the icon back to pause.
                            it.isActivated = false
                            service.upload(bean)
                        }
                        // waiting or uploading: pause
                        UploadService.STATE_UPLOAD_WAITING, UploadService.STATE_UPLOAD_UPLOADING ->{
                            it.isActivated = true
                            service.abortUpload(bean)
                        }
                    }

                }
                holder.itemView.apply {
                    setOnClickListener {
                        val adapterPosition = holder.adapterPosition
                        if (adapterPosition < 0 || adapterPosition >= itemCount) return@setOnClickListener
                        val bean = get(adapterPosition)
                        // Finished uploads offer no cancel sheet.
                        if(bean.uploadInfo.state != UploadService.STATE_UPLOAD_COMPLETE) {
                            showFileAddActionSheet(bean)
                        }
                    }
                    // Kept in the tag so onViewAttachedToWindow can hand this same listener to the
                    // service under the id of whichever file the holder currently shows.
                    tag = object :UploadService.ProgressListener{
                        override fun onProgress(fileBean: FileBean, progress: Int) {
                            // Progress arriving for a paused item is dropped so the bar
                            // stays where the pause left it.
                            if (fileBean.uploadInfo.state == UploadService.STATE_UPLOAD_PAUSE) return
                            // post runs the update on the UI thread, where the adapter's list is
                            // read and changed; the loop then finds the file by id rather than by
                            // this holder's position, so it updates the right row even after
                            // removals have shifted indices.
                            holder.itemView.post {
                                for ((index, bean) in withIndex()) {
                                    if (bean.id == fileBean.id) {
                                        var bean = get(index)
                                        bean.uploadInfo.progress = progress
                                        set(index, bean)
                                        break
                                    }
                                }
                            }
                        }

                        override fun onUploadStateChanged(fileBean: FileBean, state: Int) {
                            holder.itemView.post {
                                for ((index, bean) in withIndex()) {
                                    if (bean.id == fileBean.id) {
                                        // Any state other than cancel is copied onto the list's
                                        // bean together with the objectKey from the event's bean,
                                        // and set then redraws the row through updateProgress.
                                        if(state != UploadService.STATE_UPLOAD_CANCEL) {
                                            var bean = get(index)
                                            bean.uploadInfo.state = state
                                            bean.uploadInfo.objectKey = fileBean.uploadInfo.objectKey
                                            set(index, bean)
                                        }else{
                                            // A cancel takes the item out of the list instead of
                                            // updating it.
                                            removeAt(index)
                                        }
                                        break
                                    }
                                }
                            }
                        }

                        override fun onSpeedChanged(fileBean: FileBean, speed: Long) {
                            // Speed is kept only while uploading; the label it sets is what the
                            // uploading branch of updateProgress shows.
                            if (fileBean.uploadInfo.state != UploadService.STATE_UPLOAD_UPLOADING) return
                            holder.itemView.post {
                                for ((index, bean) in withIndex()) {
                                    if (bean.id == fileBean.id) {
                                        var bean = get(index)
                                        // The label is the formatted byte count of speed followed
                                        // by /s, e.g. the size text for speed and then "/s".
                                        bean.label = "${FileUtils.fileSize(speed)}/s"
                                        set(index, bean)
                                        break
                                    }
                                }
                            }
                        }

                    }
                }

                return holder
            }

            /**
             * Registers the holder's listener under the id of the file now bound to it. The range
             * check skips holders whose adapterPosition is -1 or past the end, such as a row still
             * animating out after removeAt.
             */
            override fun onViewAttachedToWindow(holder: CacheViewHolder) {
                if (!isEmpty() && itemCount > holder.adapterPosition && holder.adapterPosition >= 0) {
                    service.addProgressListener(get(holder.adapterPosition).id,holder.itemView.tag as UploadService.ProgressListener)
                }
            }

            /**
             * Detach and recycle both remove the listener by the bound file's id under the same
             * guard, so a row that leaves the screen stops receiving events.
             */
            override fun onViewDetachedFromWindow(holder: CacheViewHolder) {
                if (!isEmpty() && itemCount > holder.adapterPosition && holder.adapterPosition >= 0) {
                    service.removeProgressListener(get(holder.adapterPosition).id)
                }
            }

            override fun onViewRecycled(holder: CacheViewHolder) {
                if(!isEmpty() && itemCount > holder.adapterPosition &&
                        holder.adapterPosition >= 0){
                    service.removeProgressListener(get(holder.adapterPosition).id)
                }
            }
        }
    }

    /**
     * isInitialized covers an activity destroyed before the connection arrived, when no listener
     * was ever registered. Otherwise every file still in the adapter has its listener removed
     * before the unbind.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (this::service.isInitialized) {
            for (bean in adapter) service.removeProgressListener(bean.id)
        }
        unbindService(connection)
    }

    /**
     * Replaces the adapter contents first, then switches the status view of the wrapper the
     * RecyclerView holds.
     */
    override fun showUploadList(fileBeen: List<FileBean>) {
        adapter.refresh(fileBeen)
        // If the RecyclerView has no adapter yet, the safe call skips the status update and only
        // the adapter data is refreshed.
        findViewById<RecyclerView>(R.id.recyclerView)
                .adapter?.apply {
                    // walk down the wrapper chain to the status wrapper
                    var current: RecyclerView.Adapter<*>? = this
                    // Walks inward from the RecyclerView's adapter and stops at the first
                    // StatusWrapper. With the adapter set in initRecyclerView the outer adapter
                    // already is the StatusWrapper, so the loop runs zero times; a chain that
                    // holds no StatusWrapper throws below.
                    while (current is AbsAdapterWrapper<*> && current !is StatusWrapper<*>) {
                        current = current.wrappedAdapter
                    }
                    val wrapper = current as? StatusWrapper<*>
                            ?: throw IllegalStateException("there are less than 1 ${StatusWrapper::class} instance")
                    // -2 is the key the empty-message holder is registered under in
                    // initRecyclerView, and the condition is true only when the loaded list is
                    // empty.
                    wrapper.setCurrentStatusIf(-2) { fileBeen.isEmpty() }
                }
    }

    /**
     * Removes the row by adapter position; later progress events for that file find no matching id
     * in the listeners' loops and change nothing.
     */
    override fun showDelete(position: Int) {
        adapter.removeAt(position)
    }

    /**
     * The presenter is built from this view and a new UploadListModule.
     */
    override fun createPresenter() = UploadListPresenter(this, UploadListModule())

    /**
     * Only starts the bind; the list itself is set up in onServiceConnected. The left header
     * action goes back and the right one is hidden.
     */
    override fun initView() {
        initService()
        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 14, getString(R.string.icon_left_allow))
            setOnClickListener { onBackPressed() }
        }
        findViewById<IconFontTextView>(R.id.iftTitle).apply {
            text = "上传列表"
        }
        findViewById<IconFontTextView>(R.id.iftActionRight).apply {
            visibility = View.GONE
        }
    }

    private fun initService() {
        // BIND_AUTO_CREATE creates the service if it is not running yet, so the connection arrives
        // even when no upload has started it.
        bindService(Intent(this,UploadService::class.java),connection, Context.BIND_AUTO_CREATE)
    }

    private fun initRecyclerView() {
        // supportsChangeAnimations is turned off after setup, so the frequent notifyItemChanged
        // calls from progress and speed events redraw rows in place without a change animation.
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            // The layout manager's only change from a plain LinearLayoutManager is that predictive
            // item animations are turned off.
            layoutManager = object : LinearLayoutManager(this@UploadListActivity) {
                override fun supportsPredictiveItemAnimations(): Boolean {
                    return false
                }
            }
            addItemDecoration(DrawableItemDecoration(ContextCompat.getDrawable(this@UploadListActivity, R.drawable.shape_divider_file_explorer)!!, LinearLayout.VERTICAL))

            // The RecyclerView gets a StatusWrapper around the upload adapter, which is the chain
            // showUploadList walks to reach the wrapper.
            adapter = StatusWrapper<CacheViewHolder>().apply {
                setClient(this@UploadListActivity.adapter)
                addStatusView(-2, GlobeStatusViewHolder.globalEmptyHolder(findViewById(R.id.recyclerView))
                        .apply {
                            containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0,70,getString(R.string.icon_no_file))
                            containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "暂无上传文件"
                        })
            }

        }.also {
            (it.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
    }


    /**
     * Offers one item that asks the service to cancel this file's upload. The row is removed only
     * when a listener later receives STATE_UPLOAD_CANCEL through onUploadStateChanged.
     */
    fun showFileAddActionSheet(fileBean: FileBean){
        BottomActionPopupWindow(this)
                .apply {
                    setItems(arrayListOf("取消上传"))
                    setCancel("取消")
                    setItemCheckedListener {
                        service.cancelUpload(fileBean)
                    }
                }
                .show(findViewById<RecyclerView>(R.id.recyclerView))
    }

    /**
     * Rows are driven by the states below; any other state leaves the row's views as the
     * previous bind set them. Animated setProgress exists only from API 24 (N).
     */
    fun updateProgress(holder:CacheViewHolder,fileBean:FileBean){
        // Progress is applied before the state switch, so it is set for every state, including the
        // states whose branch hides the bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            holder.containerView.findViewById<ProgressBar>(R.id.progressBar).setProgress(fileBean.uploadInfo.progress, true)
        }else{
            holder.containerView.findViewById<ProgressBar>(R.id.progressBar).progress = fileBean.uploadInfo.progress
        }
        when(fileBean.uploadInfo.state){
            // uploaded
            UploadService.STATE_UPLOAD_COMPLETE ->{
                holder.containerView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                holder.containerView.findViewById<IconFontTextView>(R.id.iftAction).visibility = View.GONE
                holder.containerView.findViewById<TextView>(R.id.txtSize).setTextColor(ContextCompat.getColor(this,R.color.colorLightGray))
                // When uploadTime is null or empty, the current time formatted as yyyy.MM.dd HH:mm
                // takes its place, followed by two spaces and the file size.
                holder.containerView.findViewById<TextView>(R.id.txtSize).text = if(fileBean.uploadInfo.uploadTime.isNullOrEmpty()){
                    SimpleDateFormat("yyyy.MM.dd HH:mm").format(System.currentTimeMillis())+"  "+FileUtils.fileSize(fileBean.size.toLong())
                }else{
                    fileBean.uploadInfo.uploadTime+"  "+FileUtils.fileSize(fileBean.size.toLong())
                }
                // A finished upload needs no more events, so its listener is dropped as soon as
                // the row renders.
                this.service.removeProgressListener(fileBean.id)
            }
            // failed
            UploadService.STATE_UPLOAD_ERROR ->{
                holder.containerView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                holder.containerView.findViewById<IconFontTextView>(R.id.iftAction).visibility = View.VISIBLE
                holder.containerView.findViewById<IconFontTextView>(R.id.iftAction).replaceIcon(0,getString(R.string.icon_refresh))
                holder.containerView.findViewById<TextView>(R.id.txtSize).run {
                    setTextColor(ContextCompat.getColor(this@UploadListActivity,R.color.colorError))
                    text = "上传失败  ${FileUtils.fileSize(fileBean.size.toLong())}"
                }
            }
            // waiting
            UploadService.STATE_UPLOAD_WAITING ->{
                holder.containerView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                holder.containerView.findViewById<IconFontTextView>(R.id.iftAction).run {
                    // Files that pass isOfficeFile get no pause button while waiting, uploading or
                    // paused, but the failed branch still shows the retry icon for them.
                    visibility = if(isOfficeFile(fileBean)) View.GONE else View.VISIBLE
                    if(visibility == View.VISIBLE){
                        replaceIcon(0,getString(R.string.icon_pause))
                    }
                }
                holder.containerView.findViewById<TextView>(R.id.txtSize).run {
                    setTextColor(ContextCompat.getColor(this@UploadListActivity,R.color.colorLightGray))
                    text = "等待  ${FileUtils.fileSize(fileBean.size.toLong())}"
                }
            }
            // uploading
            UploadService.STATE_UPLOAD_UPLOADING ->{
                holder.containerView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                // Once the action button is marked paused, this branch stops early: the bar stays
                // visible and has already taken the new progress, but the icon and size text keep
                // their paused look.
                val action = holder.containerView.findViewById<IconFontTextView>(R.id.iftAction)
                //已经暂停不需要在更新速率
                if(action.isActivated)return

                holder.containerView.findViewById<IconFontTextView>(R.id.iftAction).run {
                    visibility = if(isOfficeFile(fileBean)) View.GONE else View.VISIBLE
                    if(visibility == View.VISIBLE){
                        replaceIcon(0,getString(R.string.icon_pause))
                    }
                }
                holder.containerView.findViewById<TextView>(R.id.txtSize).run {
                    setTextColor(ContextCompat.getColor(this@UploadListActivity,R.color.colorLightGray))
                    // label holds the last speed text set in onSpeedChanged; before any speed
                    // event it is null and 0KB/s is shown instead.
                    text = "${fileBean.label ?: "0KB/s"}  ${FileUtils.fileSize(fileBean.size.toLong())}"
                }
            }
            // paused
            UploadService.STATE_UPLOAD_PAUSE ->{
                holder.containerView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                if(isOfficeFile(fileBean)){
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftAction).visibility = View.GONE
                }else{
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftAction).visibility = View.VISIBLE
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftAction).replaceIcon(0,getString(R.string.icon_start))
                }
                holder.containerView.findViewById<TextView>(R.id.txtSize).run {
                    setTextColor(ContextCompat.getColor(this@UploadListActivity,R.color.colorLightGray))
                    text = "暂停  ${FileUtils.fileSize(fileBean.size.toLong())}"
                }
            }
        }
    }


    /**
     * True only for the three icon codes listed; the waiting, uploading and paused branches of
     * updateProgress use it to hide the action button.
     */
    private fun isOfficeFile(fileBean: FileBean): Boolean {
        return fileBean.icon == "2002" ||
                fileBean.icon == "2003" ||
                fileBean.icon == "2004"
    }
}
