/*
 * Shows the current user's file upload history for one project as a list, with an empty-state view
 * when there is nothing to show. initView attaches statusWrapper, which wraps uploadRecordAdapter
 * and starts on empty status -2, to the RecyclerView. It then runs a one-shot Flowable that reads
 * records from CicadaDataBase for the session user and projectId and refreshes the adapter. The
 * subscription is kept in a CompositeDisposable that onDestroy disposes. Each row shows name, icon
 * and either upload time plus size or a failure text.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.file

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.cooperate.db.CicadaDataBase
import com.sysator.cicada.cooperate.db.FileUploadRecord
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.FileIconUtils
import com.sysator.cicada.utils.FileUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.iconfont.IconFontTextView

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import java.text.SimpleDateFormat
import java.util.Locale

class FileUploadRecordActivity : BaseActivity() {

    companion object {
        /**
         * The project id is the only extra; projectId reads it back lazily when the query runs.
         */
        fun buildIntent(context: Context, projectId: String): Intent {
            val intent = Intent(context, FileUploadRecordActivity::class.java)
            intent.putExtra(PROJECT_ID, projectId)
            return intent
        }

        private const val PROJECT_ID = "project_id"
    }


    /**
     * statusWrapper (as its client) and the load subscriber both use this one lazily created
     * instance.
     */
    internal val uploadRecordAdapter: FileUploadRecordAdapter by lazy { FileUploadRecordAdapter() }

    //内容布局Id
    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_coop_file_upload_record
    }

    /**
     * A missing extra gives an empty id, which is passed to the query unchanged.
     */
    private val projectId: String by lazy {
        intent?.getStringExtra(PROJECT_ID) ?: ""
    }

    /**
     * Holds the database load subscription so onDestroy can dispose it.
     */
    private val disposable = CompositeDisposable()

    /**
     * First touched in initView after the content view is set, which this needs because it looks
     * up rvUploadRecord. It starts on status -2, so the empty view shows until a load result
     * changes the status.
     */
    internal val statusWrapper by lazy {
        val wrapper = StatusWrapper<CacheViewHolder>()
        wrapper.setClient(uploadRecordAdapter)
        val emptyHolder: CacheViewHolder = GlobeStatusViewHolder.globalEmptyHolder(findViewById(R.id.rvUploadRecord))
        emptyHolder.containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 108, R.string.icon_no_file)
        val tvEmpty: TextView = emptyHolder.containerView.findViewById(R.id.txtEmptyMessage)
        tvEmpty.text = "还没有文件上传记录"
        // -2: empty-state status
        wrapper.addStatusView(-2, emptyHolder)
        wrapper.currentStatus = -2
        return@lazy wrapper
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops a pending load from refreshing the adapter after the activity is gone.
        disposable.dispose()
    }

    override fun initView() {
        val iftTitle = findViewById<IconFontTextView>(R.id.iftTitle)
        iftTitle.text = "上传记录"

        val iftLeft = findViewById<IconFontTextView>(R.id.iftActionLeft)
        iftLeft.setIcon(0, 18, getString(R.string.icon_left_allow))
        iftLeft.singleClick {
            onBackPressed()
        }

        val recyclerView = findViewById<RecyclerView>(R.id.rvUploadRecord)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The wrapper, not uploadRecordAdapter, is the RecyclerView adapter, so status views can
        // take the place of rows.
        recyclerView.adapter = statusWrapper

        // Posted so it runs after layout; before that the NestedScrollView's measuredHeight would
        // still be 0.
        findViewById<RecyclerView>(R.id.rvUploadRecord).post {
            //使得空数据页面撑满可视控件高度
            val recyclerView = findViewById<RecyclerView>(R.id.rvUploadRecord)
            if (recyclerView.parent is NestedScrollView) {
                val nestedScrollView = recyclerView.parent as NestedScrollView

                //使得空数据页面撑满可视控件高度
                findViewById<RecyclerView>(R.id.rvUploadRecord).minimumHeight = nestedScrollView.measuredHeight - WindowUtils.dip2Px(26f)
            }
        }

        // At most one list is emitted before completion, so the ERROR backpressure strategy never
        // has a backlog to fail on. Scheduling is left to SchedulersTransformer.
        val subscribe = Flowable.create<List<FileUploadRecord>>(FlowableOnSubscribe { emitter ->
            val database = CicadaDataBase.getInstance(this)
            val fileUploadDao = database?.fileUploadDao()
            // A null database or DAO is handled the same way as finding no records.
            val fileUploadRecords = if (database != null && fileUploadDao != null) {
                fileUploadDao.loadAllRecordByUser(SessionProvider.get().userId, projectId)
            } else {
                null
            }
            // Null or empty results emit nothing, so refresh is never called and the status -2 set
            // when the wrapper was created stays.
            if (fileUploadRecords.isNullOrEmpty()) {
            } else {
                emitter.onNext(fileUploadRecords)
            }
            // Completes on every path, with or without an emission.
            emitter.onComplete()
        }, BackpressureStrategy.ERROR)
                .compose(SchedulersTransformer())
                .subscribe({
                    // Hands the whole loaded list to the adapter in one refresh.
                    uploadRecordAdapter.refresh(it, null)
                    // Selects the empty status again only if the adapter still holds no rows after
                    // the refresh.
                    statusWrapper.setCurrentStatusIf(-2) { uploadRecordAdapter.size() == 0 }
                }, Consumer {
                    // Errors are only printed; the list keeps whatever status it already had.
                    it.printStackTrace()
                    //todo 可能需要对异常进行处理
                })

        disposable.add(subscribe)
    }


    //region documents 文件上传记录适配器
    internal inner class FileUploadRecordAdapter : AutoRefreshAdapter<CacheViewHolder, FileUploadRecord>() {

        /**
         * Month and day without leading zeros, then 24-hour time, for the row's time label.
         */
        private val dateFormatter: SimpleDateFormat by lazy {
            SimpleDateFormat("M.d HH:mm", Locale.getDefault())
        }

        /**
         * The layout that stored uploadTime values are parsed with before they are reformatted.
         */
        private val dateParser: SimpleDateFormat by lazy {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
            return CacheViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_coop_project_file, parent, false))
        }

        override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
            val fileUploadRecord = get(position)

            // Rows reuse the project file item layout; the check icon is hidden because this list
            // has no selection.
            holder.containerView.findViewById<IconFontTextView>(R.id.iftCheck).visibility = View.GONE
            holder.containerView.findViewById<View>(R.id.divider).visibility = View.VISIBLE

            val tvFileName: TextView = holder.containerView.findViewById(R.id.tvFileName)
            tvFileName.text = fileUploadRecord.fileName

            // Successful uploads get the weak text colour plus time and size. Failed ones get the
            // serious colour and the failure text instead.
            if (fileUploadRecord.isSuccess) {
                holder.containerView.findViewById<TextView>(R.id.tvTime)
                        .apply {
                            setTextColor(ContextCompat.getColor(this@FileUploadRecordActivity, R.color.cooperate_color_text_weak))
                        }

                val uploadTimeS = fileUploadRecord.uploadTime
                val date = dateParser.parse(uploadTimeS)
                // Time and size are written only when parsing yields a date.
                if (date != null) {
                    holder.containerView.findViewById<TextView>(R.id.tvTime)
                            .apply {
                                // fileSize is widened to Long for FileUtils.fileSize.
                                text = dateFormatter.format(date) + " " + FileUtils.fileSize(fileUploadRecord.fileSize.toLong())
                            }
                }
            } else {
                holder.containerView.findViewById<TextView>(R.id.tvTime)
                        .apply {
                            setTextColor(ContextCompat.getColor(this@FileUploadRecordActivity, R.color.cooperate_color_serious))
                        }
                holder.containerView.findViewById<TextView>(R.id.tvTime)
                        .apply {
                            text = "上传失败"
                        }
            }

            val fileSuffix = fileUploadRecord.fileExtend
            val fileIcon: ImageView = holder.containerView.findViewById(R.id.ivFileIcon)

            // The icon resource is chosen from the file extension by FileIconUtils.
            fileIcon.setImageResource(FileIconUtils.mapFileIconBySuffix(fileSuffix))
        }

    }
    //endregion

}
