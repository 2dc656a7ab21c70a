/*
 * Edits a name. open() builds the launch intent with the old name. The screen prefills the field,
 * and both the confirm icon and the keyboard's Done action call onDone. onDone trims whitespace
 * and control characters, rejects names shorter than two characters with a toast, and otherwise
 * returns the name as "newName" with RESULT_OK. The keyboard is shown shortly after each resume
 * and hidden on every back path.
 */
package com.sysator.cicada.personal.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.core.content.ContextCompat

import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.iconfont.IconFontTextView

class UpdateNameActivity : BaseActivity() {

    override fun getContentViewLayoutId(): Int = R.layout.activity_update_name

    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 14, getString(R.string.icon_close))
            setOnClickListener { onBackPressed() }
        }

        findViewById<IconFontTextView>(R.id.iftActionRight).apply {
            setIcon(0, 18, getString(R.string.icon_ensure))
            setTextColor(ContextCompat.getColor(this@UpdateNameActivity, R.color.colorAccent))
            setOnClickListener { onDone() }
        }

        findViewById<EditText>(R.id.editUpdateName).apply {
            val oldName = intent.getStringExtra(EXTRA_OLD_NAME)
            setText(oldName)
            // Places the cursor after the prefilled name.
            setSelection(text.length)

            // Only Done is consumed. Other actions return false, so their default handling still
            // runs.
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onDone()
                    return@setOnEditorActionListener true
                }
                return@setOnEditorActionListener false
            }
        }
    }

    private fun onDone() {
        val name = findViewById<EditText>(R.id.editUpdateName).text.toString()

        // Trims by hand: start moves forward past characters with codes at or below space, then
        // end moves back. "  Li Ming " gives start 2 and end 8, so realName is "Li Ming".
        var start = 0
        var end = name.length - 1
        var shouldStart = false

        while (start <= end) {
            val char = if (!shouldStart) name[start] else name[end]
            val checkEmpty = char.toInt() <= ' '.toInt()

            if (!shouldStart) {
                if (!checkEmpty) {
                    shouldStart = true
                } else {
                    start++
                }
            } else {
                if (!checkEmpty) {
                    break
                } else {
                    end--
                }
            }
        }

        // Input that is empty or all whitespace leaves start one past end, giving an empty string.
        val realName = name.subSequence(start, end + 1).toString()
        // A name shorter than two characters keeps the screen open.
        if (realName.length < 2) {
            ToastUtils.showToast("请输入正确的姓名", false)
            return
        }

        // The result is set before onBackPressed finishes the activity, so it is delivered to the
        // caller.
        setResult(Activity.RESULT_OK, Intent().putExtra("newName", realName))
        onBackPressed()
    }

    /**
     * Hides the keyboard on every exit, including after onDone.
     */
    override fun onBackPressed() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.editUpdateName).windowToken, 0)
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        // Runs 500 ms after each resume and forces the keyboard open for the name field.
        findViewById<EditText>(R.id.editUpdateName).postDelayed({
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(findViewById(R.id.editUpdateName), InputMethodManager.SHOW_FORCED)
        }, 500)

    }

    companion object {

        private const val EXTRA_OLD_NAME = "old_name"

        /**
         * Only builds the intent. The "newName" result reaches the caller only if it starts the
         * activity for a result.
         */
        fun open(context: Context, oldName: String): Intent {
            return Intent(context, UpdateNameActivity::class.java).putExtra(EXTRA_OLD_NAME, oldName)
        }
    }
}
