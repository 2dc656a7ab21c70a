/*
 * Lets the user write a comment on one entry, whose id arrives as an intent extra and is handed to
 * CommentPresenter when it is created. Text can be sent with the keyboard's Done action or the
 * commit button; both trim it, and both refuse to send empty text. The presenter reports back
 * through showComment, and on success the screen sets RESULT_OK and closes. A counter shows how
 * many of 1000 characters are left, the keyboard opens shortly after each resume, and touches pass
 * through a gesture holder before the normal dispatch.
 */
package com.sysator.cicada.tools.log.comment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.ShadowDrawableHelper
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.closeInputMethodAndClearFocus
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.iconfont.IconFontTextView

class CommentActivity : PresenterActivity<CommentContract.Presenter>(), CommentContract.View {
    companion object {
        private val ID = "id"
        /**
         * Only builds the Intent; the caller must start it, and must start it for a result to
         * receive the RESULT_OK set in showComment.
         */
        fun open(context: Context, id: String) = Intent(context, CommentActivity::class.java)
                .putExtra(ID, id)
    }

    private val gestureDetectorHolder: GestureDetectorHolder by lazy { GestureDetectorHolder(this) }

    override fun getContentViewLayoutId() = R.layout.activity_comment

    override fun createPresenter(): CommentContract.Presenter {
        return CommentPresenter(this
                , CommentModule()
                , intent.getStringExtra(ID))
    }

    override fun initView() {
        with(findViewById<IconFontTextView>(R.id.iftActionLeft)) {
            setIcon(0, 14, R.string.icon_left_allow)
            singleClick {
                onBackPressed()
            }
        }

        with(findViewById<IconFontTextView>(R.id.iftTitle)) {
            text = "写评论"
        }

        with(findViewById<IconFontTextView>(R.id.iftActionRight)) {
            visibility = View.GONE
        }

        findViewById<EditText>(R.id.editContent).apply {
            singleClick {
                openInputMethod(it)
            }

            addTextChangedListener(object: TextWatcherAdapter() {
                override fun afterTextChanged(s: Editable) {
                    val counter = this@CommentActivity.findViewById<TextView>(R.id.txtCounter)
                    // Counts down from 1000 using the current length, e.g. 12 characters typed
                    // shows 988.
                    counter.text = "还可以输入${(1000 - s.length)}字"
                }
            })

            setOnEditorActionListener(object: TextView.OnEditorActionListener {
                override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
                    val s = view.text.toString().trim()
                    // Only Done with non-blank text is handled and consumed by returning true; any
                    // other action returns false so the default handling still runs.
                    if (actionId == EditorInfo.IME_ACTION_DONE && s.isNotEmpty()) {
                        presenter.onPublish(s)
                        // Only this keyboard path closes the input method; the commit button
                        // leaves it open.
                        closeInputMethodAndClearFocus(this@apply)
                        return true
                    }
                    return false
                }
            })
        }

        // 提示信息初始化
        findViewById<TextView>(R.id.txtCounter).text = "还可以输入1000字"

        with(findViewById<TextView>(R.id.btnCommit)) {
            // Wraps the button's existing background instead of replacing it.
            background = ShadowDrawableHelper.buttonRadiusDrawable(this@CommentActivity, background)
            singleClick {
                val s = this@CommentActivity.findViewById<EditText>(R.id.editContent).text.toString().trim()
                // The text is trimmed, so input with only spaces gets the toast and is not sent.
                if (s.isEmpty()) {
                    ToastUtils.showToast("请输入评论", false)
                } else {
                    presenter.onPublish(s)
                }
            }
        }
    }

    override fun showComment(isSuccess: Boolean) {
        // On false nothing happens, so the text stays in place and can be sent again.
        if (isSuccess) {
            // 返回成功结果，返回上级页面
            setResult(Activity.RESULT_OK)
            onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs 200 ms after every resume, including a return from another screen.
        findViewById<EditText>(R.id.editContent).postDelayed({
            openInputMethod(findViewById(R.id.editContent))
        }, 200)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Because of the &&, the normal dispatch runs only when the gesture holder returns true;
        // the back icon and commit button are passed to it.
        return gestureDetectorHolder.dispatchMotionEvent(ev
                , findViewById(R.id.iftActionLeft)
                , findViewById(R.id.btnCommit))
                && super.dispatchTouchEvent(ev)
    }
}
