/*
 * Runs a project search screen that embeds a ProjectListFragment and pushes the typed text into
 * that fragment's filter. Each time the text changes, and when the keyboard's search action fires,
 * the fragment is looked up by its class-name tag. Its filter's searchValue is then set and
 * onFilterChange is called. Touch events first pass through a GestureDetectorHolder that is given
 * the right action view.
 */
package com.sysator.cicada.cooperate.activity.projectsearch

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.closeInputMethod
import com.sysator.cicada.cooperate.activity.projectlist.ProjectListFragment
import com.sysator.cicada.cooperate.entity.ProjectFilter
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.iconfont.IconFontTextView

class ProjectSearchActivity : BaseActivity() {

    private val gestureDetectorHolder: GestureDetectorHolder by lazy {
        GestureDetectorHolder(this).apply {
            closeWhenScroll = true
            shouldClearFocus = false
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The && short-circuits, so when the holder returns false, super.dispatchTouchEvent is
        // never called and the activity reports the event as unhandled.
        return gestureDetectorHolder.dispatchMotionEvent(
            ev,
            findViewById(R.id.iftActionRight)
        ) && super.dispatchTouchEvent(ev)
    }

    override fun initView() {
        findViewById<EditText>(R.id.editSearch).hint =
            getString(R.string.home_search_hint)
        findViewById<EditText>(R.id.editSearch)
            .singleClick {
                openInputMethod(findViewById(R.id.editSearch))
            }

        val projectListFragment = ProjectListFragment
            .newInstance(
                ProjectFilter(),
                false,
                "没有搜索到相关项目哦！ ",
                true,
                true
            )
        // The tag here must match the one findContentProjectListFragment looks up. The commit is
        // asynchronous, so until the transaction runs the lookup can return null and the listeners
        // below do nothing.
        supportFragmentManager
            .beginTransaction()
            .add(
                R.id.contentContainer,
                projectListFragment,
                ProjectListFragment::class.java.simpleName
            )
            .show(projectListFragment)
            .commitAllowingStateLoss()

        findViewById<EditText>(R.id.editSearch).addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    val projectListContentFragment =
                        findContentProjectListFragment() ?: return

                    // Empty text returns before touching the filter, so clearing the field keeps
                    // the previous searchValue and does not refresh the list.
                    if (s == null || s.isEmpty()) {
                        return
                    }
                    // If filter is null the assignment is skipped, but onFilterChange is still
                    // called.
                    projectListContentFragment.filter?.searchValue = s.toString()
                    projectListContentFragment.onFilterChange()
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }
            }
        )
        findViewById<EditText>(R.id.editSearch).setOnEditorActionListener(
            object : TextView.OnEditorActionListener {
                override fun onEditorAction(
                    v: TextView,
                    actionId: Int,
                    event: KeyEvent?
                ): Boolean {
                    // Only the search action is consumed. The keyboard closes and true is returned
                    // even when the text is empty or the fragment is missing. Any other action
                    // returns false so default handling continues.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        val searchValue = findViewById<EditText>(R.id.editSearch).text
                        val projectListContentFragment =
                            findContentProjectListFragment()
                        if (projectListContentFragment != null && !searchValue.isNullOrEmpty()) {
                            projectListContentFragment.filter?.searchValue =
                                searchValue.toString()
                            projectListContentFragment.onFilterChange()
                        }

                        closeInputMethod(findViewById<EditText>(R.id.editSearch))
                        return true
                    }
                    return false
                }
            }
        )
        findViewById<IconFontTextView>(R.id.iftClear).singleClick {
            // Setting "" triggers afterTextChanged with empty text, which returns early, as noted
            // there.
            findViewById<EditText>(R.id.editSearch).setText("")
        }
        findViewById<IconFontTextView>(R.id.iftActionRight).singleClick {
            onBackPressed()
        }

        // Posting defers the keyboard request to the view's message queue, so it runs after
        // initView has returned rather than during setup.
        findViewById<EditText>(R.id.editSearch).post {
            openInputMethod(findViewById(R.id.editSearch))
        }
    }

    /**
     * Returns null when no fragment has that tag yet, or when the tagged fragment is not a
     * ProjectListFragment.
     */
    private fun findContentProjectListFragment(): ProjectListFragment? {
        return supportFragmentManager.findFragmentByTag(
            ProjectListFragment::class.java.simpleName
        ) as? ProjectListFragment
    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.coop_activity_project_search
    }

    companion object {

        /**
         * Builds an explicit Intent with no extras, since this screen reads no arguments.
         */
        fun buildIntent(context: Context): Intent {
            return Intent(context, ProjectSearchActivity::class.java)
        }
    }
}
