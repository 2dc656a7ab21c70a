/*
 * Lets the user write a comment on a task, mention project members and attach files, then publish
 * it through the presenter. initView wires the buttons and the text watcher, and binds
 * OptionsUploadService, whose binder must be set before the adapter is first used. Picked file
 * paths go to presenter.onUploadOptions, which calls back handleUploadFile to start each upload on
 * the binder. checkUploadPrepared runs after each text change and each upload failure, and enables
 * the publish button only when there is content and the attachments allow it. When publishing
 * succeeds the activity returns RESULT_OK and finishes, and when it fails the button is enabled
 * again.
 */
package com.sysator.cicada.task.comment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.SimpleItemAnimator
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.member.Params
import com.sysator.cicada.member.list.ProjectMemberActivity
import com.sysator.cicada.singleClick
import com.sysator.cicada.task.file.PictureActivity
import com.sysator.cicada.task.upload.OptionsUploadService
import com.sysator.cicada.utils.PermissionHelper
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.TitleAndMessageDialog
import kotlinx.android.synthetic.main.activity_comment_publish.*

/**
 * @desc 添加评论
 */
class CommentPublishActivity : PresenterActivity<CommentPublishContract.Presenter>(), CommentPublishContract.View {

    /**
     *  [CommentPublishActivity]处于运行状态
     *  [OptionsUploadService]必须存在binder实例
     */
    internal lateinit var binder: OptionsUploadService.OptionsBinder
    // The adapter is built from binder on first access. Touching it before the service connection
    // sets the lateinit binder throws UninitializedPropertyAccessException.
    internal val adapter by lazy { CommentOptionsAdapter(binder) }

    // Read lazily from the extra set by open(). It is null if the starting intent lacks it.
    private val projectId by lazy { intent.getStringExtra(EXTRA_PROJECT_ID) }

    /** 标识@动作是否是由键盘@产生  */
    private var byCharAt: Boolean = false
    /** 手势检测  */
    private val gestureDetectorHolder: GestureDetectorHolder by lazy { GestureDetectorHolder(this) }
    /** 绑定[OptionsUploadService] */
    private val connection = CommentPublishConnection(this)

    override fun createPresenter(): CommentPublishContract.Presenter {
        // Task id and project id both come from the extras that open() puts on the intent.
        return CommentPublishPresenter(this, CommentPublishModule(), intent.getStringExtra(EXTRA_TASK_ID), projectId)
    }

    override fun initView() {
        // 左侧关闭按钮
        iftActionLeft.apply {
            setIcon(0, 14, R.string.icon_close)
            singleClick { onBackPressed() }
        }
        // 标题
        iftTitle.apply { text = "写评论" }
        // 右侧发布按钮
        iftActionRight.apply {
            setIcon(0, 18, R.string.icon_ensure)
            setTextColor(ContextCompat.getColorStateList(this@CommentPublishActivity, R.color.common_accent_enable_button_textcolor))
            singleClick(SendClickListener(this, this@CommentPublishActivity))
            // The button starts disabled and only checkUploadPrepared or a failed publish enables
            // it.
            isEnabled = false
        }
        // @用户按钮
        iftAt.apply {
            setIcon(0, 14, R.string.icon_at); singleClick { at(false) }
        }
        // 上传文件按钮
        iftUploadFile.apply {
            setIcon(0, 14, R.string.icon_link_options); singleClick { uploadOptions() }
        }

        /*
         * 初始化RecyclerView
         */
        recyclerView.apply {
            layoutManager = CommentLayoutManager(this@CommentPublishActivity, this@CommentPublishActivity)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            addItemDecoration(CommentItemDecoration())
        }
        /*
         * 监听输入框
         */
        editComment.apply {
            // 监听content输入变化
            addTextChangedListener(object : TextWatcherAdapter() {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) { // 监听键盘@
                    // count == 1 means exactly one character was inserted, so typing '@' opens the
                    // member picker with byCharAt true, while pasting longer text that contains
                    // '@' does not.
                    if (count == 1 && !TextUtils.isEmpty(s) && s[start] == '@') { at(true) }
                }

                override fun afterTextChanged(s: Editable) {
                    // 检查文件数量
                    checkUploadPrepared()
                }
            })
            // 输入框点击
            singleClick(CommentEditClick)
        }

