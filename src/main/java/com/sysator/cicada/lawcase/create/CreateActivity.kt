/*
 * Shows a case-creation screen that hosts one InputFragment, built from the launching Intent's
 * project scope and optional GroupBean. The companion's open methods only build the Intent, and
 * the caller must start it. initView reads those extras back and places the fragment in the
 * container with slide and fade animations. Every touch first passes through the lazily created
 * GestureDetectorHolder. Back presses hide the keyboard before deciding whether to close.
 */
package com.sysator.cicada.lawcase.create

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.lawcase.create.input.InputFragment
import com.sysator.cicada.lawcase.group.select.GroupBean
import com.sysator.cicada.utils.ActivityUtils
import com.sysator.cicada.view.iconfont.IconFontTextView

/**
 * 创建案例
 */
@Deprecated(message = "unused")
class CreateActivity : BaseActivity() {

    companion object {
        /**
         * Extra key shared by open and initView; both must use it for the group to round-trip.
         */
        private const val GROUP_BEAN = "GROUP_BEAN"

        fun open(context: Context, projectScope: String): Intent {
            return Intent(context, CreateActivity::class.java).putExtra("projectScope", projectScope)
        }

        /**
         * A null group adds no GROUP_BEAN extra, so initView's containsKey check leaves groupBean
         * null and the scope-only fragment is used.
         */
        fun open(context: Context, groupBean: GroupBean?, projectScope: String): Intent {
            val intent = Intent(context, CreateActivity::class.java).putExtra("projectScope", projectScope)
            if (groupBean != null) {
                val bundle = Bundle()
                bundle.putParcelable(GROUP_BEAN, groupBean)
                intent.putExtras(bundle)
            }
            return intent
        }
    }

    private var groupBean: GroupBean? = null

    override fun getContentViewLayoutId(): Int = R.layout.activity_case_create

    // 手势管理器
    private val gestureDetectorHolder: GestureDetectorHolder by lazy {
        GestureDetectorHolder(this)
    }

    override fun initView() {
        val bundle: Bundle? = this.intent.extras
        if (bundle != null && bundle.containsKey(GROUP_BEAN)) {
            groupBean = bundle.getParcelable(GROUP_BEAN)
        }

        // A missing scope extra becomes an empty string rather than null.
        val projectScope: String = intent.getStringExtra("projectScope") ?: ""
        ActivityUtils.replace(supportFragmentManager
                , R.id.fragment_container
                , if (groupBean != null) InputFragment.newInstance(projectScope, groupBean!!) else InputFragment.newInstance(projectScope)
                , InputFragment::class.java.simpleName
                , R.anim.slide_bottom_in, R.anim.fade_out
                , R.anim.fade_in, R.anim.slide_bottom_out)
    }


    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Because of the short-circuit &&, super only receives the event when the holder returns
        // true; a false result swallows it.
        return gestureDetectorHolder.dispatchMotionEvent(ev, findViewById<IconFontTextView>(R.id.iftActionLeft), findViewById<IconFontTextView>(R.id.iftActionRight))
                && super.dispatchTouchEvent(ev)
    }

    override fun onBackPressed() {
        // 关闭键盘
        val inputMethodManager: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(window.decorView.windowToken, 0)

        // With one back stack entry left, the activity finishes instead of popping that entry.
        if (supportFragmentManager.backStackEntryCount == 1) {
            finish()
        } else {
            super.onBackPressed()
        }
    }
}
