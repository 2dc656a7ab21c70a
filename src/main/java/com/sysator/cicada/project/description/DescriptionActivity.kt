/*
 * Lets the user edit one block of description text and hands the outcome back to the caller as an
 * activity result. The screen is started by one of the two open builders. With plain text, the
 * trimmed text comes back under KEY_CONTENT. With a ProjectDetailBean, the presenter updates the
 * project through the module and the updated bean comes back under "response_project". initView
 * sets up the toolbar actions, the length cap and the live counter, and showDescription fills in
 * the starting text. Each show*Result method sets the result and closes the screen through
 * onBackPressed, which hides the keyboard first.
 */
package com.sysator.cicada.project.description

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.view.MotionEvent
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.ProjectDetailBean
import com.sysator.cicada.closeInputMethodAndClearFocus
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.iconfont.IconFontTextView
import java.util.Locale

/**
 * update description
 */

class DescriptionActivity : PresenterActivity<DescriptionContract.Presenter>(), DescriptionContract.View {

    /**
     * Falls back to 2000 when the extra is absent. It is lazy so the intent is read on first use
     * in initView.
     */
    private val limitNumber by lazy { intent.getIntExtra(KEY_LIMIT_NUMBER, 2000) }

    override fun initView() {

        with(findViewById<IconFontTextView>(R.id.iftActionLeft)) {
            setIcon(0, 14, getString(R.string.icon_close))
            singleClick {
                onBackPressed()
            }
        }

        with(findViewById<IconFontTextView>(R.id.iftTitle)) {
            text = intent?.getStringExtra(KEY_TITLE)
        }

        with(findViewById<IconFontTextView>(R.id.iftActionRight)) {
            setIcon(0, 18, getString(R.string.icon_ensure))
            setTextColor(ContextCompat.getColor(this@DescriptionActivity, R.color.colorAccent))
            singleClick {
                // The trim predicate strips leading and trailing spaces and control characters, so
                // "  abc\n" is submitted as "abc".
                val description = this@DescriptionActivity.findViewById<EditText>(R.id.editDescription).text.toString().trim { it <= ' ' }
                presenter.onSubmit(description)
            }
        }

        with(findViewById<EditText>(R.id.editDescription)) {
            hint = intent?.getStringExtra(KEY_HINT)
            setSelection(text.length)
            // Assigning filters replaces any filters set in the layout. LengthFilter caps the text
            // at limitNumber characters.
            filters = arrayOf(InputFilter.LengthFilter(limitNumber))
            addTextChangedListener(object : TextWatcherAdapter() {
                override fun afterTextChanged(s: Editable) {
                    val length = s.length
                    this@DescriptionActivity.findViewById<TextView>(R.id.txtCounter).run {
                        // Picks the error color only when the length exceeds limitNumber, and the
                        // light gray color otherwise.
                        setTextColor(ContextCompat.getColor(this@DescriptionActivity, if (length > limitNumber) R.color.colorError else R.color.colorLightGray))
                        // For example, 15 characters with a limit of 2000 shows "15/2000".
                        text = String.format("%d/$limitNumber", length)
                    }
                }
            })
            singleClick {
                openInputMethod(this)
            }
        }

        with(findViewById<TextView>(R.id.txtCounter)) {
            // Sets the counter once at start-up, because the watcher only fires on later changes
            // such as the setText in showDescription.
            text = String.format(Locale.CHINESE, "%d/$limitNumber", this@DescriptionActivity.findViewById<EditText>(R.id.editDescription).text.length)
        }
    }

    /**
     * The bean under "projectInfo" is null when the text builder was used. A missing KEY_CONTENT
     * becomes an empty string.
     */
    override fun createPresenter() = DescriptionPresenter(this, DescriptionModule(), intent.getParcelableExtra("projectInfo"), intent.getStringExtra(KEY_CONTENT) ?: "")

    override fun showDescription(description: String) {
        findViewById<EditText>(R.id.editDescription).setText(description)
    }

    override fun showCreateResult(description: String) {
        // Text mode hands back only the string, with no network call.
        setResult(Activity.RESULT_OK, Intent().putExtra(KEY_CONTENT, description))
        onBackPressed()
    }

    override fun showEditResult(projectInfo: ProjectDetailBean) {
        // Project mode hands back the bean after the update call has emitted.
        setResult(Activity.RESULT_OK, Intent().putExtra("response_project", projectInfo))
        onBackPressed()
    }

    private val gestureDetectorHolder by lazy { GestureDetectorHolder(this) }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Because && short-circuits, super.dispatchTouchEvent runs only when the holder returns
        // true, so a false result keeps the event from the views.
        return gestureDetectorHolder.dispatchMotionEvent(ev, findViewById(R.id.iftActionLeft), findViewById(R.id.iftActionRight)) && super.dispatchTouchEvent(ev)
    }

    override fun onBackPressed() {
        // Closes the keyboard and clears focus from the field before the activity finishes.
        closeInputMethodAndClearFocus(findViewById(R.id.editDescription))
        super.onBackPressed()
    }

    override fun getContentViewLayoutId() = R.layout.activity_project_description_update

    companion object {
        private const val KEY_LIMIT_NUMBER = "limit_number"
        const val KEY_CONTENT = "description"
        private const val KEY_TITLE = "title"
        private const val KEY_HINT = "hint"

        /**
         * Builder for text mode: the starting text goes under KEY_CONTENT, and the title, hint and
         * limit are optional.
         */
        fun open(context: Context, description: String, title: String = "编辑描述", hint: String = "请添加项目描述", limitNumber: Int = 2000): Intent {
            return Intent(context, DescriptionActivity::class.java)
                    .putExtra(KEY_CONTENT, description)
                    .putExtra(KEY_TITLE, title)
                    .putExtra(KEY_HINT, hint)
                    .putExtra(KEY_LIMIT_NUMBER, limitNumber)
        }

        /**
         * Builder for project mode: it sets no KEY_CONTENT, so the presenter takes the starting
         * text from the bean, and the limit is fixed at 2000.
         */
        fun open(context: Context, projectInfo: ProjectDetailBean, title: String = "编辑描述", hint: String = "请添加项目描述"): Intent {
            return Intent(context, DescriptionActivity::class.java)
                    .putExtra("projectInfo", projectInfo)
                    .putExtra(KEY_TITLE, title)
                    .putExtra(KEY_HINT, hint)
                    .putExtra(KEY_LIMIT_NUMBER, 2000)
        }
    }
}
