/*
 * Lets the user choose a numbering entry from a list loaded by the presenter, or type one, and
 * returns the choice as an activity result. The launch extras written by newInstance are read
 * lazily from the Intent. The category and law firm ids go to the presenter, which delivers the
 * list through responseAutoNumberList. The adapter's newSelectAutoNumber holds the current choice,
 * and the list, the text box and the confirm button all read or replace it. Touch events pass
 * through a gesture holder before normal dispatch.
 */
package com.sysator.cicada.tools.finance.autonumber

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.approval.create.CaseNumberInfo
import com.sysator.cicada.view.iconfont.IconFontTextView

/**
 * 自动编号界面
 */
class ChoiceAutoNumberActivity : PresenterActivity<ChoiceAutoNumberContract.Presenter>(),
    ChoiceAutoNumberContract.View, CallBackItemSelected {

    /**
     * Null when the launcher passed no current entry; each of these lazy extras is read once, on
     * first access.
     */
    private val selectAutoNumber: CaseNumberInfo? by lazy {
        intent.getParcelableExtra<CaseNumberInfo?>(KEY_SELECT_AUTO_NUMBER)
    }
    private val categoryId: String? by lazy {
        intent.getStringExtra(KEY_CATEGORY_ID)
    }
    private val lawFirmID: String? by lazy {
        intent.getStringExtra(KEY_LAW_FIRM_ID)
    }
    private val title: String? by lazy {
        intent.getStringExtra(KEY_TITLE)
    }

    private val gestureDetectorHolder: GestureDetectorHolder by lazy {
        GestureDetectorHolder(this)
    }

    private val adapter: ChoiceAutoNumberAdapter by lazy {
        ChoiceAutoNumberAdapter(this, true, this)
    }

    override fun getContentViewLayoutId(): Int = R.layout.activity_choice_auto_number

    /**
     * The !! on categoryId and lawFirmID throws if the Intent lacks either extra; newInstance
     * always writes both as non-null Strings.
     */
    override fun createPresenter(): ChoiceAutoNumberContract.Presenter {
        return ChoiceAutoNumberPresenter(
            this,
            ChoiceAutoNumberModule(),
            categoryId!!,
            lawFirmID!!
        )
    }

    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftTitle).apply {
            text = title
        }

        // Copies only id and content into a new object, so later edits to the adapter's selection
        // change the copy and not the passed-in entry.
        this.selectAutoNumber?.let {
            this.adapter.newSelectAutoNumber = CaseNumberInfo(it.id, it.content)
        }

        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 14, R.string.icon_close)
            // Closing goes back without calling setResult, so the caller gets no selection.
            singleClick {
                onBackPressed()
            }

        }

        findViewById<IconFontTextView>(R.id.iftActionRight).apply {
            setIcon(0, 14, R.string.icon_ensure)
            setTextColor(ContextCompat.getColor(this@ChoiceAutoNumberActivity, R.color.color1b60ec))
            singleClick {
                // Confirming returns whatever the adapter currently holds: a list pick, the typed
                // text, or the first list entry chosen automatically.
                setResult(Activity.RESULT_OK, Intent().apply {
                    putExtra(KEY_NEW_SELECT_AUTO_NUMBER, this@ChoiceAutoNumberActivity.adapter.newSelectAutoNumber)
                })
                onBackPressed()
            }
        }

        findViewById<EditText>(R.id.editInputNumber).apply {
            singleClick {
                it.openInputMethod()
            }
            addTextChangedListener(object : TextWatcherAdapter() {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Emptying the box only shows the list again; the selection object is left as
                    // it was.
                    if (s.isNullOrEmpty()) {
                        this@ChoiceAutoNumberActivity.findViewById<Group>(R.id.groupAutoNumber).visibility = View.VISIBLE
                    } else {
                        // Typing replaces any list pick with a CaseNumberInfo holding the typed
                        // text and hides the list. Clearing the box shows the list again but does
                        // not restore the pick.
                        this@ChoiceAutoNumberActivity.adapter.newSelectAutoNumber =
                            CaseNumberInfo().apply { content = s.toString().trim() }
                        // The selection object has just been replaced, so every row is redrawn.
                        this@ChoiceAutoNumberActivity.adapter.notifyDataSetChanged()
                        this@ChoiceAutoNumberActivity.findViewById<Group>(R.id.groupAutoNumber).visibility = View.GONE
                    }
                }
            })

            setOnFocusChangeListener { v, hasFocus ->
                if (!hasFocus) {
                    // The typed text is written to the selection again when the box loses focus,
                    // trimmed of surrounding spaces.
                    this@ChoiceAutoNumberActivity.adapter.newSelectAutoNumber.content =
                        (v as EditText).text.toString().trim()
                }
            }

            // An entry with no id counts as typed text and is put back in the box. That fires the
            // watcher, which swaps in a new selection built from the trimmed text and hides the
            // list. The test is also true when nothing was passed in; the box is then set to empty
            // text and the list stays visible.
            if (selectAutoNumber?.id == null) {
                setText(selectAutoNumber?.content)
            }
        }

        findViewById<RecyclerView>(R.id.rvAutoNumberList).apply {

            layoutManager = LinearLayoutManager(this@ChoiceAutoNumberActivity)
            adapter = this@ChoiceAutoNumberActivity.adapter
        }
    }

    override fun responseAutoNumberList(autoNumberList: ArrayList<CaseNumberInfo>) {

        // With entries present, a hint in the box says a number is generated when nothing is
        // chosen or typed, and the list title is shown.
        if (autoNumberList.isNotEmpty()) {
            findViewById<EditText>(R.id.editInputNumber).apply {
                hint = "未选择或输入将自动生成编号"
            }
            findViewById<TextView>(R.id.txtAutoNumberListTitle).visibility = View.VISIBLE
            // When a list arrives and nothing was passed in or typed, its first entry becomes the
            // selection.
            if (selectAutoNumber == null && findViewById<EditText>(R.id.editInputNumber).text.isNullOrEmpty()) {
                // Example: the list [A(id 1), B(id 2)] arrives with no passed-in entry and an
                // empty box, so the selection becomes a copy of A.
                this.adapter.newSelectAutoNumber =
                    CaseNumberInfo(autoNumberList[0].id, autoNumberList[0].content)
            }
        } else {
            // An empty list hides its title but leaves any typed or passed-in selection in place.
            findViewById<TextView>(R.id.txtAutoNumberListTitle).visibility = View.GONE
        }

        adapter.refresh(autoNumberList, null)
    }

    /**
     * Does nothing here; the adapter's own selection field is what confirm reads.
     */
    override fun onItemSelected(selectAutoNumber: CaseNumberInfo) {
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // When the holder rejects the event, false is returned and super is skipped, so no view
        // receives it.
        if (!gestureDetectorHolder.dispatchMotionEvent(
                ev,
                findViewById<View>(R.id.iftActionLeft),
                findViewById<View>(R.id.iftActionRight)
            )
        ) {
            return false
        }
        return super.dispatchTouchEvent(ev)
    }


    companion object {

        /**
         * Public so the caller can read the chosen CaseNumberInfo from the result Intent.
         */
        const val KEY_NEW_SELECT_AUTO_NUMBER = "new_select_auto_number"

        private const val KEY_SELECT_AUTO_NUMBER = "select_auto_number"
        private const val KEY_CATEGORY_ID = "category_id"
        private const val KEY_LAW_FIRM_ID = "law_firm_id"
        private const val KEY_TITLE = "title"

        /**
         * Builds the launch Intent; the title defaults to "项目编号". A null selectAutoNumber is
         * stored as a null extra and read back as null.
         */
        fun newInstance(
            context: Context,
            categoryId: String,
            lawFirmID: String,
            selectAutoNumber: CaseNumberInfo? = null,
            title: String = "项目编号"
        ): Intent {

            val intent = Intent(context, ChoiceAutoNumberActivity::class.java).apply {
                putExtra(KEY_TITLE, title)
                putExtra(KEY_CATEGORY_ID, categoryId)
                putExtra(KEY_LAW_FIRM_ID, lawFirmID)
                putExtra(KEY_SELECT_AUTO_NUMBER, selectAutoNumber)
            }
            return intent
        }
    }
}
