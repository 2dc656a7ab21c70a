/*
 * Shows one finance approval's details and lets the user approve or reject it, with attachments
 * added during confirmation. The intent extras set the approval type and ids. The presenter built
 * from them pushes content, conflict info, state changes, auto-number lists and upload events back
 * through the overridden view methods. The shared `files` list is the single source for the
 * confirmation dialog's attachment list, the remove and edit callbacks, upload results and the
 * submit call. Camera and picker results go to the presenter, which calls back `handleUploadFile`.
 * That hands each file to the upload service bound in `onCreate` and unbound in `onDestroy`.
 */
package com.sysator.cicada.tools.approval.finance

import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Environment
import android.os.IBinder
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.lawcase.file.upload.local.UploadActivity
import com.sysator.cicada.lawcase.create.conflict.ConflictBean
import com.sysator.cicada.singleClick
import com.sysator.cicada.startHomePage
import com.sysator.cicada.task.upload.OptionsUploadService
import com.sysator.cicada.tools.approval.content.showEditDialog
import com.sysator.cicada.tools.approval.create.CaseNumberInfo
import com.sysator.cicada.tools.calculator.getUriForFile
import com.sysator.cicada.tools.finance.autonumber.ChoiceAutoNumberAdapter
import com.sysator.cicada.utils.FileUtils
import com.sysator.cicada.utils.PictureUtils
import com.sysator.cicada.view.TitleAndMessageDialog
import com.sysator.cicada.view.iconfont.IconFontTextView
import kotlinx.android.synthetic.main.activity_approval_content.*
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar

class FinanceApprovalContentActivity :
    PresenterActivity<FinanceApprovalContentContract.Presenter>(),
    FinanceApprovalContentContract.View {
    /**
     * Assigned only in onServiceConnected. Because it is lateinit, handleUploadFile depends on the
     * bind started in onCreate having connected before any upload is handed over.
     */
    lateinit var binder: OptionsUploadService.OptionsBinder

    companion object {
        /**
         * Request codes that onActivityResult uses to tell camera captures apart from file-picker
         * results.
         */
        const val REQUEST_CAMERA = 23
        const val REQUEST_UPLOAD = 22
        /**
         * financeType selects the approval kind that `type` reads and the presenter receives: 4
         * stamp, 5 contract, 6 invoice, 7 receipt, 8 expense, going by the label maps below. Null
         * ids are put as null extras.
         */
        fun getIntent(
            context: Context, state: Int = 0, fromNotice: Boolean = false, financeType: Int = 0,
            financeId: String? = null, manageId: String? = null
        ): Intent {
            return Intent(context, FinanceApprovalContentActivity::class.java)
                .putExtra(EXTRA_STATE, state)
                .putExtra(EXTRA_FROM, fromNotice)
                .putExtra(EXTRA_FINANCE_TYPE, financeType)
                .putExtra(EXTRA_FINANCE_ID, financeId)
                .putExtra(EXTRA_MANAGE_ID, manageId)
        }

        private const val EXTRA_STATE: String = "state"
        private const val EXTRA_FROM: String = "from"
        private const val EXTRA_FINANCE_TYPE: String = "financeType"
        private const val EXTRA_FINANCE_ID: String = "financeId"
        private const val EXTRA_MANAGE_ID: String = "manageId"
    }

    /**
     * Holder of the dialog last opened by responseAutoNumberList, null until then. The attachment
     * callbacks refresh its file list through it and re-run setAccessoryVisible on it.
     */
    var viewHolderDialog: CacheViewHolder? = null

    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_approval_content
    }

    /**
     * Read once, on first access. A missing extra gives -1, which sends every type-keyed when
     * below to its default branch.
     */
    val type: Int by lazy { intent.getIntExtra(EXTRA_FINANCE_TYPE, -1) }

    val adapter: FinanceApprovalContentAdapter by lazy { FinanceApprovalContentAdapter(this, type) }

    /**
     * Attachment cap: with 9 files the add-file group is hidden and the picker is no longer
     * opened.
     */
    val fileMaxSize = 9

    /**
     * True until the first content is shown. While true, a network error switches the page to the
     * error status instead of going to the default error handling.
     */
    private var isReuqestContent = true

    /**
     * Created on first access, which initView triggers when it sets the list adapter. showStatus
     * and showApprovalContent switch its displayed status.
     */
    private val statusWrapper: StatusWrapper<CacheViewHolder> by lazy {
        StatusWrapperProvider(this)()
    }
    /**
     * Mutated in place by the remove callback and upload results, and passed as-is to the
     * presenter on submit.
     */
    val files: ArrayList<FileBean> = ArrayList()
    /**
     * Attachment list for the confirmation dialog. Its icon callback handles only two views: the
     * remark icon opens a description editor, and the remove icon drops the file. Clicks on other
     * views do nothing.
     */
    val accessoryAdapter: StatusWrapper<CacheViewHolder>
            by lazy {
                StatusWrapperFactory.create(UploadFileAdapter(true, false, files),
                    iconFontTextViewClick = { file, view ->
                        if (view.id == R.id.txtRemark) {
                            val title = file.description
                            // The confirm callback acts only when the trimmed text differs from
                            // the current description. With unchanged text, the dialog stays open
                            // and nothing is written.
                            val editDialog = showEditDialog(title) { viewHolder, dialog ->
                                val body = viewHolder.containerView.findViewById<EditText>(R.id.editName)
                                val desc = body.text.toString().trim()
                                if (desc != title) {
                                    file.description = desc
                                    dialog.dismiss()
                                    // The same object is written back at its own index. The
                                    // refresh that follows is what redraws the dialog row with the
                                    // new description. A file no longer in the list is only
                                    // updated on the object.
                                    val index = files.indexOf(file)
                                    if (index >= 0) {
                                        files[index] = file
                                        viewHolderDialog?.let {
                                            val rvFile = it.containerView.findViewById<RecyclerView>(R.id.rlAccessoryFile)
                                            rvFile.adapter?.findSubAdapter<AutoRefreshAdapter<CacheViewHolder, FileBean>>()
                                                ?.refresh(files, null)
                                        }
                                    }
                                }
                            }
                            // The edit dialog layout is shared with the confirmation dialog, so it
                            // is reset here for a description-only edit: title, button labels and
                            // hint are set, and the description and attachment groups are hidden.
                            val view = editDialog.containerView
                            view.findViewById<TextView>(R.id.txtTitle)
                                .setText("修改描述")
                            view.findViewById<TextView>(R.id.txtNegative)
                                .setText("取消")
                            view.findViewById<TextView>(R.id.txtPositive)
                                .setText("确定")
                            view.findViewById<TextView>(R.id.txtPositive)
                                .setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                            view.findViewById<Group>(R.id.groupDesc)
                                .visibility = View.GONE
                            view.findViewById<Group>(R.id.groupRecycleViewAccessory)
                                .visibility = View.GONE
                            view.findViewById<EditText>(R.id.editName).hint = "输入描述"
                            val editName = view.findViewById<EditText>(R.id.editName)
                            // Puts the cursor after the existing description so typing appends to
                            // it.
                            editName.setSelection(editName.length())
                        } else if (view.id == R.id.txtRemove) {
                            // The dialog list is refreshed from a copy without the file before
                            // `files` itself changes. setAccessoryVisible then re-checks the
                            // groups against the new count: for example, going from 9 files to 8
                            // shows the add button again.
                            val child = ArrayList(files).apply {
                                remove(file)
                            }
                            viewHolderDialog?.let {
                                val rvFile = it.containerView.findViewById<RecyclerView>(R.id.rlAccessoryFile)
                                rvFile.adapter?.findSubAdapter<AutoRefreshAdapter<CacheViewHolder, FileBean>>()
                                    ?.refresh(child, null)
                            }
                            files.remove(file)
                            viewHolderDialog?.let {
                                setAccessoryVisible(it)
                            }
                        }
                    }
                )
            }

    /**
     * A null holder is accepted; every lookup is null-safe, so nothing happens in that case.
     */
    fun setAccessoryVisible(viewHolder: CacheViewHolder?) {
        // stamp, contract, invoice and expense approvals carry attachments
        if (type == 4 || type == 5 || type == 6 || type == 8) {
            viewHolder?.containerView?.findViewById<Group>(R.id.groupAllAccessory)
                ?.visibility = View.VISIBLE
            // Add button only below the cap: 8 files shows it, 9 hides it.
            viewHolder?.containerView?.findViewById<Group>(R.id.groupAccessory)
                ?.visibility = if (files.size < fileMaxSize) View.VISIBLE else View.GONE
            // The file list is shown only when at least one attachment exists.
            viewHolder?.containerView?.findViewById<Group>(R.id.groupRecycleViewAccessory)
                ?.visibility = if (files.size > 0) View.VISIBLE else View.GONE
        } else {
            viewHolder?.containerView?.findViewById<Group>(R.id.groupAllAccessory)
                ?.visibility = View.GONE
        }
    }

    /**
     * Keeps the binder from the last connection. Disconnect leaves the field untouched.
     */
    val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            binder = service as OptionsUploadService.OptionsBinder
        }

        override fun onServiceDisconnected(name: ComponentName?) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // BIND_AUTO_CREATE creates the service if it is not running. The matching unbind happens
        // in onDestroy, before super.
        bindService(
            Intent(this, OptionsUploadService::class.java),
            connection,
            Context.BIND_AUTO_CREATE
        )
    }

    override fun onDestroy() {
        unbindService(connection)
        super.onDestroy()
    }

    override fun initView() {
        iftActionLeft.setIcon(0, 14, R.string.icon_close)
        iftActionLeft.singleClick {
            onBackPressed()
        }
        // An unknown type gives an empty name, so the title is just the suffix.
        iftTitle.text = getTypeName() + "详情"

        iftActionRight.visibility = View.GONE
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = statusWrapper
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {})
    }

    override fun onBackPressed() {
        // When this activity is the root of its task, the home page is started before finishing so
        // the task does not end with it.
        if (isTaskRoot) {
            startHomePage(this, true)
        }
        super.onBackPressed()
    }

    /**
     * Used for the page title. getName differs for types 4 and 6 and supplies the verb-like labels
     * for the dialogs and the reject prompt.
     */
    private fun getTypeName(): String = when (type) {
        7 -> "收款"
        8 -> "支出"
        5 -> "合同"
        6 -> "发票"
        4 -> "用章"
        else -> ""
    }

    fun getName(): String = when (type) {
        7 -> "收款"
        8 -> "支出"
        5 -> "合同"
        6 -> "开票"
        4 -> "盖章"
        else -> ""
    }

    /**
     * The auto-number hint exists only for types 4, 5 and 6. Every other type gets an empty hint
     * in both modes.
     */
    fun getHint(isAutoNumber: Boolean): String {
        return if (isAutoNumber) {
            when (type) {
                5 -> "未输入/选择将自动生成"
                4 -> "未输入/选择将自动生成"
                6 -> "未输入/选择将自动生成"
                else -> ""
            }
        } else {
            when (type) {
                5 -> "请输入合同编号"
                4 -> "请输入用章编号"
                6 -> "请输入发票号码"
                else -> ""
            }
        }
    }

    override fun createPresenter(): FinanceApprovalContentContract.Presenter {
        // The manage and finance ids may be null. The type falls back to -1 exactly as the `type`
        // field does.
        return FinanceApprovalContentPresenter(
            this,
            FinanceApprovalContentModule(),
            intent.getStringExtra(EXTRA_MANAGE_ID),
            intent.getIntExtra(EXTRA_FINANCE_TYPE, -1),
            intent.getStringExtra(EXTRA_FINANCE_ID)
        )
    }

    override fun showApprovalContent(approval: FinanceContentBean) {
        // Approve types 6 and 8 also fetch conflict info for the project. The result arrives later
        // through showContractStampConflict.
        if (approval.approvalInfo?.approveType == 6 || approval.approvalInfo?.approveType == 8) {
            presenter.onGetContractStampConflict(approval.projectId)
        }
        // After the first content, network errors go to the base error handling instead of
        // replacing the page.
        isReuqestContent = false
        // The bean must be set before changeDataSet so the adapter redraws from the new data.
        adapter.approvalBean = approval
        adapter.changeDataSet()
        showStamp(approval)
        // Handled status 2 or 3 hides the approve and reject bar. Any other status, including a
        // missing record, shows it.
        bottomView.visibility =
            if (approval.handleRecord?.status == 2 || approval.handleRecord?.status == 3) View.GONE else View.VISIBLE
        txtPass.text = when (type) {
            7 -> "收款"
            8 -> "批准"
            5 -> "确认"
            6 -> "开票"
            4 -> "盖章"
            else -> "通过"
        }
        // -3: normal content status
        statusWrapper.setCurrentStatusIf(-3) { false }
    }

    /**
     * Attaches the conflict data to the current approval and redraws adapter child 3. Any
     * exception thrown along the way is swallowed, leaving the page as it was.
     */
    override fun showContractStampConflict(t: ConflictBean) {
        try {
            adapter.approvalBean.approvalInfo?.conflictBean = t
            adapter.changeChildren(3)
        } catch (e: Exception) {

        }
    }

    private fun showStamp(t: FinanceContentBean) {
        signetView.visibility = View.GONE
        stampView.visibility = View.VISIBLE
        // With the empty default, a handleTime without "T" becomes an empty string. A null record
        // or null time gives the fallback text instead.
        val childTime =
            t.handleRecord?.handleTime?.substringBefore("T", "")?.replace("-", ".") ?: "无"
        // This one keeps the whole string when there is no "T", and is null only when the record
        // or time is null.
        val approvedTime = t.handleRecord?.handleTime?.substringBefore("T")?.replace("-", ".")
        // Status 2 shows an activated stamp. Statuses 3 and 5 show a deactivated stamp. Any other
        // status, or no record, hides the stamp.
        when (t.handleRecord?.status) {
            2 -> {
                txtStatus.text = t.getFinanceState(type)
                // Inside this branch the status is 2, so the range check holds. approvedTime is
                // used, and childTime is used only when handleTime is null.
                txtTime.text =
                    if (t.handleRecord?.status in 2..3) approvedTime
                        ?: childTime else childTime
                stampView.isActivated = true
            }
            3, 5 -> {
                txtStatus.text = t.getFinanceState(type)
                txtTime.text = childTime
                stampView.isActivated = false
            }
            else -> {
                stampView.visibility = View.GONE
            }
        }
        txtTime.postInvalidate()

        // The buttons are re-wired each time content is shown, so they always use the latest
        // category and project ids.
        operationButtom(t.getCategoryId(type), t.projectId)
    }

    /**
     * Pass is delegated to ConfirmButtonClick with the ids. Reject first asks for confirmation in
     * a dialog, and only the positive button runs RejectButtonClick.
     */
    private fun operationButtom(
        categoryId: String?,
        projectId: String?
    ) {
        txtPass.singleClick {
            ConfirmButtonClick(this, categoryId, projectId)(it)
        }
        txtRebut.singleClick {
            val dialog = TitleAndMessageDialog.newInstance(
                "驳回${getName()}",
                "确定要驳回这项${getName()}吗？",
                "是",
                "否"
            )
            dialog.setOnClickListener { _, which ->
                if (which == DialogInterface.BUTTON_POSITIVE) RejectButtonClick(this)(txtRebut)
            }
            dialog.show(supportFragmentManager, null)
        }
    }

    /**
     * A state change reloads the whole approval, which comes back through showApprovalContent and
     * redraws the stamp and buttons.
     */
    override fun showApprovalStateChanged() {
        presenter.onGetApprovalContent()
    }

    override fun responseAutoNumberList(autoNumberList: ArrayList<CaseNumberInfo>) {
        // Only types 5 and 4 pre-fill the current number. Other types, and a null stored number,
        // start empty.
        val defaultName = when (type) {
            5 -> adapter.approvalBean.contractNumber
            4 -> adapter.approvalBean.stampNumber
            else -> ""
        } ?: ""
        val viewHolder =
            showEditDialog(defaultName) { holder, dialog ->
                dialog.dismiss()
                val name = holder.containerView.findViewById<EditText>(R.id.editName).text.toString().trim()
                val remark = holder.containerView.findViewById<EditText>(R.id.editRemark).text.toString().trim()
                val adapter =
                    holder.containerView.findViewById<RecyclerView>(R.id.rvAutoNumber).adapter?.findSubAdapter<ChoiceAutoNumberAdapter>()
                val selected = adapter?.newSelectAutoNumber
                // without a selected number that has an id, the typed name is submitted instead
                val autoNumberId =
                    if (selected != null && !selected.id.isNullOrEmpty()) selected else CaseNumberInfo(null, name)
                // Only contract and stamp approvals submit, both with state 2 plus the remark, the
                // chosen or typed number and the current attachments. Any other type just closes
                // the dialog.
                when (type) {
                    5 -> presenter.onChangeContractApprovalState(
                        2,
                        remark,
                        autoNumberId,
                        files
                    )
                    4 -> presenter.onChangeStampApprovalState(
                        2,
                        remark,
                        autoNumberId,
                        files
                    )
                }
            }
        viewHolder.containerView.findViewById<TextView>(R.id.txtTitle).text =
            "确认" + getName()
        // The name icon is shown only when there are numbers to choose from. The auto-generate
        // hint is set in that case too.
        if (autoNumberList.isNotEmpty()) {
            viewHolder.containerView.findViewById<EditText>(R.id.editName).hint =
                getHint(true)
            viewHolder.containerView.findViewById<IconFontTextView>(R.id.iftName)
                .visibility = View.VISIBLE
        } else
            viewHolder.containerView.findViewById<IconFontTextView>(R.id.iftName)
                .visibility = View.GONE
        viewHolder.containerView.findViewById<LinearLayout>(R.id.llName).visibility =
            View.VISIBLE
        // The number list starts hidden, but it is still filled below so it can be shown later.
        viewHolder.containerView.findViewById<RecyclerView>(R.id.rvAutoNumber).visibility =
            View.GONE
        viewHolder.containerView.findViewById<Space>(R.id.space).visibility = View.VISIBLE
        // Pre-fills the stored number and puts the cursor at its end.
        viewHolder.containerView.findViewById<EditText>(R.id.editName).setText(defaultName)
        viewHolder.containerView.findViewById<EditText>(R.id.editName)
            .setSelection(viewHolder.containerView.findViewById<EditText>(R.id.editName).text.length)

        viewHolder.containerView.findViewById<TextView>(R.id.txtPositive).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.colorAccent
            )
        )
        viewHolder.containerView.findViewById<TextView>(R.id.txtPositive).text = "确认"

        viewHolder.containerView.findViewById<EditText>(R.id.editName)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                }
            })
        viewHolder.containerView.findViewById<RecyclerView>(R.id.rvAutoNumber).adapter?.findSubAdapter<ChoiceAutoNumberAdapter>()
            ?.refresh(autoNumberList, null)
        // Sets the attachment groups from the current file count for this new dialog.
        setAccessoryVisible(viewHolder)

        val accessory = viewHolder.containerView.findViewById<TextView>(R.id.txtFileKey)
        // The picker is asked for the remaining slots. For example, with 3 files it may return up
        // to 6. At the cap the tap does nothing.
        accessory.singleClick {
            if (files.size < fileMaxSize) {
                val selectFilesIntent = UploadActivity.getIntent(
                    this,
                    adapter.approvalBean.projectId,
                    when (files.size) {
                        in 0..8 -> 9 - files.size
                        9 -> 0
                        else -> 0
                    }
                )
                startActivityForResult(
                    selectFilesIntent,
                    REQUEST_UPLOAD
                )
            }
        }

        viewHolder.containerView.findViewById<RecyclerView>(R.id.rlAccessoryFile).also {
            it.layoutManager = LinearLayoutManager(it.context)
            // The same lazy accessoryAdapter is reused across dialogs, so it is refreshed with the
            // current files each time.
            it.adapter = accessoryAdapter
            it.adapter?.findSubAdapter<AutoRefreshAdapter<CacheViewHolder, FileBean>>()
                ?.refresh(files, null)
        }
        // Recorded last so that the attachment callbacks and setAccessoryVisible target this
        // dialog.
        viewHolderDialog = viewHolder
    }

    /**
     * Matches the failed file by list equality and redraws the list. A file that is not in the
     * list is ignored.
     */
    override fun showUploadFailed(it: FileBean) {
        val index = files.indexOf(it)
        if (index >= 0) {

            files[index] = it
            accessoryAdapter.findSubAdapter<AutoRefreshAdapter<CacheViewHolder, FileBean>>()
                .refresh(files, null)
        }
    }

    override fun showError(t: Throwable?) {
        // -5: network error status
        if (t?.isNetWorkError() == true && isReuqestContent)
            showStatus(-5, true)
        else
            super.showError(t)

    }

    /**
     * The force flag is returned as the predicate's result, so a caller passing true makes the
     * status switch apply.
     */
    internal fun showStatus(status: Int, force: Boolean = false) {
        statusWrapper.setCurrentStatusIf(status) { force }
    }

    /**
     * Target file of the last camera request. It is created by takePicture and read back when the
     * capture returns.
     */
    var file1: File? = null
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            // PictureUtils.checkFile may hand back a different file. In that case the original
            // capture is deleted and file1 follows the new one. The upload id is the local path.
            file1?.let {
                val tempFile = PictureUtils.checkFile(this, it)
                val uploadPath = tempFile.path
                val uploadSize = tempFile.length().toString()
                val uploadName = tempFile.name
                val filePojo = FileBean(
                    uploadName = uploadName,
                    uploadSize = uploadSize,
                    uploadPath = tempFile.path,
                    fileSuffix = FileUtils.getSuffix(tempFile),
                    projectId = adapter.approvalBean.projectId,
                    uploadId = uploadPath,
                    someInfo = FileBean.UploadInfo(filePath = tempFile.path)
                )

                presenter.onUploadFile(arrayListOf(filePojo))
                if (tempFile != it) {
                    it.delete()
                    file1 = tempFile
                }
            }
        }

        // Camera returns also pass this check but fall outside the when. Picker results deliver
        // their FileBeans under "files" to the presenter.
        if (resultCode == RESULT_OK && data != null) {
            when (requestCode) {
                REQUEST_UPLOAD -> {
                    val selectFiles = data.getParcelableArrayListExtra<FileBean>("files")
                    presenter.onUploadFile(selectFiles)
                }
            }
        }
    }

    fun takePicture() {
        try {
            // Uses the app's external pictures folder when storage is mounted, otherwise internal
            // files. In both cases the files go in a "temp" subfolder created on demand.
            val fileRoot =
                if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                    File(
                        getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath,
                        "temp"
                    )
                } else {
                    File(filesDir, "temp")
                }
            if (!fileRoot.exists()) {
                fileRoot.mkdir()
            }
            // 以时间戳（精确到秒）格式命名文件
            val format =
                SimpleDateFormat("yyyyMMddHHmmss")
            val calendar = Calendar.getInstance()
            val name =
                "IMG_${format.format(calendar.time)}.jpeg" // 获取当前时间
            // Names have one-second precision, so two captures in the same second share a file.
            // createNewFile leaves an existing file in place.
            file1 = File(fileRoot, name)
            file1?.createNewFile()
            // The camera writes to this content URI instead of returning a thumbnail.
            // onActivityResult then reads the file from file1.
            val photoURI = getUriForFile(
                applicationContext,
                file1!!
            )
            val intent = Intent()
            intent.action = MediaStore.ACTION_IMAGE_CAPTURE
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            startActivityForResult(
                intent,
                REQUEST_CAMERA
            )
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun handleUploadFile1(t: FileBean) {
        binder.start(t)
    }

    /**
     * Called by the presenter for each file to upload. It requires the service binder to be
     * connected.
     */
    override fun handleUploadFile(it: FileBean) {
        handleUploadFile1(it)
    }
}

/**
 * Unwraps nested [AbsAdapterWrapper]s until an adapter of type [T] is reached.
 */
private inline fun <reified T : Any> RecyclerView.Adapter<*>.findSubAdapter(): T {
    var current: RecyclerView.Adapter<*> = this
    // Stops at the first T or at the first adapter that is not a wrapper. If that adapter is not a
    // T, an IllegalStateException is thrown, so callers using ?. on a nullable adapter still throw
    // when no T is found.
    while (current is AbsAdapterWrapper<*> && current !is T) {
        current = current.wrappedAdapter
    }
    return current as? T
        ?: throw IllegalStateException("there are less than 1 ${T::class} instance")
}
