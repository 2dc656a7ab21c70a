/*
 * Lets the user write a comment on, or a reply to, a customer record, then returns the server's
 * new record to the caller. newInstance packs the type, pid, name, record id and list position
 * into the intent, and these are read lazily. initView keeps the trimmed text in customerMessage
 * and sends it through the presenter on confirm. When the presenter answers, the record and the
 * original position are set as an OK result and the screen closes.
 */
package com.sysator.cicada.tools.customer.comment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.cooperate.activity.createfinance.addDisableEmojiFilter
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.customer.CustomerMessage
import com.sysator.cicada.tools.customer.RecordInfo
import com.sysator.cicada.view.iconfont.IconFontTextView

/**
 * usage: 客户评价
 */
class CommentOrReplyActivity : PresenterActivity<CommentOrReplyContract.Presenter>(), CommentOrReplyContract.View {

    companion object {

        private const val KEY_TYPE = "type"
        private const val KEY_PID = "pid"
        private const val KEY_PNAME = "p_name"
        private const val KEY_RECORD_ID = "record_id"
        private const val KEY_RECORD_POSITION = "record_position"

        /**
         * Public result keys: the caller reads the new record and its list position from the
         * returned intent under these names.
         */
        const val KEY_CALL_RECORD_INFO = "call_record_info"
        const val KEY_CALL_POSITION = "call_record_position"

        const val TYPE_COMMENT = 1
        const val TYPE_REPLY = 2

        fun newInstance(
                context: Context, pid: String, recordId: String, pName: String, type: Int, position: Int): Intent {
            return Intent(context, CommentOrReplyActivity::class.java)
                    .putExtra(KEY_TYPE, type).putExtra(KEY_PID, pid)
                    .putExtra(KEY_PNAME, pName).putExtra(KEY_RECORD_ID, recordId)
                    .putExtra(KEY_RECORD_POSITION, position)

        }
    }

    private val pid by lazy { intent.getStringExtra(KEY_PID) }
    private val pName by lazy { intent.getStringExtra(KEY_PNAME) }
    private val recordId by lazy { intent.getStringExtra(KEY_RECORD_ID) }
    /**
     * The content is not set here. It is filled in from the input on focus loss and on confirm.
     */
    private val customerMessage by lazy { CustomerMessage(recordId = recordId, pid = pid) }
    /**
     * Defaults to 0 when no position extra was passed, and it is only echoed back in the result.
     */
    private val position by lazy { intent.getIntExtra(KEY_RECORD_POSITION, 0) }
    private val gestureDetectorHolder by lazy { GestureDetectorHolder(this) }

    override fun createPresenter() = CommentOrReplyPresenter(this, CommentOrReplyModule())

    override fun getContentViewLayoutId() = R.layout.activity_comment_or_reply

    override fun initView() {
        // A missing type counts as a comment, and any value other than TYPE_COMMENT gets the reply
        // title and hint.
        val type = intent.getIntExtra(KEY_TYPE, TYPE_COMMENT)
        findViewById<IconFontTextView>(R.id.iftTitle)
                .text = if (type == TYPE_COMMENT) "评论" else "回复"
        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 14, R.string.icon_close)
        }.singleClick { onBackPressed() }
        findViewById<EditText>(R.id.editInput).apply {
            hint = if (type == TYPE_COMMENT) "请输入评论" else "回复${pName}："
            addDisableEmojiFilter()
            addTextChangedListener(object : TextWatcherAdapter() {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    val content = s.toString()
                    // The button is activated whenever the raw text is non-empty, so spaces alone
                    // activate it even though the stored content is trimmed.
                    this@CommentOrReplyActivity.findViewById<Button>(R.id.btnConfirm).isActivated = content.isNotEmpty()
                }
            })
            onFocusChangeListener = object : View.OnFocusChangeListener {
                override fun onFocusChange(view: View?, hasFocus: Boolean) {
                    if (!hasFocus) {
                        // The stored text is trimmed. It is refreshed on focus loss and on confirm,
                        // not on each keystroke.
                        customerMessage.content = (view as EditText).text.toString().trim()
                    }
                }
            }
        }.singleClick { findViewById<EditText>(R.id.editInput).openInputMethod() }
        findViewById<Button>(R.id.btnConfirm).apply {
            // Starts inactive because the input is empty when the screen opens.
            isActivated = false
        }.singleClick {
            // Read again here because focus may not have left the field before the click, so the
            // stored content could be stale.
            customerMessage.content = findViewById<EditText>(R.id.editInput).text.toString().trim()
            presenter.addCommentOrReply(customerMessage)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // When the holder's dispatch returns false, the event is not passed on and false is
        // reported, so views in the window never see it.
        if (!gestureDetectorHolder.dispatchMotionEvent(ev,
                        findViewById<IconFontTextView>(R.id.iftActionLeft))) {
            return false
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun responseAddCommentOrReply(recordInfo: RecordInfo) {
        //finish with the new record as result
        val result = Intent()
        // The position received through the intent goes back, so the caller can match the result
        // to its list entry.
        result.putExtra(KEY_CALL_POSITION, position)
        result.putExtra(KEY_CALL_RECORD_INFO, recordInfo)
        // Set before onBackPressed so the result is in place when the activity finishes.
        setResult(Activity.RESULT_OK, result)
        onBackPressed()
    }
}
