/*
 * Screen for writing a new log or editing an existing one, built on the presenter above. The two
 * companion builders fill different extras, and createPresenter turns them into the id and date
 * the presenter holds for its life. Both the right action and the keyboard's done key apply the
 * same empty-content check before calling onCommit. The view then waits for showEditSuccess, which
 * sets RESULT_OK and closes the screen. Back presses, including the left close icon, go through a
 * confirmation dialog first.
 */
package com.sysator.cicada.tools.log.edit

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.Editable
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.closeInputMethodAndClearFocus
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.TitleAndMessageDialog

import kotlinx.android.synthetic.main.activity_edit_log.*

import org.joda.time.DateTime

class EditLogActivity : PresenterActivity<EditContract.Presenter>(), EditContract.View {
    companion object {
        private const val CONTENT = "content"
        private const val IS_SUMMARIES = "isSummaries"
        private const val DATE = "date"
        private const val ID = "id"

        /**
         * Add mode carries only a date, so no id reaches the presenter and the module adds a new
         * entry.
         */
        fun openAdd(context: Context, date: String): Intent {
            return Intent(context, EditLogActivity::class.java).apply {
                putExtra(DATE, date)
            }
        }

        /**
         * Edit mode carries no date, so createPresenter falls back to today, but the module does
         * not send a date when editing.
         */
        fun openEdit(context: Context, id: String, content: String, merge: Boolean): Intent {
            return Intent(context, EditLogActivity::class.java).apply {
                putExtra(ID, id)
                putExtra(CONTENT, content)
                putExtra(IS_SUMMARIES, merge)
            }
        }
    }

    /**
     * Created on first touch, after the activity exists, because it is built with this activity.
     */
    private val gestureDetectorHolder by lazy {
        GestureDetectorHolder(this)
    }

    override fun initView() {

        iftActionLeft.apply {
            setIcon(0, 14, R.string.icon_close)
            singleClick {
                onBackPressed()
            }
        }

        iftTitle.visibility = View.GONE

        iftActionRight.apply {
            setTextColor(ContextCompat.getColor(this@EditLogActivity, R.color.colorAccent))
            setIcon(0, 18, R.string.icon_ensure)
            singleClick {
                val content = editContent.text.toString()
                // Blank text is refused only when merging is off; with the switch checked, even an
                // empty log is committed.
                if (!switchMergeLog.isChecked) {
                    if (content.trim().isEmpty()) {
                        ToastUtils.showToast("请填写日志", false)
                        return@singleClick
                    }
                }
                presenter.onCommit(content, switchMergeLog.isChecked)
            }
        }

        // Defaults to true when the extra is absent, as in add mode, so new logs start with
        // merging on.
        switchMergeLog.isChecked = intent.getBooleanExtra(IS_SUMMARIES, true)

        editContent.apply {
            hint = "请输入日志"
            singleClick {
                openInputMethod(it)
            }
            addTextChangedListener(object : TextWatcherAdapter() {
                override fun afterTextChanged(s: Editable) {
                    // Shows how many characters remain from 5000, for example 4880 after 120
                    // characters are typed.
                    txtCounter.text = "还可以输入${5000 - s.length}字"
                }
            })
            setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(view: TextView?, i: Int, event: KeyEvent?): Boolean {
                    if (i == EditorInfo.IME_ACTION_DONE) {
                        val content = editContent.text.toString()
                        if (!switchMergeLog.isChecked) {
                            if (content.trim().isEmpty()) {
                                ToastUtils.showToast("请填写日志", false)
                                // Returning false on blank input leaves the key to the default
                                // editor handling.
                                return false
                            }
                        }
                        presenter.onCommit(content, switchMergeLog.isChecked)
                        closeInputMethodAndClearFocus(editContent)
                        return true
                    }
                    return false
                }
            })
            // In add mode no content extra exists, and setSelection then puts the cursor at the
            // end of whatever text was set.
            setText(intent.getStringExtra(CONTENT))
            setSelection(text.length)
        }
    }

    override fun createPresenter(): EditContract.Presenter {
        val module = EditModule()
        val id = intent.getStringExtra(ID)
        // The fallback is today's date in yyyy-MM-dd form, such as 2000-01-31 for the last day of
        // January 2000.
        val date = intent.getStringExtra(DATE) ?: DateTime.now().toString("yyyy-MM-dd")
        return EditPresenter(this, module, id, date)
    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_edit_log
    }

    override fun showEditSuccess() {
        // Tells the caller that opened this screen for a result that the log was saved.
        setResult(Activity.RESULT_OK)
        finishAfterTransition()
    }

    override fun onResume() {
        super.onResume()
        // The keyboard is opened 200 ms after each resume rather than at once.
        editContent.postDelayed({
            openInputMethod(editContent)
        }, 200)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The set is rebuilt on every event so the switch stays excluded from the gesture
        // handling.
        gestureDetectorHolder.excludeViews = hashSetOf<View?>(switchMergeLog)
        // Because of the short-circuit, the normal touch dispatch runs only when the holder
        // returns true; otherwise the event stops here and false is returned.
        return gestureDetectorHolder.dispatchMotionEvent(ev, iftActionLeft, iftActionRight) && super.dispatchTouchEvent(ev)
    }

    override fun onBackPressed() {
        TitleAndMessageDialog.newInstance("放弃日志", "放弃日志后，编辑的日志数据将不会保存", "放弃", "取消")
                .setOnClickListener(object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface?, i: Int) {
                        when (i) {
                            // Only the positive button leaves the screen; any other button just
                            // closes the dialog and keeps the text being edited.
                            DialogInterface.BUTTON_POSITIVE -> super@EditLogActivity.onBackPressed()
                        }
                    }
                })
                .show(supportFragmentManager, "EditLogActivity")
    }
}