        // 绑定评论上传文件服务
        bindService(Intent(this, OptionsUploadService::class.java), connection, BIND_AUTO_CREATE)
    }

    /**
     * 检查所有文件上传是否完毕
     */
    internal fun checkUploadPrepared() {
        // Guards against text changes that arrive before the service connects, since touching
        // adapter then would throw. Text with no files enables publishing. Otherwise every file
        // must have finished uploading.
        if (::binder.isInitialized) {
            // 确保输入框中不能全是空格，或者空字符串
            val filterBlankContent = editComment.text.toString().isNotBlank()
            // 检查文件是否都完成上传
            val allCompleted = if (!filterBlankContent || adapter.itemCount != 0) adapter.itemCount != 0 && adapter.all { it.uploadInfo.state >= OptionsUploadService.STATUS_ERROR }
            else true
            // 设置发布按钮的可用性
            iftActionRight.isEnabled = allCompleted
        } else {
            // binder未初始化时直接将发布按钮无效化
            iftActionRight.isEnabled = false
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Short-circuit evaluation means super only receives the event when the holder returns
        // true, and otherwise the event is reported as unhandled.
        return gestureDetectorHolder.dispatchMotionEvent(
                ev, iftActionRight, iftActionLeft, iftAt) && super.dispatchTouchEvent(ev)
    }

    /**
     * @desc 上传评论附件
     */
    private fun uploadOptions() {
        PermissionHelper.request(this, object : PermissionHelper.PermissionCallback {
            override fun onSuccess() {
                // The picker opens only after read permission is granted. Its result returns under
                // REQUEST_CODE_FILE with a "pictures" list.
                startActivityWithTransition(PictureActivity.open(this@CommentPublishActivity, "上传"), REQUEST_CODE_FILE)
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    // @添加
    private fun at(byCharAt: Boolean) {
        this.byCharAt = byCharAt
        // The chosen members come back in onActivityResult under REQUEST_CODE_AT as the "users"
        // extra.
        startActivityWithTransition(ProjectMemberActivity.open(this, Params(projectId, "", "添加", 4, false, ArrayList(), false, true)),
                REQUEST_CODE_AT)
    }

    // 评论发布按钮是否可以点击
    private fun setTxtActionClickable(clickable: Boolean) {
        iftActionRight.isEnabled = clickable
    }

    internal fun onPublishButtonClicked() {
        try {
            // Mention ids are split on "&" and trailing empty pieces dropped. Only 19-digit ids or
            // "-1" are kept, so "1234567890123456789&-1&" gives two entries. Only uploaded files
            // are sent, even though a failed upload already enables the button. Any exception is
            // shown as a toast instead of publishing.
            presenter.onPublishComment(editComment.text,
                    editComment.formatCharSequence?.split("&")?.dropLastWhile { it.isEmpty() }
                            ?.filterTo(ArrayList()) { s -> s.matches("[0-9]{19}".toRegex()) || s == "-1" },
                    ArrayList(adapter.filter { it.uploadInfo.state == OptionsUploadService.STATUS_SUCCESS }.map { it.fileId })
            )
        } catch (e: Exception) {
            ToastUtils.showToast("评论异常，请重新输入评论")
        }
    }

    private fun showAt(users: ArrayList<MemberBean>) {
        if (byCharAt) { // @是键盘插入的，这里需要恢复键盘输入至编辑状态，即删除刚插入的@
            // This removes the character just before the cursor, which is the typed '@' as long as
            // the cursor has not moved since.
            editComment.text?.delete(editComment.selectionStart - 1, editComment.selectionStart)
            byCharAt = false
        }
        for (m in users) {
            val s = m.charSequence()

            // The text is capped at 500 characters. With 490 characters and an 8-character
            // mention, 498 fits and the mention is inserted. With 495 characters, 503 does not
            // fit, so the mention is appended as plain text, the whole field is rebuilt as a
            // String and the remaining users are skipped.
            if (editComment.editableText.length + s.length <= 500) {
                // 可以继续输入
                editComment.insert(m)
            } else {
                // 文本长度受限
                editComment.setText(String.format("%s%s", editComment.text.toString(), m.charSequence()))
                break
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled pickers and results without data are ignored.
        if (resultCode == Activity.RESULT_OK && null != data) {
            when (requestCode) {
                REQUEST_CODE_AT -> { // 选择@用户返回
                    val users: ArrayList<MemberBean> = data.getParcelableArrayListExtra("users")

                    showAt(users)
                }
                REQUEST_CODE_FILE -> { // 添加附件
                    val paths = data.getStringArrayListExtra("pictures")

                    if (paths != null && paths.isNotEmpty()) {
                        // 避免意外情况下重复选取文件
                        iftActionRight.isEnabled = false

                        // 处理文件
                        presenter.onUploadOptions(paths)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Unbinding pairs with the bindService call in initView, so the service connection is
        // released when the activity goes away.
        unbindService(connection)
    }

    /**
     * {call by presenter}
     * 发布评论是否成功
     */
    override fun showPublishComplete(complete: Boolean) {
        // The empty result intent only signals success to the caller.
        if (complete) {
            // 顺利完成评论发布
            setResult(Activity.RESULT_OK, Intent())

            finishAfterTransition()
        } else {
            // On failure the button is enabled again so the user can retry with the same text and
            // files.
            setTxtActionClickable(true)
        }
    }

    /**
     * {call by presenter}
     * 处理已选的文件
     */
    override fun handleUploadFile(fileBean: FileBean) { // 上传附件
        // This requires the binder, so it must only run after the service has connected.
        binder.start(fileBean)
    }

    /**
     * {call by presenter}
     * 显示上传失败
     */
    override fun showUploadFailed(fileBean: FileBean) {
        // The stored entry is replaced by the failed version so that its new upload state is
        // shown. If indexOf returns -1, nothing changes, but the publish check still runs.
        adapter.indexOf(fileBean).let {
            if (it >= 0) {
                adapter[it] = fileBean
            }
        }

        checkUploadPrepared()
    }

    /**
     * 点击返回键
     */
    override fun onBackPressed() {
        // When the RecyclerView has no adapter, itemCount evaluates to null, which is not 0, so
        // the discard dialog is shown even if the text is empty.
        if (editComment.editableText.isEmpty()
                && recyclerView.adapter?.itemCount == 0) {
            super.onBackPressed()
        } else {
            TitleAndMessageDialog.newInstance("放弃评论", "放弃评论后，填写的评论数据将不会保存",
                    "放弃", "取消").setOnClickListener { _, which ->
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // This calls the Activity's own back handling directly, so the confirmation
                    // check above is not repeated.
                    super.onBackPressed()
                }
            }.show(supportFragmentManager, null)
        }
    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_comment_publish
    }

    companion object {
        /**
         * Both extra keys are written by open() and read by projectId and createPresenter.
         */
        private const val EXTRA_PROJECT_ID: String = "project_id"
        private const val EXTRA_TASK_ID: String = "task_id"

        /** @desc @好友 */
        private const val REQUEST_CODE_AT = 0x01
        /** @desc 上传附件 */
        private const val REQUEST_CODE_FILE = 0x02

        /**
         * Callers start this activity for a result with this intent and receive RESULT_OK after a
         * comment is published.
         */
        fun open(context: Context, projectId: String, taskId: String): Intent {
            return Intent(context, CommentPublishActivity::class.java)
                    .putExtra(EXTRA_PROJECT_ID, projectId)
                    .putExtra(EXTRA_TASK_ID, taskId)
        }
    }

}
