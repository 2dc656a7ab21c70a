/*
 * Lets the user edit a task description and returns the trimmed text to the caller as an activity
 * result. The caller gets a launch intent from open, which stores the current text under the
 * "description" extra. initView loads that text into the editor, and the confirm button sends the
 * edited text back under the same key with RESULT_OK. A counter shows the length against 10000.
 * Both toolbar buttons leave through onBackPressed, so the keyboard is always closed first.
 */
package com.sysator.cicada.task

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.view.MotionEvent
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.closeInputMethodAndClearFocus
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.iconfont.IconFontTextView
import java.util.Locale

class TaskDescriptionActivity : BaseActivity() {

    /**
     * Lazy, so the holder is built on the first touch dispatch, once the activity exists.
     */
    private val gestureDetectorHolder by lazy { GestureDetectorHolder(this) }

    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 14, getString(R.string.icon_close))
            singleClick { onBackPressed() }
        }
        findViewById<IconFontTextView>(R.id.iftTitle).apply {
            text = "编辑描述"
        }
        findViewById<IconFontTextView>(R.id.iftActionRight).apply {
            setIcon(0, 18, getString(R.string.icon_ensure))
            setTextColor(ContextCompat.getColor(this@TaskDescriptionActivity, R.color.colorAccent))
            singleClick {
                // The trim predicate removes every leading and trailing character at or below a
                // space, including newlines and tabs, so "  hi\n" is returned as "hi".
                this@TaskDescriptionActivity.findViewById<EditText>(R.id.editDescription).text.toString().trim { it <= ' ' }.apply {
                    setResult(Activity.RESULT_OK, Intent().putExtra("description", this)) //返回更新后的内容
                    onBackPressed() //执行返回后会调用closeInputMethodAndClearFocus，所以无需再清空焦点
                }
            }
        }
        findViewById<EditText>(R.id.editDescription).apply {
            setText(intent.getStringExtra("description"))
            // Puts the cursor after the loaded text, so typing appends to it.
            setSelection(text.length)
            addTextChangedListener(object : TextWatcherAdapter() {
                override fun afterTextChanged(s: Editable) {
                    val length = s.length
                    // The counter turns to the error colour at 10000 characters or more: 9999
                    // stays gray, 10000 turns red.
                    this@TaskDescriptionActivity.findViewById<TextView>(R.id.txtCounter).setTextColor(
                        ContextCompat.getColor(
                            this@TaskDescriptionActivity,
                            if (length >= 10000) R.color.colorError else R.color.colorLightGray
                        )
                    )
                    this@TaskDescriptionActivity.findViewById<TextView>(R.id.txtCounter).text = String.format("%d/10000", length)
                }
            })
            singleClick { openInputMethod() }
        }
        // Sets the starting count here because setText ran before the watcher was attached, so the
        // watcher never saw the loaded text.
        findViewById<TextView>(R.id.txtCounter).apply {
            text = String.format(Locale.CHINESE, "%d/10000", this@TaskDescriptionActivity.findViewById<EditText>(R.id.editDescription).text.length)
        }
    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_task_description_update
    }

    /**
     * Because of the short-circuit &&, super only receives the event when the holder returns true;
     * otherwise the views never get the touch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return gestureDetectorHolder.dispatchMotionEvent(
            ev, findViewById<IconFontTextView>(R.id.iftActionLeft), findViewById<IconFontTextView>(R.id.iftActionRight)
        ) && super.dispatchTouchEvent(ev)
    }

    override fun onBackPressed() {
        findViewById<EditText>(R.id.editDescription).closeInputMethodAndClearFocus()
        super.onBackPressed()
    }

    companion object {
        /**
         * Only builds the intent. The caller must start it for a result to receive the edited
         * description.
         */
        fun open(context: Context, description:String): Intent {
            return Intent(context, TaskDescriptionActivity::class.java).putExtra("description", description)
        }
    }
}
